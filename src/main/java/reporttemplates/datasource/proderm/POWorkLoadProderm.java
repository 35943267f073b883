/*
 * Feeds a Jasper work-load report with one row per resource: capacity, booked burden and
 * working-calendar time over a date range, plus burden percentages. setProperties must run first:
 * it reloads resources and reads every burden row from the database into a resource → day →
 * (status, burden) map. It then walks all resources in tree order, computes day-by-day totals for
 * childless resources, adds them into their direct parents and drops rows whose IDs were not
 * requested. next() consumes that list front to back and sets the current row that getFieldValue
 * reads, so the source can be iterated only once per setProperties call.
 */
package reporttemplates.datasource.proderm;

import de.eltevio.common.util.OCTreeNode;
import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reporttemplates.datasource.projectstructure.POProjectStructureDataSource;

public class POWorkLoadProderm implements POReportDataSource {

	private static final Logger LOG = LoggerFactory.getLogger(POProjectStructureDataSource.class);

	/**
	 * Belastung je Ressource, Tag und Projektstatus. Jeder weitere Teil der Union überträgt die
	 * Belastung eine Ebene weiter nach oben, gewichtet mit Effizienz und Verfügbarkeit.
	 */
	private String mstrStatement = "select      r.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,             t.control_status                                  project_status,             sum(b.burdon)                      burdon from"
			+ "        t_Burdon      b join        t_task_res    tr on b.task_res_fk = tr.task_res_id join        t_res         r  on r.res_id      = tr.res_fk join        t_task        v  on v.task_id     = tr.task_fk join        t_task        t  on t.task_id     = v.project_fk group by"
			+ "    r.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),             t.control_status union             "

			+ "select      rr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,             t.control_status                                  project_status,             sum(b.burdon                  * r.efficiency                  * r.availability_for_superior                 * rr.efficiency)                              burdon from"
			+ "        t_Burdon      b join        t_task_res    tr on b.task_res_fk = tr.task_res_id join        t_res         r  on r.res_id      = tr.res_fk join        t_res         rr  on rr.res_id      = r.parent_fk join        t_task        v  on v.task_id     = tr.task_fk join        t_task        t  on t.task_id     = v.project_fk group by"
			+ "    rr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),             t.control_status union "

			+ "select      rrr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,             t.control_status                                  project_status,             sum(b.burdon                  * r.efficiency                  * r.availability_for_superior                 * rr.efficiency                 * rr.availability_for_superior                 * rrr.efficiency)                              burdon from"
			+ "        t_Burdon      b join        t_task_res    tr on b.task_res_fk = tr.task_res_id join        t_res         r  on r.res_id      = tr.res_fk join        t_res         rr  on rr.res_id      = r.parent_fk join        t_res         rrr  on rrr.res_id      = rr.parent_fk join        t_task        v  on v.task_id     = tr.task_fk join        t_task        t  on t.task_id     = v.project_fk group by"
			+ "    rrr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),             t.control_status union             "

			+ "select      rrrr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,             t.control_status                                  project_status,             sum(b.burdon                  * r.efficiency                  * r.availability_for_superior                 * rr.efficiency                 * rr.availability_for_superior                 * rrr.efficiency                   * rrr.availability_for_superior                 * rrrr.efficiency)                              burdon from"
			+ "        t_Burdon      b join        t_task_res    tr on b.task_res_fk = tr.task_res_id join        t_res         r  on r.res_id      = tr.res_fk join        t_res         rr  on rr.res_id      = r.parent_fk join        t_res         rrr  on rrr.res_id      = rr.parent_fk join        t_res         rrrr  on rrrr.res_id      = rrr.parent_fk join        t_task        v  on v.task_id     = tr.task_fk join        t_task        t  on t.task_id     = v.project_fk group by"
			+ "    rrrr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),             t.control_status union             "

			+ "select      rrrrr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,             t.control_status                                  project_status,             sum(b.burdon                  * r.efficiency                  * r.availability_for_superior                 * rr.efficiency                 * rr.availability_for_superior                 * rrr.efficiency                   * rrr.availability_for_superior                 * rrrr.efficiency                 * rrrr.availability_for_superior                 * rrrrr.efficiency)                              burdon from"
			+ "        t_Burdon      b join        t_task_res    tr on b.task_res_fk = tr.task_res_id join        t_res         r  on r.res_id      = tr.res_fk join        t_res         rr  on rr.res_id      = r.parent_fk join        t_res         rrr  on rrr.res_id      = rr.parent_fk join        t_res         rrrr  on rrrr.res_id      = rrr.parent_fk join        t_res         rrrrr  on rrrrr.res_id      = rrrr.parent_fk join        t_task        v  on v.task_id     = tr.task_fk join        t_task        t  on t.task_id     = v.project_fk group by"
			+ "    rrrrr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),             t.control_status union             "

			+ "select      rrrrrr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,             t.control_status                                  project_status,             sum(b.burdon                  * r.efficiency                  * r.availability_for_superior                 * rr.efficiency                 * rr.availability_for_superior                 * rrr.efficiency                   * rrr.availability_for_superior                 * rrrr.efficiency                 * rrrr.availability_for_superior                 * rrrrr.efficiency                 * rrrrr.availability_for_superior                 * rrrrrr.efficiency)                              burdon from"
			+ "        t_Burdon      b join        t_task_res    tr on b.task_res_fk = tr.task_res_id join        t_res         r  on r.res_id      = tr.res_fk join        t_res         rr  on rr.res_id      = r.parent_fk join        t_res         rrr  on rrr.res_id      = rr.parent_fk join        t_res         rrrr  on rrrr.res_id      = rrr.parent_fk join        t_res         rrrrr  on rrrrr.res_id      = rrrr.parent_fk join        t_res         rrrrrr  on rrrrrr.res_id      = rrrrr.parent_fk join        t_task        v  on v.task_id     = tr.task_fk join        t_task        t  on t.task_id     = v.project_fk group by"
			+ "    rrrrrr.res_id,             to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),             t.control_status ";

	/**
	 * Rows in report order; filled by setProperties and emptied from the front by next(), so it
	 * holds only rows not yet handed out.
	 */
	List<DataHolder> moDataHoderList = new Vector<DataHolder>();
	/**
	 * Row most recently taken by next(); the resource fields in getFieldValue dereference it, so
	 * they need next() to have returned true first.
	 */
	DataHolder moCurrentRes = null;
	/**
	 * Formats the period boundaries for the Startdatum and Enddatum fields as day.month.four-digit
	 * year.
	 */
	SimpleDateFormat moFormate = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Period boundaries from the startDate and endDate parameters; both days are included in the
	 * day loop.
	 */
	Date moStart;
	Date moEnd;
	/**
	 * Header text for the Status field; stays empty when statustype is none of all, allWithout or
	 * onlyWith.
	 */
	String mstrStatusText = "";

	/**
	 * Summed at the end of setProperties and read by the Sum* fields, which treat them as
	 * minutes; SumPercentBurden and
	 * SumCoreBurden print "-" while their denominator is not positive.
	 */
	long llAllCap = 0;
	long llAllBud = 0;
	long llAllCapCal = 0;

	/*
	 * (non-Javadoc)
	 * @see de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource#setProperties(java.util.Map)
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void setProperties(Map<String, Object> poProper) {

		// Each step has its own try block, so a failed reload or query is only logged and the
		// later steps still run; with an empty burden map every burden simply becomes 0.
		try {
			// Ressourcen neu laden
			JPOInterface.getInstance().getBeanAccess().getResourceDelegate().reloadAllResources();
			JPOInterface.getInstance().readAllResources();
		} catch (Exception e) {
			LOG.error("Unexpected error", e);
		}

		/*
		 * Alle Belastungen aus der Datenbank holen: Ressource -> Tag -> Liste (Status, Belastung)
		 */
		HashMap<Long, HashMap<Long, List<StatusMapper>>> loMapping = new HashMap<Long, HashMap<Long, List<StatusMapper>>>();
		Statement loStmt = null;
		try {
			loStmt = ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).createNewStatement();
			// One row per resource, date and project status with summed burden. The first union
			// branch books burden on the resource assigned to the task; each further branch joins
			// one more parent_fk level, up to five levels up, and multiplies by every lower
			// level's efficiency and availability_for_superior and by the target's efficiency.
			// Example: burden 60 on r with efficiency 1 and availability 0.5, parent rr with
			// efficiency 1, gives 30 for rr. The status comes from the task that project_fk of the
			// booked task points to.
			ResultSet loRes = loStmt.executeQuery(mstrStatement);
			while (loRes.next()) {
				Long llResID = loRes.getLong("RES_ID");
				// Days are keyed by the local date taken as UTC midnight in milliseconds;
				// extractBurden looks them up as day index × 86400000.
				Date llBurdonDate = loRes.getDate("BURDON_DATE");
				long llDayKey = llBurdonDate.getTime() + TimeZone.getDefault().getOffset(llBurdonDate.getTime());
				Long llProjectStatus = loRes.getLong("PROJECT_STATUS");
				// ResultSet.getLong returns 0 for SQL NULL, so a NULL burden or status is stored
				// as 0.
				Long llBurdon = loRes.getLong("BURDON");

				// Schauen ob die Ressource schon vorhanden ist
				if (!loMapping.containsKey(llResID)) {
					loMapping.put(llResID, new HashMap<Long, List<StatusMapper>>());
				}
				HashMap<Long, List<StatusMapper>> loMappingResToDate = loMapping.get(llResID);

				// schauen ob das Datum schon vorhanden ist.
				if (!loMappingResToDate.containsKey(llDayKey)) {
					loMappingResToDate.put(llDayKey, new Vector<StatusMapper>());
				}
				List<StatusMapper> loStatList = loMappingResToDate.get(llDayKey);

				// Every row becomes its own entry, so one day can hold several statuses;
				// extractBurden later sums or filters them.
				StatusMapper loStatMap = new StatusMapper();
				loStatMap.mlBurden = llBurdon;
				loStatMap.mlStatus = llProjectStatus;
				loStatList.add(loStatMap);
			}
			loRes.close();
		} catch (Exception e) {
			LOG.error("e", e);
		} finally {
			if (loStmt != null) {
				try {
					loStmt.close();
				} catch (Exception e) {
					LOG.error("e", e);
				}
			}
		}

		/*
		 * Parameter des Reports auslesen
		 */
		try {
			// On a first call, a missing parameter throws NullPointerException here; the catch
			// below only logs it, so the report gets no rows.
			String lstrResIDs = (String) poProper.get("resourceIDs").toString();
			moStart = (Date) poProper.get("startDate");
			moEnd = (Date) poProper.get("endDate");
			// The internal status ID is resolved to its display name first and then replaced by
			// its external value, which is what extractBurden compares with the project's
			// control_status.
			long llStatus = Long.parseLong(poProper.get("status").toString());
			String lstrStatusName = JPOInterface.getAppExt().getStatusMapping().getStatusElement(llStatus).getName();
			llStatus = JPOInterface.getAppExt().getStatusMapping().getExternalStatus(llStatus);
			String lstrStatusType = poProper.get("statustype").toString();
			// Check and transmit status
			if (lstrStatusType.equals("all")) {
				// These three statustype values are the only ones extractBurden understands; any
				// other value leaves the text empty and makes every burden 0.
				mstrStatusText = "Alle Projekte";
			}
			if (lstrStatusType.equals("allWithout")) {
				mstrStatusText = "Alle Projekte ohne Status " + lstrStatusName;
			}
			if (lstrStatusType.equals("onlyWith")) {
				mstrStatusText = "Alle Projekte mit Status " + lstrStatusName;
			}

			// Jetzt gehts los, also erstmal die angezeigten Ressourcen auslesen
			List<JPOInterfaceResource> loAllResList = getResourceList();

			// für jede Ressource einen Datensatz anlegen
			for (JPOInterfaceResource loOneRes : loAllResList) {

				// Erstmal schauen wieviele Kinder
				long llChildCount = JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(loOneRes).size();
				// A row is added for every resource, parents included; parents keep zero values
				// until the aggregation below.
				DataHolder loHold = new DataHolder();
				moDataHoderList.add(loHold);
				loHold.moRes = loOneRes;

				// Nur Ressourcen ohne Kinder werden direkt berechnet
				if (llChildCount == 0) {
					// After adding the local time zone offset, integer division turns milliseconds
					// since the epoch into a day index, e.g. 864000000 + 3600000 ms gives day 10;
					// the same index goes to getCapacity and the burden lookup.
					long llStart = (moStart.getTime() + TimeZone.getDefault().getOffset(moStart.getTime())) / (1000 * 60 * 60 * 24);
					long llEnd = (moEnd.getTime() + TimeZone.getDefault().getOffset(moEnd.getTime())) / (1000 * 60 * 60 * 24);

					// Variablen mit denen dann gearbeitet wird.
					long llCapacity = 0;
					long llBurden = 0;
					long llTimeInWork = 0;

					// jetzt Kapazität, Burden und Kalenderzeiten berechnen
					for (; llStart <= llEnd; llStart++) {
						// Converts the day index back to that day's start in milliseconds; the
						// loop runs from llStart through llEnd inclusive, so a one-day period has
						// one iteration.
						POWorkCalendarDay loDay = JPOInterface.getAppExt().getWorkCalendar().getDayObject(new Date(llStart * 86400000));
						// Calendar time counts only on working days that have both interval
						// bounds, and only when the resource has capacity that day; capacity and
						// burden are added for every day regardless.
						if ((loDay.getWorkingDay()) && (loDay.getIntervalFrom() != null) && (loDay.getIntervalTo() != null)) {
							long llTimeInDay = loDay.getTimeBetween(loDay.getIntervalFrom().getTime(), loDay.getIntervalTo().getTime());
							// Kalenderzeit nur zählen, wenn die Ressource an dem Tag Kapazität hat
							if (loOneRes.getCapacity(llStart) > 0) {
								// The span is divided by 60000 and added as minutes, the unit
								// roundToH takes.
								llTimeInWork += llTimeInDay / (1000 * 60);
							}
						}
						// Kapazität dazuaddieren
						llCapacity += loOneRes.getCapacity(llStart);

						// Burden extrahieren
						llBurden += extractBurden(loOneRes.getID(), llStart, llStatus, lstrStatusType, loMapping);
					}

					// rein in das Datenobjekt
					loHold.mlRealCap = llCapacity;
					loHold.mlBurden = llBurden;
					// Calendar time is capped at the resource's own capacity, e.g. 2400 calendar
					// minutes against 1920 capacity minutes stores 1920.
					loHold.llTimeOfWorkCalendar = Math.min(llTimeInWork, llCapacity);
				}
			}

			// Jetzt, wo die einzelnen Ressourcen ausgerechnet sind, werden die Werte der
			// Kinder ohne eigene Kinder auf die übergeordneten Ressourcen übertragen

			// Map erstellen
			Map<Long, DataHolder> loHolderMap = new HashMap<Long, DataHolder>();
			// Maps each row by resource ID; a duplicate ID would keep only the last row.
			for (DataHolder loHold : moDataHoderList) {
				loHolderMap.put(loHold.moRes.getID(), loHold);
			}

			// Only direct children without children of their own are added. Leaf rows never
			// receive additions, so their values are final and the list order does not matter.
			// Example: A, with leaf B and with C whose child D is a leaf, gets only B's values,
			// while C gets D's.
			for (DataHolder loHold : moDataHoderList) {
				Vector<?> loVec = JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(loHold.moRes);
				if (loVec.size() > 0) {
					for (Object loObj : loVec) {
						long llChildCount = JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(loObj).size();
						if (llChildCount == 0) {
							// A child that getResourceList did not return has no map entry, so get
							// yields null and the NullPointerException ends this block before the
							// ID filter runs.
							loHold.mlRealCap += loHolderMap.get(((JPOInterfaceResource) loObj).getID()).mlRealCap;
							loHold.mlBurden += loHolderMap.get(((JPOInterfaceResource) loObj).getID()).mlBurden;
							loHold.llTimeOfWorkCalendar += loHolderMap.get(((JPOInterfaceResource) loObj).getID()).llTimeOfWorkCalendar;
						}
					}
				}
			}

			// Set mit allen aktuellen Ressourcen erzeugen
			Set<Long> loAllRequestedIDs = new HashSet<Long>();
			// resourceIDs must be a comma-separated list of plain numbers; a space or an empty
			// entry makes parseLong throw, and the catch then leaves every resource in the list.
			for (String lstrOneID : lstrResIDs.split(",")) {
				Long llOneResID = Long.parseLong(lstrOneID);
				loAllRequestedIDs.add(llOneResID);
			}

			// nur die ausgewählten Ressourcen anzeigen
			Set<DataHolder> loToRemove = new HashSet<DataHolder>();
			// Collects first and removes afterwards, because removing while iterating the Vector
			// would throw ConcurrentModificationException. The filter runs after aggregation, so a
			// parent keeps its children's sums even when those children are dropped.
			for (DataHolder loHold : moDataHoderList) {
				if (!loAllRequestedIDs.contains(loHold.moRes.getID())) {
					loToRemove.add(loHold);
				}
			}
			moDataHoderList.removeAll(loToRemove);

		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
		}

		// Totals add up the leaf rows shown, since parent rows already contain their leaves; an
		// empty resourceIDs ends the filter above by an exception and shows every row.
		for (DataHolder loHold : moDataHoderList) {
			if (JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(loHold.moRes).size() == 0) {
				llAllCap += loHold.mlRealCap;
				llAllBud += loHold.mlBurden;
				llAllCapCal += loHold.llTimeOfWorkCalendar;
			}
		}
	}

	/**
	 * Returns resources in report order: root resources sorted by their natural ordering, each
	 * followed by the list that getChildrenRecursiv fills for it. Tree entries that are not
	 * OCTreeNode or that carry no resource data are skipped.
	 */
	@SuppressWarnings("unchecked")
	private List<JPOInterfaceResource> getResourceList() {
		// Erst die Wurzelressourcen sammeln und sortieren, danach die Kinder rekursiv anhängen
		Collection loCol = JPOInterface.getInstance().getResourceTree().getChildren(null);
		List<JPOInterfaceResource> loRes = new Vector<JPOInterfaceResource>();
		for (Object loObj : loCol) {
			if (loObj instanceof OCTreeNode) {
				Object loDataObj = ((OCTreeNode) loObj).getData();
				if (loDataObj instanceof JPOInterfaceResource) {
					loRes.add((JPOInterfaceResource) loDataObj);
				}
			}
		}

		Collections.sort(loRes);

		List<JPOInterfaceResource> loReturn = new Vector<JPOInterfaceResource>();
		for (JPOInterfaceResource loOneRes : loRes) {
			loReturn.add(loOneRes);
			// Only PO2Resource roots contribute children; a root of another type appears without
			// its subtree, and those children then get no row.
			if (loOneRes instanceof PO2Resource) {
				List<?> loChildList = new Vector<Object>();
				((PO2Resource) loOneRes).getChildrenRecursiv(loChildList);
				for (Object loO : loChildList) {
					if (loO instanceof JPOInterfaceResource) {
						loReturn.add((JPOInterfaceResource) loO);
					}
				}
			}
		}

		return loReturn;
	}

	/**
	 * Walks the nodes depth first and adds each node's resource before descending. An entry that
	 * is not an OCTreeNode is skipped along with its subtree, while a node without resource data
	 * still has its children visited.
	 */
	@SuppressWarnings("unchecked")
	private void extractChilds(Collection poCol, List<JPOInterfaceResource> loReturn) {
		for (Object loObj : poCol) {
			if (loObj instanceof OCTreeNode) {
				Object loDataObj = ((OCTreeNode) loObj).getData();
				if (loDataObj instanceof JPOInterfaceResource) {
					loReturn.add((JPOInterfaceResource) loDataObj);
				}
				extractChilds(((OCTreeNode) loObj).getChildren(), loReturn);
			}
		}

	}

	/**
	 * <p>
	 * In dieser Methode wird die gesuchte ressourcenID und der gesuchte Tag aus der HashMap
	 * extrahiert.
	 * </p>
	 * @param plRes - gesuchte ressource
	 * @param plDay - gesuchter Tag (Tage seit Epoche)
	 * @param plStatus - Status, nach dem gefiltert wird
	 * @param pstrType - welcher Typ?
	 * @param poMapping - wo der Eintrag gesucht wird
	 * @return - Summe der passenden Belastungen
	 */
	private long extractBurden(long plRes, long plDay, long plStatus, String pstrType, HashMap<Long, HashMap<Long, List<StatusMapper>>> poMapping) {
		// Sums the burden entries stored for the resource and day. With all every entry counts,
		// with allWithout those whose status differs from plStatus, and with onlyWith those equal
		// to it; any other type adds nothing. Example: entries (status 3, 120) and (status 5, 60)
		// give 180, 60 with allWithout 3 and 120 with onlyWith 3. A missing resource or day yields
		// 0.
		long llReturn = 0;

		if (poMapping.containsKey(plRes)) {
			HashMap<Long, List<StatusMapper>> loMap = poMapping.get(plRes);
			if (loMap.containsKey(plDay * 86400000)) {
				List<StatusMapper> loList = loMap.get(plDay * 86400000);

				// The continue after each branch keeps an entry from being tested against more
				// than one type.
				for (StatusMapper loMapper : loList) {
					if (pstrType.equals("all")) {
						llReturn += loMapper.mlBurden;
						continue;
					}
					if (pstrType.equals("allWithout")) {
						if (loMapper.mlStatus != plStatus) {
							llReturn += loMapper.mlBurden;
						}
						continue;
					}
					if (pstrType.equals("onlyWith")) {
						if (loMapper.mlStatus == plStatus) {
							llReturn += loMapper.mlBurden;
						}
						continue;
					}
				}
			}
		}
		return llReturn;
	}

	/**
	 * Counts the children returned by getChildsReverseOrder that have no children according to
	 * getChildren; the int count is widened to long on return.
	 */
	private long countRootResources(JPOInterfaceResource poRes) {
		Collection loCol = JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(poRes);
		int liCount = 0;
		for (Object loObj : loCol) {
			if (JPOInterface.getInstance().getResourceTree().getChildren(loObj).size() == 0) {
				liCount++;
			}
		}
		return liCount;
	}

	/**
	 * <p>
	 * Diese Methode schneidet eine Fließkommazahl nach einer Stelle hinter dem Komma ab.
	 * </p>
	 * @param plFloat - Zahl, die gerundet oder besser abgehackt wird
	 * @return - fertiger String
	 */
	private String round(float plFloat) {
		// Truncates toward zero instead of rounding: 12.37 becomes 123.7, then 123, then "12.3";
		// -1.25 becomes "-1.2".
		return String.valueOf((int) (plFloat * 10f) / 10f);
	}

	/**
	 * <p> Diese Methode akzeptiert Minuten als Zahl und rechnet diese in Stunden um. Zudem
	 * rundet sie auf eine 10tel Stelle ab </p>
	 * @param plMinutes - Anzahl der Minuten
	 * @return - Stunden als String
	 */
	private String roundToH(long plMinutes) {
		// Converts minutes to hours before truncating, e.g. 95 minutes gives 1.583 and "1.5".
		return round(((float) plMinutes / 60f));
	}

	/**
	 * Field names are matched in sequence, and an unknown name returns "...". Status, Startdatum
	 * and Enddatum come from report-wide state, the rest from the row set by next().
	 */
	public Object getFieldValue(JRField poField) throws JRException {
		if (poField.getName().equals("Status")) {
			return mstrStatusText;
		}

		if (poField.getName().equals("Startdatum")) {
			return moFormate.format(moStart);
		}

		if (poField.getName().equals("Enddatum")) {
			return moFormate.format(moEnd);
		}

		// Indents the short name by three spaces per entry of getAllParentResources, so the flat
		// row list shows tree depth.
		if (poField.getName().equals("Shortname")) {
			String lstr = "";
			for (int i = 0; i < moCurrentRes.moRes.getAllParentResources().size(); i++) {
				lstr += "   ";
			}
			return lstr + moCurrentRes.moRes.getShortName();
		}
		if (poField.getName().equals("Longname")) {
			return null != moCurrentRes.moRes.getLongName() ? moCurrentRes.moRes.getLongName() : "";
		}
		if (poField.getName().equals("ByResCal")) {
			return String.valueOf(roundToH(moCurrentRes.mlRealCap));
		}
		if (poField.getName().equals("BySysCal")) {
			return roundToH(moCurrentRes.llTimeOfWorkCalendar);
		}
		// Share of capacity booked, 100 / capacity × burden, e.g. burden 240 on capacity 480 gives
		// "50.0". Zero capacity gives "-" instead of the Infinity or NaN the float division would
		// produce.
		if (poField.getName().equals("PercentBurden")) {
			if (moCurrentRes.mlRealCap == 0) {
				return "-";
			}
			return round((100f / (float) moCurrentRes.mlRealCap) * moCurrentRes.mlBurden);
		}
		if (poField.getName().equals("RealBurden")) {
			return roundToH(moCurrentRes.mlBurden);
		}
		// Same percentage measured against calendar time instead of capacity, with the same "-"
		// for zero.
		if (poField.getName().equals("CoreBurden")) {
			if (moCurrentRes.llTimeOfWorkCalendar == 0) {
				return "-";
			}
			return round(100f / (float) moCurrentRes.llTimeOfWorkCalendar * moCurrentRes.mlBurden);
		}
		if (poField.getName().equals("SumResCal")) {
			return roundToH(llAllCap);
		}
		if (poField.getName().equals("SumSysCal")) {
			return roundToH(llAllCapCal);
		}
		if (poField.getName().equals("SumRealBurden")) {
			return roundToH(llAllBud);
		}
		if (poField.getName().equals("SumPercentBurden")) {
			if (llAllCap > 0) {
				return round(100f / (float) llAllCap * llAllBud);
			}
			return "-";
		}
		if (poField.getName().equals("SumCoreBurden")) {
			if (llAllCapCal > 0) {
				return round(100f / (float) llAllCapCal * llAllBud);
			}
			return "-";
		}
		return "...";
	}

	/**
	 * Hands out rows by removing the head of the list, so each row is returned once and a second
	 * pass over the source yields no rows.
	 */
	public boolean next() throws JRException {

		/*
		 * Hier muss man nur hochzählen bis kein neuer Eintrag mehr vorhanden, alles andere muss
		 * woanders gemacht werden...
		 */
		boolean lbHasNext = moDataHoderList.size() > 0;

		if (lbHasNext) {
			moCurrentRes = moDataHoderList.get(0);
			moDataHoderList.remove(0);
			return true;
		}

		return false;
	}
}
