/*
 * Runs scheduling again for every task of the given resources that falls in a day range, then
 * saves the affected projects that nothing references any more. The first pass queries
 * task–resource assignments whose target dates touch the range. The second pass walks the buffered
 * tasks of referenced projects whose dates meet the same range. Each task is moved to its current
 * start date with one scheduling parameter. Touched projects are collected in a set and saved at
 * the end.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.util.ArrayToString;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.python.PyMethods;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.data.time.DateRange;

public class PODispRecreateBurdonsForResInRange extends JPODispatchAction
{
	private Set<Long> moRes;
	/**
	 * Day numbers counted from the epoch; multiplying by 86400000 ms turns them into dates.
	 */
	private long mlStartDay;
	private long mlEndDay;
	
	private static Log LOG = LogFactory.getLog(PODispRecreateBurdonsForResInRange.class);

	public PODispRecreateBurdonsForResInRange(Set<Long> poRes, long plStartDay, long plEndDay)
	{
		moRes = poRes;
		mlStartDay = plStartDay;
		mlEndDay = plEndDay;
	}
	
	public void executeAction()
	{
		Statement loStmt = PyMethods.getDBStatement();
		Set<JPOInterfaceProject> loProjects = new HashSet<JPOInterfaceProject>();
		try
		{
			// The range is widened by one day on each side. Example: days 100 to 110 are queried
			// from day 99 (99*86400000 ms) to day 111.
			Date loStart = new Date((mlStartDay - 1)*86400000);
			Date loEnd = new Date((mlEndDay + 1)*86400000);
			// The four date conditions match tasks that span the whole range, start inside it, end
			// inside it or lie within it. The eight parameters alternate start and end in that
			// order.
			PreparedStatement loPrep = loStmt.getConnection().prepareStatement("select task_id, project_fk, res_fk from t_task join t_task_res on (task_id = task_fk) " +
					"where res_fk in (" + ArrayToString.get(moRes.toArray(), "", "", ",", "")
					+ ") and ((datestart_target <= ? and dateend_target >= ?)" +
							" or (datestart_target between ? and ?)" +
							" or (dateend_target between ? and ? )" +
							" or (datestart_target >= ? and dateend_target <= ? )) ");
			try
			{
			loPrep.setDate(1, loStart);
			loPrep.setDate(2, loEnd);
			loPrep.setDate(3, loStart);
			loPrep.setDate(4, loEnd);
			loPrep.setDate(5, loStart);
			loPrep.setDate(6, loEnd);
			loPrep.setDate(7, loStart);
			loPrep.setDate(8, loEnd);
			ResultSet loRes = loPrep.executeQuery();
			while(loRes.next())
			{
				// The join yields one row per matching resource, so a task with several of the
				// given resources is moved once per row.
				JPOInterfaceProject loProc = (JPOInterfaceProject)JPOInterface.getInstance().getProject(new PDProcessTypeID(loRes.getLong(2), 2));
				JPOInterfaceProcess loTargetProc = (JPOInterfaceProcess)loProc.getProcess(loRes.getLong(1));
				try
				{
					// A failed move is only logged, and its project is still recorded for saving.
					loTargetProc.move(loTargetProc.getStartDateS(), new POScheduleParameter(false, true, false, true));
				}
				catch(POException e)
				{
					LOG.error("Unexpected error", e);
				}
				loProjects.add(loProc);
			}
			// This pass has no resource filter: any buffered task whose dates meet the widened
			// range is moved.
			Set<JPOInterfaceProcess> loTasksInBuffer = JPOInterface.getInstance().getAllProcsInBuffer();
			DateRange loChangeRange = new DateRange(new java.util.Date((mlStartDay - 1)*86400000), new java.util.Date((mlEndDay + 1)*86400000));
			for(JPOInterfaceProcess loProc : loTasksInBuffer)
			{
				// Only tasks whose project is still referenced are taken; the task is fetched
				// again from its project by ID before the move.
				if(null != loProc.getProjectRef() && loProc.getProjectRef().getReferencCount() > 0 && loChangeRange.intersects(new DateRange(new java.util.Date(loProc.getStartDateS()), new java.util.Date(loProc.getEndDateS()))))
				{
					JPOInterfaceProject loProj = (JPOInterfaceProject)JPOInterface.getInstance().getProject(new PDProcessTypeID(loProc.getProjectFK(), 2));
					JPOInterfaceProcess loTargetProc = (JPOInterfaceProcess)loProj.getProcess(loProc.getID());
					try
					{
						loTargetProc.move(loTargetProc.getStartDateS(), new POScheduleParameter(false, true, false, true));
						loProjects.add(loProj);
					}
					catch(POException e)
					{
						LOG.error("Unexpected error", e);
					}					
				}
				loRes.close();
			}
			}
			finally
			{
				loPrep.close();
			}
		}
		catch(SQLException e)
		{
			LOG.error("Unexpected error", e);
		}
		// Projects still referenced are left unsaved; only those with a count of zero are saved,
		// and save errors are only logged.
		for(JPOInterfaceProject loOneProj : loProjects)
		{
			if(loOneProj.getReferencCount() == 0)
				try
				{
					loOneProj.checkSaveChanges(true);
				}
				catch(Exception e)
				{
					LOG.error("Unexpected error", e);
				}
		}
	}
}
