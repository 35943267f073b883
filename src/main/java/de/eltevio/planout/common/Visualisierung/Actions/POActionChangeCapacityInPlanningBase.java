/*
 * Holds the shared steps for changing resource capacity from capacity entries selected in a
 * resource diagram. getChangeObjects expands the entries into one change record per leaf resource
 * and per day. saveCapacityChanges sends those records to the capacity manager in one batch.
 * recreateBurdonsInRange queues a recalculation over the affected resources and day range, and
 * reloadSheet and refreshSheet queue view updates. Every step works from moEnts, the entries
 * passed in at construction.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispRecreateBurdonsForResInRange;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispReload;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispReloadPlanningView;
import de.eltevio.planout.common.Visualisierung.JPODjtCapacityEntry;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2Resource;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class POActionChangeCapacityInPlanningBase extends JPODjtAction {
	private static Log LOG = LogFactory.getLog(POActionChangeCapacityInPlanningBase.class);
	/**
	 * reloadSheet and refreshSheet accept a null or empty array. getChangeObjects and
	 * getFirstCapacityUnit loop over it directly, so they need a non-null array.
	 */
	protected DjtDiagramEntry[] moEnts;

	public POActionChangeCapacityInPlanningBase(JPODjtFrame frame, Icon icon,
			String strName, DjtDiagramEntry[] poEnts) {
		super(new POIdentifier("Projektplanung.Aktionen", "Kapazität ändern"), frame, icon, strName);
		moEnts = poEnts;
	}
	
	protected void reloadSheet() {
		if ((moEnts != null) && (moEnts.length > 0)) {
			JPOInterface.getInstance().addTodoAction(new PODispReload(((JPODjtSheet) moEnts[0].getDiagram()
					.getSheet())), true);
		}
	}

	protected void refreshSheet() {
		if ((moEnts != null) && (moEnts.length > 0)) {
			// The Gantt chart's sheet is cast to JPODjtGanttSheet, so any other sheet type throws
			// a ClassCastException here.
			JPOInterface.getInstance().addTodoAction(
					new PODispReloadPlanningView((JPODjtGanttSheet) moEnts[0].getGanttChart()
							.getSheet()), true);
		}
	}
	
	protected List<PO2CapacityChangeWrapper> getChangeObjects() {
		List<PO2CapacityChangeWrapper> loList = new Vector<PO2CapacityChangeWrapper>();
		for (DjtDiagramEntry loOneEnts : moEnts) {
			// Entries that are not capacity entries, and those whose resource is not a
			// PO2Resource, are skipped without notice.
			if (loOneEnts instanceof JPODjtCapacityEntry) {
				JPODjtCapacityEntry loOneCapEnt = (JPODjtCapacityEntry) loOneEnts;
				JPOInterfaceResource loRes = ((JPODjtResourceDiagram) loOneCapEnt.getDiagram())
						.getResource();
				if (loRes instanceof PO2Resource) {
					PO2Resource loPoRes = (PO2Resource) loRes;
					// A group resource is expanded into its leaves. Each leaf gets its own
					// records, and each day is looked up in that leaf's own calendar.
					Collection<PO2Resource> loLeafs = loPoRes.getLeafResources();
					for (PO2Resource loOneRes : loLeafs) {
						// A failure stops only the current leaf. Records already added for it are
						// removed from the list, and the loop moves on to the next leaf.
						int liLeafStart = loList.size();
						try {
							Date loStart = loOneCapEnt.getStartTime().getTime();
							Date loEnd = loOneCapEnt.getEndTime().getTime();
							// The interval is half-open and advances in calendar-day steps. For
							// example, start day 1 00:00 and end day 3 00:00 produce records for
							// day 1 and day 2 only.
							while (loStart.getTime() < loEnd.getTime()) {
								POWorkCalendarDay loTargetDay = JPOInterface.getInstance()
										.getAppExtension().getWorkCalendar().getDayObject(
												loStart, loOneRes.getCalendarFK());
								// No capacity amount is set here. The change only carries its
								// active flag and its day and resource keys.
								PO2CapacityChange loChange = new PO2CapacityChange();
								loChange.setActive(true);
								loChange.setCalendarDayFK(loTargetDay.getID());
								loChange.setResourceFK(loOneRes.getID());
								PO2CapacityChangeWrapper loWrapper = new PO2CapacityChangeWrapper();
								loWrapper.moRes = loOneRes;
								loWrapper.moChange = loChange;
								loWrapper.moDay = loTargetDay;
								// einen Kalendertag weiter
								Calendar loCal = Calendar.getInstance();
								loCal.setTime(loStart);
								loCal.add(Calendar.DAY_OF_MONTH, 1);
								loStart = loCal.getTime();
								loList.add(loWrapper);
							}
						} catch (Exception ex) {
							loList.subList(liLeafStart, loList.size()).clear();
							LOG.error("Unexpected error",ex);
						}
					}
				}
			}
		}
		return loList;
	}
	


	/**
	 * The records are unwrapped and saved in a single call. A failure is only logged, and the
	 * caller is not told.
	 */
	protected void saveCapacityChanges(List<PO2CapacityChangeWrapper> poList) {
		List<PO2CapacityChange> loTemp = new Vector<PO2CapacityChange>();
		for (PO2CapacityChangeWrapper loWrappy : poList) {
			loTemp.add(loWrappy.moChange);
		}
		try {
			JPOInterface.getInstance()
					.getBeanAccess()
					.getCapacityManager()
					.proceedCapacityChange(loTemp);
		} catch (Exception ex) {
			LOG.error("Unexpected error",ex);
		}
	}

	protected void recreateBurdonsInRange(
			Collection<PO2CapacityChangeWrapper> poWrappers) {
		Set<Long> loRes = new HashSet<Long>();
		long llStart = Long.MAX_VALUE;
		long llEnd = Long.MIN_VALUE;
		for (PO2CapacityChangeWrapper loEnt : poWrappers) {
			loRes.add(loEnt.moRes.getID());
			// Bereich in ganzen Tagen
			llStart = Math.min(llStart, loEnt.moDay.getDate()
					.getTime()
					/ 86400000L);
			llEnd = Math.max(llEnd, loEnt.moDay.getDate().getTime()
					/ 86400000L);
		}
		JPOInterface.getInstance().addTodoAction(
				new PODispRecreateBurdonsForResInRange(loRes, llStart, llEnd), true);
	}

	/**
	 * Returns the first non-blank capacity_unit found among the entries and falls back to the
	 * localized hours label. Every entry's diagram is cast to JPODjtResourceDiagram, not only the
	 * capacity entries.
	 */
	protected String getFirstCapacityUnit() {
		for (DjtDiagramEntry loEnt : moEnts) {
			JPOInterfaceResource loRes = ((JPODjtResourceDiagram) loEnt.getDiagram())
					.getResource();
			String lstrUnit = loRes.getProperty("capacity_unit");
			if (null != lstrUnit && lstrUnit.trim().length() > 0) {
				return lstrUnit;
			}
		}
		return JPOMessages.getString("POActionChangeCapacityInPlanningBase.hours");
	}

}
