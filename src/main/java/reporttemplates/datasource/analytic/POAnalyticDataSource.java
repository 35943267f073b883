/*
 * Provides report rows for "analytik" tasks found under batch processes of projects whose target
 * dates overlap a date range. setProperties must be called first: it reads and normalises the
 * range, then createData walks every project through searchBatches and searchTasks and appends the
 * rows to moTaskObjList. The report engine then calls next to move miTaskListIndex and
 * getFieldValue to read fields of the current row. The row list and the index are never reset, so
 * another setProperties call appends rows to those already present.
 */
package reporttemplates.datasource.analytic;

import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.common.rmi.dataObject.PDProjectSearch;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POAnalyticDataSource implements POReportDataSource{
	private static final Logger LOG = LoggerFactory.getLogger(POAnalyticDataSource.class);
	
	private Map<String, Object> moPropers;
	
	private List<POTaskReportObject> moTaskObjList = new ArrayList<POTaskReportObject>();
	
	/**
	 * -1 means the cursor sits before the first row, and the first next call moves it to 0.
	 */
	private int miTaskListIndex = -1;
	
	/**
	 * These default to the current time and are replaced in setProperties before createData reads
	 * them.
	 */
	private Long mlStartDate = new Date().getTime();
	private Long mlEndDate = new Date().getTime();
	
	@Override
	public void setProperties(Map<String, Object> poProper) {
		moPropers = poProper;
		Date loStartDate = new Date();
		Date loEndDate = new Date();
		// A value that is not a Date throws ClassCastException, which is caught. If startDate
		// fails, both dates stay at "now". If only endDate fails, start comes from the map and end
		// stays "now".
		try{
			LOG.debug("Ermittle Datumswerte");
			loStartDate = (Date)moPropers.get("startDate");
			loEndDate = (Date)moPropers.get("endDate");
			LOG.debug("Datumswerte zwischen: " + loStartDate + " und " + loEndDate);
		}catch(Exception e){
			LOG.error("Fehler bei der Übernahme der Datumsparameter: " + e);
		}
		if(null == loStartDate){
			loStartDate = new Date();
		}
		if(null == loEndDate){
			// one day after the start date
			loEndDate = new Date(loStartDate.getTime() + 86400000L);
		}
		// before is false for equal dates too, so equal values are swapped to no effect but still
		// logged.
		if(!loStartDate.before(loEndDate)){
			Date loTemp = loEndDate;
			loEndDate = loStartDate;
			loStartDate = loTemp;
			LOG.error("Start- und Enddatum waren vertauscht!");
		}
		// The range is widened to whole days, from midnight before the start to midnight after the
		// end.
		mlStartDate = POWorkCalendar.setBackToMidnight(loStartDate).getTime();
		mlEndDate = POWorkCalendar.setForwardToMidnight(loEndDate).getTime();
		createData();
	}

	/**
	 * Fetches the full project list. An error reading one project is logged and that project is
	 * skipped, while any other exception stops the build and keeps the rows added so far.
	 */
	private void createData() {
		try{
			Vector loProjects = null;
			JPODataInterface db = JPOGetDBInterface.getDBInstance();
			loProjects = db.getProjectList(new PDProjectSearch(), 0);
			Vector<JPOGanttProject> loProjOverview = new Vector<JPOGanttProject>();
			for(Object loObj : loProjects){
				if(loObj instanceof JPOProjectShortInfo){
					JPOProjectShortInfo loProject = (JPOProjectShortInfo)loObj;
					// A project without planned dates (saved without tasks) is skipped.
					if(null == loProject.moStartTarget || null == loProject.moEndTarget){
						continue;
					}
					long llStart = loProject.moStartTarget.getTime();
					long llEnd = loProject.moEndTarget.getTime();
					// Keeps a project when its start or end falls inside the range, or when it
					// spans the whole range. Example: with range 100–200, projects 150–300, 50–150
					// and 50–300 are kept, and 50–90 is not.
					if((llStart >= mlStartDate && llStart <= mlEndDate)
						|| (llEnd >= mlStartDate && llEnd <= mlEndDate)
						|| (llStart <= mlStartDate && llEnd >= mlEndDate)
					){
						try{
							PDProcessTypeID loProcID = new PDProcessTypeID(loProject.getID(), 2);
							loProjOverview.add(JPOInterface.getInstance().getProject(loProcID));
						}catch(Exception e){
							LOG.error("Es trat ein Fehler beim Lesen eines Projektes in einer \"POAnalyticDataSource\" auf.");
						}
					}
				}
			}
			for(JPOGanttProject loProj : loProjOverview){
				String lstrProjectName = loProj.getName();
				LOG.debug("Durchsuche Projekt \"" + lstrProjectName + "\".");
				searchBatches(loProj.getChilds(), lstrProjectName);
			}
		}catch(Exception e){
			LOG.error("Fehler bei der Erstellung der Reportdaten: " + e);
		}
	}
	
	/**
	 * Walks the process tree depth first. A process whose FREE1_CAT equals "batch" in any case has
	 * its children searched for tasks and is not searched further for batches, so a batch nested
	 * inside a batch is not found. Any other process is searched recursively.
	 */
	private void searchBatches(Vector poChilds, String pstrProjectName){
		for(Object loObj : poChilds){
			if(loObj instanceof JPOGanttProcess){
				boolean lbFoundBatch = false;
				JPOGanttProcess loChild = (JPOGanttProcess)loObj;
				if(loChild.getProperties().containsKey("FREE1_CAT")){
					Object loProp = loChild.getProperties().get("FREE1_CAT");
					if(loProp instanceof String){
						if(((String)loProp).length() > 0){
							if(((String)loProp).toLowerCase().equals("batch")){
								lbFoundBatch = true;
								String lstrBatchName = loChild.getName();
								LOG.debug("Batchvorgang \"" + lstrBatchName + "\" gefunden.");
								searchTasks(loChild.getChilds(), pstrProjectName, lstrBatchName);
							}
						}
					}
				}
				if(!lbFoundBatch){
					searchBatches(loChild.getChilds(), pstrProjectName);
				}
			}
		}
	}
	
	/**
	 * Looks only at the batch's direct children, without recursion. A child whose task_type equals
	 * "analytik" in any case becomes a row if its own dates pass the same overlap test used for
	 * projects.
	 */
	private void searchTasks(Vector poChilds, String pstrProjectName, String pstrBatchName){
		for(Object loObj : poChilds){
			if(loObj instanceof JPOGanttProcess){
				JPOGanttProcess loChild = (JPOGanttProcess)loObj;
				if(loChild.getProperties().containsKey("task_type")){
					Object loProp = loChild.getProperties().get("task_type");
					if(loProp instanceof String){
						if(((String)loProp).length() > 0){
							if(((String)loProp).toLowerCase().equals("analytik")){
								String lstrAnalytikName = loChild.getName();
								LOG.debug("Analytikvorgang \"" + lstrAnalytikName + "\" gefunden.");
								long llStart = loChild.getStartDateS();
								long llEnd = loChild.getEndDateS();
								if((llStart >= mlStartDate && llStart <= mlEndDate)
									|| (llEnd >= mlStartDate && llEnd <= mlEndDate)
									|| (llStart <= mlStartDate && llEnd >= mlEndDate)
								){
									// A non-milestone row carries both dates. A milestone row gets
									// a null start date, so the report shows only its end date.
									if(loChild.isMileStone() == 0L){
										POTaskReportObject loTaskObj = new POTaskReportObject(pstrProjectName, pstrBatchName, loChild.getName(), new Date(llStart), new Date(llEnd));
										LOG.debug("Analytikvorgang als normalen Vorgang zur Liste hinzugefügt.");
										moTaskObjList.add(loTaskObj);
									}else{
										POTaskReportObject loTaskObj = new POTaskReportObject(pstrProjectName, pstrBatchName, loChild.getName(), null, new Date(llEnd));
										LOG.debug("Analytikvorgang als Meilenstein zur Liste hinzugefügt.");
										moTaskObjList.add(loTaskObj);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the row at miTaskListIndex, which is valid only after next has returned true; at -1
	 * the list lookup throws. The name fields fall back to "unbekannt" when null, StartDate is
	 * null for milestones, and an unknown field name returns null.
	 */
	public Object getFieldValue(JRField poJRField) throws JRException {
		if(poJRField.getName().equals("ProjectName")){
			String lstrProjName = moTaskObjList.get(miTaskListIndex).mstrProjName;
			if(null != lstrProjName){
				LOG.debug("ProjectName angefordert, " + lstrProjName + " zurückgegeben");
				return lstrProjName;
			}
			LOG.warn("Fehler in der Datenverarbeitung einer POAnalyticDataSource! ProjectName war null!");
			return "unbekannt";
		}else if(poJRField.getName().equals("BatchName")){
			String lstrBatchName = moTaskObjList.get(miTaskListIndex).mstrBatchName;
			if(null != lstrBatchName){
				LOG.debug("BatchName angefordert, " + lstrBatchName + " zurückgegeben");
				return lstrBatchName;
			}
			LOG.warn("Fehler in der Datenverarbeitung einer POAnalyticDataSource! BatchName war null!");
			return "unbekannt";
		}else if(poJRField.getName().equals("TaskName")){
			String lstrTaskName = moTaskObjList.get(miTaskListIndex).mstrTaskName;
			if(null != lstrTaskName){
				LOG.debug("TaskName angefordert, " + lstrTaskName + " zurückgegeben");
				return lstrTaskName;
			}
			LOG.warn("Fehler in der Datenverarbeitung einer POAnalyticDataSource! TaskName war null!");
			return "unbekannt";
		}else if(poJRField.getName().equals("StartDate")){
			Date loStartDate = moTaskObjList.get(miTaskListIndex).moStartDate;
			if(null != loStartDate){
				LOG.debug("StartDate angefordert, " + loStartDate + " zurückgegeben");
			}else{
				LOG.warn("StartDate angefordert, \"null\" zurückgegeben");
			}
			return loStartDate;
		}else if(poJRField.getName().equals("EndDate")){
			Date loEndDate = moTaskObjList.get(miTaskListIndex).moEndDate;
			if(null != loEndDate){
				LOG.debug("EndDate angefordert, " + loEndDate + " zurückgegeben");
			}else{
				LOG.warn("EndDate angefordert, \"null\" zurückgegeben");
			}
			return loEndDate;
		}else{
			LOG.warn("Fehler in der Datenverarbeitung einer POAnalyticDataSource! Unbekanntes Feld durch die Reportvorlage abgefragt!");
		}
		return null;
	}

	/**
	 * Advances only when another row exists, so an empty list returns false on the first call and
	 * the index stays at -1.
	 */
	public boolean next() throws JRException {
		if(miTaskListIndex >= -1 && miTaskListIndex + 1< moTaskObjList.size()){
			miTaskListIndex++;
			LOG.debug("Index auf " + miTaskListIndex + " erhöht");
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Holds one report row. As an inner class, getFieldValue reads its private fields directly.
	 */
	private class POTaskReportObject{
		private String mstrProjName = "";
		private String mstrBatchName = "";
		private String mstrTaskName = "";
		private Date moStartDate = null;
		private Date moEndDate = null; 
		
		public POTaskReportObject(String pstrProjName, String pstrBatchName, String pstrTaskName, Date poStartDate, Date poEndDate){
			mstrProjName = pstrProjName;
			mstrBatchName = pstrBatchName;
			mstrTaskName = pstrTaskName;
			moStartDate = poStartDate;
			moEndDate = poEndDate;
		}
	}

}
