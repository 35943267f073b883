/*
 * Builds a day-by-day cumulative cost series for one project and serves it to Jasper as rows with
 * the fields Date, Costs, ProjectInfo and SumCosts. setProperties must run first: it reads the
 * project ID and calls createData. createData fills moDays with one entry per day, adds each used
 * resource's regular and overtime wage costs, stores the total, turns the values into running
 * totals and thins them to at most 60 points. next walks the keys of moDays in ascending day order
 * through an iterator made on its first call, and getFieldValue reads the entry for moCurrDay.
 */
package reporttemplates.datasource.costschedule;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPOBurdonDay;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceBurdonElement;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.common.util.POUnitDay;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Summarised costs of the agents required for this project and if extant the overtime taken
 */
public class POCostScheduleDataSource implements POReportDataSource {

	private static final Logger LOG = LoggerFactory.getLogger(POCostScheduleDataSource.class);

	private String mstrProjectInfo = "";
	/**
	 * Keys are day indexes (epoch milliseconds divided by the milliseconds in a day); the TreeMap
	 * keeps them ascending, which the running total and the thinning rely on.
	 */
	private Map<Long, Double> moDays = new TreeMap<Long, Double>();
	/**
	 * Stays null until the first next() call and is never reset, so the rows can be read only
	 * once.
	 */
	private Iterator<Long> moDaysIterator = null;
	private Long moCurrDay = 0L;
	private SimpleDateFormat moDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
	/**
	 * Holds the formatted total; stays "0" if createData returns before the sum is computed.
	 */
	private String mstrSumCosts = "0";

	/**
	 * Read-in all required structures, resources and capacities and write them down as a double chart
	 * @param poProper contains the parameter "projectIDs"
	 */
	@Override
	public void setProperties(Map<String, Object> poProper) {
		// The symbol is written into the map the caller passed in, so that map must accept put.
		poProper.put("currencySymbol", "\u20AC");
		//get the project ID from the parameter; with several IDs the last one is used
		long llProjectID = 0;
		try {
			String lstrTempString = "";
			lstrTempString = (String) poProper.get("projectIDs");
			if (null != lstrTempString && lstrTempString.length() > 0){
				// Every ID is parsed, but each overwrites the one before, e.g. "12, 34" ends with
				// 34.
				String[] lstrIDs = lstrTempString.split(",");
				for (String lstrSingleID : lstrIDs){
					llProjectID = Long.valueOf(lstrSingleID.trim());
					LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Proj_ID_uebern") + llProjectID);
				}
			}
		}
		catch (Exception e) {
			// On a parse error the ID keeps the last value parsed before it, or 0, and createData
			// still runs with it.
			LOG.error(JPOMessages.getString("POCostScheduleDataSource.Fehler_uebern_Projekt_ID_param") + e);
			JOCErrorHandler.displayException(e);
		}

		createData(llProjectID);
	}

	/**
	 * Read all associated sub processes and the resources they use and calculate the cumulated costs per day
	 * @param plProjectID ID of the project that shall be analysed
	 */
	private void createData(long plProjectID) {

		JPOGanttProject loProject = null;
		try {
			loProject = JPOInterface.getInstance().getProject(new PDProcessTypeID(plProjectID, 2));
			// The long name is used unless it is null or empty, in which case the short name is
			// used; any exception while loading ends createData with no data.
			mstrProjectInfo = JPOMessages.getString("POCostScheduleDataSource.Projekt_DPunkt") + (null != loProject.getLongName() && loProject.getLongName().length() > 0 ? loProject.getLongName() : loProject.getShortName()) + ";   ";
		}
		catch (Exception e) {
			LOG.error(JPOMessages.getString("POCostScheduleDataSource.Fehler_lesen_Projekt_in") + JPOMessages.getString("POCostScheduleDataSource.Kostenverlaufreport"));
			JOCErrorHandler.displayException(e);
			return;
		}

		if (null != loProject) {
			LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Proj_geladen") + loProject.getID() + ": " + loProject.getShortName());
			List<JPOGanttProcess> loTasks = loProject.getSubProcessesRecursive(loProject.getID());
			//create an List with all Tasks in this project
			List<Long> llTaskIDsInProject = new Vector<Long>();
			// The project's own ID goes into the list, so burdens booked directly on the project
			// count along with those of its tasks.
			llTaskIDsInProject.add(loProject.getID());
			LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Vorg_geladen") + loTasks.size());
			// The range starts at the project dates and widens for any task that starts earlier or
			// ends later; all dates are cut to local midnight.
			Date loStart = setBackToMidnight(new Date(loProject.getStartDateS()));
			Date loEnd = setBackToMidnight(new Date(loProject.getEndDateS()));
			Set<JPOInterfaceResource> loResources = new HashSet<JPOInterfaceResource>();
			for (JPOGanttProcess loTask : loTasks) {
				llTaskIDsInProject.add(loTask.getID());
				loResources.addAll(loTask.getUsedResources(false));
				if (loStart.after(setBackToMidnight(new Date(loTask.getStartDate())))) {
					loStart = setBackToMidnight(new Date(loTask.getStartDate()));
				}
				if (loEnd.before(setBackToMidnight(new Date(loTask.getEndDate())))) {
					loEnd = setBackToMidnight(new Date(loTask.getEndDate()));
				}
			}
			LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Ress_geladen") + loResources.size() + JPOMessages.getString("POCostScheduleDataSource.Projektzeit_zwischen") + loStart.toString() + JPOMessages.getString("POCostScheduleDataSource.und") + loEnd.toString());
			mstrProjectInfo += JPOMessages.getString("POCostScheduleDataSource.Start_DPunkt") + moDateFormat.format(loStart) + JPOMessages.getString("POCostScheduleDataSource.Ende_DPunkt") + moDateFormat.format(loEnd);

			moDays = new TreeMap<Long, Double>();
			// Adds one zero entry per day from start to end inclusive, e.g. start day 19000 and
			// end day 19002 give keys 19000, 19001 and 19002.
			long llDay = loStart.getTime() / (24 * 3600 * 1000);
			while (llDay < loEnd.getTime() / (24 * 3600 * 1000) + 1) {
				moDays.put(llDay, 0.0);
				llDay++;
			}
			LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Tagesmap_erstellt") + moDays.size());
			try {
				for (JPOInterfaceResource loResource : loResources) {
					Map<Long, Long> loDayBurdForRes = new HashMap<Long, Long>();
					Map<Long, Long> loDayCapForRes = new HashMap<Long, Long>();
					for (Long loDay : moDays.keySet()) {
						JPOBurdonDay loBurDay = loResource.getBurdons(loDay, false);
						if (null != loBurDay.getBurdonObjects()) {
							Iterator<JPOInterfaceBurdonElement> loIterator = loBurDay.getBurdonObjects().iterator();
							while (loIterator.hasNext()) {
								JPOInterfaceBurdonElement loBurdonElem = loIterator.next();
								// Only burdens of this project's processes are summed per day, so
								// other work on the same resource adds no cost here.
								if (null != loBurdonElem && llTaskIDsInProject.contains(loBurdonElem.getProcID())) {
									if (loDayBurdForRes.containsKey(loDay)) {
										loDayBurdForRes.put(loDay, loDayBurdForRes.get(loDay) + loBurdonElem.getBurdon());
									}
									else {
										loDayBurdForRes.put(loDay, loBurdonElem.getBurdon());
									}
								}
							}
						}
						// Capacity is read for every day, including days with no burden.
						loDayCapForRes.put(loDay, loResource.getCapacity(new POUnitDay(loDay)));
					}
					LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Kap_Bel_fuer_Ress") + loResource.getID() + ": " + loResource.getShortName() + JPOMessages.getString("POCostScheduleDataSource.ermittelt"));
					// A missing rate gives null, whose unboxing in the cost formula throws; that
					// lands in the catch below and clears the whole series.
					Double ldWageHour = (Double) loResource.getPropertyObject("hourly_wage_rate");
					Double ldWageOver = (Double) loResource.getPropertyObject("overtime_hourly_wage_rate");
					for (Long loDay : moDays.keySet()) {
						Double ldBur = 0.0;
						Double ldBurOver = 0.0;
						Double ldCap = 0.0;
						if (loDayBurdForRes.containsKey(loDay)) {
							ldBur = (double) loDayBurdForRes.get(loDay);
						}
						if (loDayCapForRes.containsKey(loDay)) {
							ldCap = (double) loDayCapForRes.get(loDay);
						}
						// Burden above capacity counts as overtime; the rest counts as regular
						// time.
						if (ldBur > ldCap) {
							ldBurOver = ldBur - ldCap;
						}
						// Values are divided by 60 before the hourly rates apply, e.g. burden 600,
						// capacity 480 and rates 20 and 30 give 480/60*20 + 120/60*30 = 160 + 60 =
						// 220 added to that day.
						moDays.put(loDay, moDays.get(loDay) + ((ldBur - ldBurOver) / 60.0 * ldWageHour) + (ldBurOver / 60.0 * ldWageOver));
					}
					LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Kosten_Ress") + loResource.getID() + ": " + loResource.getShortName() + JPOMessages.getString("POCostScheduleDataSource.berechnet_u_zu_GK_addiert"));
				}
				// The total is summed before the running totals are formed, so it is the sum of
				// the daily costs.
				double ldSumCosts = 0.0;
				for (Long loDay : moDays.keySet()) {
					ldSumCosts = ldSumCosts + moDays.get(loDay);
				}
				DecimalFormat loDecFormat = (DecimalFormat) DecimalFormat.getInstance();
				loDecFormat.setMaximumFractionDigits(2);
				loDecFormat.setMinimumFractionDigits(2);
				// Formats with exactly two decimals in the default locale, e.g. 1234.5 becomes
				// "1,234.50" in an English locale.
				mstrSumCosts = loDecFormat.format(ldSumCosts);
				LOG.debug(JPOMessages.getString("POCostScheduleDataSource.GK_berechnet") + mstrSumCosts);

				double ldPrevDayCost = 0.0;
				// Each day becomes its own cost plus all earlier costs, e.g. 10, 0, 5 becomes 10,
				// 10, 15, so the last entry equals the total.
				for (Long loDay : moDays.keySet()) {
					moDays.put(loDay, ldPrevDayCost + moDays.get(loDay));
					ldPrevDayCost = moDays.get(loDay);
				}
				LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Kosten_kumuliert"));
				// thin out the values (every second one, keeping the last) until at most 60 remain
				Iterator<Long> loIter = null;
				// Each pass keeps the first, third, fifth and so on, plus the last entry, e.g. a,
				// b, c, d, e becomes a, c, e and a, b, c, d becomes a, c, d; 121 entries go to 61,
				// then 31. Because the values are cumulative, the points that remain are still
				// exact.
				while (moDays.size() > 60) {
					loIter = moDays.keySet().iterator();
					while (loIter.hasNext()) {
						loIter.next();
						if (loIter.hasNext()) {
							loIter.next();
							if (loIter.hasNext()) {
								loIter.remove();
							}
						}
					}
				}
				LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Anzahl_Werte_nach_min") + moDays.size());
			}
			catch (Exception e) {
				LOG.error(JPOMessages.getString("POCostScheduleDataSource.Fehler_ermitteln_kosten") + JPOMessages.getString("POCostScheduleDataSource.einem_Kostenverlaufreport"));
				LOG.debug("e", e);
				JOCErrorHandler.displayException(e);
				// Clearing leaves the report with no rows; the project info, and the total if it
				// was already set, keep their values.
				moDays.clear();
			}
			LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Berechnungen_abgeschl_Ausgabe"));
		}
	}

	/**
	 * Function to put the date back to midnight
	 * @param poDay Day, which has to be changed
	 * @return date back to midnight
	 */
	private Date setBackToMidnight(Date poDay) {
		// Uses the default time zone, so this is local midnight, while the day keys come from
		// dividing epoch milliseconds.
		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTime(poDay);
		loCalendar.set(Calendar.HOUR_OF_DAY, 0);
		loCalendar.set(Calendar.MINUTE, 0);
		loCalendar.set(Calendar.SECOND, 0);
		loCalendar.set(Calendar.MILLISECOND, 0);
		return loCalendar.getTime();
	}

	/**
	 * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
	 */
	public Object getFieldValue(JRField pstrJrField) throws JRException {
		if (pstrJrField.getName().equals("Date")) {
			// The day index times 86,400,000 (which fits in an int; the Long operand makes the
			// product long) gives midnight UTC of that day, formatted in the default time zone
			// with the medium date style.
			Date loDay = new Date(moCurrDay * (24 * 3600 * 1000));
			return moDateFormat.format(loDay);
		}
		else if (pstrJrField.getName().equals("Costs")) {
			// Returns the cumulative cost, a Double, for the current row; ProjectInfo and SumCosts
			// give the same value on every row, and unknown names give null.
			return moDays.get(moCurrDay);
		}
		else if (pstrJrField.getName().equals("ProjectInfo")) {
			return mstrProjectInfo;
		}
		else if (pstrJrField.getName().equals("SumCosts")) { return mstrSumCosts; }
		return null;
	}

	/**
	 * @see net.sf.jasperreports.engine.JRDataSource#next()
	 */
	public boolean next() throws JRException {
		if (null == moDaysIterator) {
			moDaysIterator = moDays.keySet().iterator();
			// The recursive call runs once with the iterator now set, and returns the first row,
			// or false when moDays is empty.
			return next();
		}
		else if (moDaysIterator.hasNext()) {
			LOG.debug(JPOMessages.getString("POCostScheduleDataSource.Datenzeile_angef"));
			moCurrDay = moDaysIterator.next();
			return true;
		}
		return false;
	}
}
