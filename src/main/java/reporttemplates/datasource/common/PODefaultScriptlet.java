/*
 * Jasper report scriptlet that gives report expressions date, calendar and resource-capacity
 * helpers, and can refresh the cached resources before the report fills. Among the lifecycle
 * callbacks only beforeReportInit does any work. The helper methods keep no state: each builds its
 * own Calendar or POWorkCalendar per call and reads resources through the JPOInterface singleton.
 * The date helpers work in the default time zone, while getCapacity and getNoCapReason turn a Date
 * into a day index by dividing its epoch milliseconds by the milliseconds in one day.
 */
package reporttemplates.datasource.common;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POTimeUnit;
import de.eltevio.planout.common.util.POUnitDay;
import de.eltevio.planout.po2.dataObject.PO2CapacityDay;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sf.jasperreports.engine.JRAbstractScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;
import net.sf.jasperreports.engine.fill.JRFillParameter;

/**
 * Extends JRAbstractScriptlet, so the report engine sets parametersMap before the callbacks below
 * run.
 */
public class PODefaultScriptlet extends JRAbstractScriptlet {

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#afterReportInit()
	 */
	@Override
	public void afterReportInit() throws JRScriptletException {
	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#beforeReportInit()
	 */
	@Override
	public void beforeReportInit() throws JRScriptletException {

		// The refresh runs only when the report declares this parameter; otherwise the cached
		// resources are used as they are.
		if (parametersMap.containsKey("refreshResourcesBufferOnStartup")) {
			Boolean lbRefresh = false;
			try {
				JRFillParameter loparm = (JRFillParameter) parametersMap.get("refreshResourcesBufferOnStartup");
				// Any exception here, for example from a null value or a value of another type, is
				// caught and ignored, so the report still starts.
				lbRefresh = (Boolean) loparm.getValue();
				if (lbRefresh) {
					// Both calls run only when the value is true, and the delegate is reloaded
					// before readAllResources is called.
					JPOInterface.getInstance().getBeanAccess().getResourceDelegate().reloadAllResources();
					JPOInterface.getInstance().readAllResources();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#afterPageInit()
	 */
	@Override
	public void afterPageInit() throws JRScriptletException {
	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#beforePageInit()
	 */
	@Override
	public void beforePageInit() throws JRScriptletException {
	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#afterColumnInit()
	 */
	@Override
	public void afterColumnInit() throws JRScriptletException {
	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#beforeColumnInit()
	 */
	@Override
	public void beforeColumnInit() throws JRScriptletException {
	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#afterGroupInit(java.lang.String)
	 */
	@Override
	public void afterGroupInit(String pstrGroupName) throws JRScriptletException {
	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#beforeGroupInit(java.lang.String)
	 */
	@Override
	public void beforeGroupInit(String pstrGroupName) throws JRScriptletException {
	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#afterDetailEval()
	 */
	@Override
	public void afterDetailEval() throws JRScriptletException {
	}

	/**
	 * @see net.sf.jasperreports.engine.JRAbstractScriptlet#beforeDetailEval()
	 */
	@Override
	public void beforeDetailEval() throws JRScriptletException {
	}

	/**
	 * Defaultfunktion, um ein Datum auf Mitternacht zu setzen
	 * @param poDay Datum, welches auf die frueheste Uhrzeit (00:00) gesetzt werden soll
	 * @return Datum zur gewuenschten Uhrzeit
	 * @throws JRScriptletException
	 */
	public Date setDateBackToMidnight(Date poDay) throws JRScriptletException {

		// The calendar starts at the current time in the default time zone; after the fields below
		// are zeroed, only the date part of poDay remains.
		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTime(poDay);
		// HOUR_OF_DAY is the 24-hour field, so even afternoon input drops to midnight:
		// 14:35:10.250 on a day becomes 00:00:00.000 of the same day.
		loCalendar.set(Calendar.HOUR_OF_DAY, 0);
		loCalendar.set(Calendar.MINUTE, 0);
		loCalendar.set(Calendar.SECOND, 0);
		loCalendar.set(Calendar.MILLISECOND, 0);
		return loCalendar.getTime();

	}

	/**
	 * Defaultfunktion, um ein Datum auf Mitternacht zu setzen
	 * @param poDay Datum, welches auf die spaetest moegliche Uhrzeit (23:59:59,999) gesetzt werden soll
	 * @return Datum zur gewuenschten Uhrzeit
	 * @throws JRScriptletException
	 */
	public Date setDateForwardToMidnight(Date poDay) throws JRScriptletException {

		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTime(poDay);
		// Moves the time to the last millisecond of the same day, e.g. 08:00 becomes 23:59:59.999,
		// so a range check that uses this as its upper bound covers the whole day.
		loCalendar.set(Calendar.HOUR_OF_DAY, 23);
		loCalendar.set(Calendar.MINUTE, 59);
		loCalendar.set(Calendar.SECOND, 59);
		loCalendar.set(Calendar.MILLISECOND, 999);
		return loCalendar.getTime();

	}

	/**
	 * Defaultfunktion, um Datum um einen Tag zu erhoehen
	 * @param poDate Datum, welches um einen Tag vergroessert werden soll
	 * @return vergroessertes Datum
	 */
	public Date addOneDay(Date poDate) {

		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTime(poDate);
		// Adding to Calendar.DATE rolls over months and years and keeps the time of day, e.g. 31
		// Jan becomes 1 Feb and 31 Dec becomes 1 Jan.
		loCalendar.add(Calendar.DATE, 1);
		return loCalendar.getTime();

	}

	/**
	 * Defaultfunktion, um aus einem Datum die Woche zu ermitteln
	 * @param poDay Datum, aus welchem die Woche genommen werden soll
	 * @return Kalenderwoche
	 * @throws JRScriptletException
	 */
	public Integer getWeekNumberFromDate(Date poDay) throws JRScriptletException {

		// WEEK_OF_YEAR follows the default locale's first weekday and minimal days in the first
		// week, so the same date can get different numbers in different locales.
		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTime(poDay);

		// Late-December days that the calendar already counts as week 1 of the next year get a
		// separate value instead of 1, so they sort after week 52 or 53.
		if (loCalendar.get(Calendar.MONTH) == 11 && loCalendar.get(Calendar.DATE) > 24 && loCalendar.get(Calendar.WEEK_OF_YEAR) == 1) {
			// WEEK_OF_YEAR is 1 here, so this always returns 101, e.g. for 29 Dec when it falls in
			// the next year's first week.
			return 100 + loCalendar.get(Calendar.WEEK_OF_YEAR);
		}

		return loCalendar.get(Calendar.WEEK_OF_YEAR);

	}

	/**
	 * Default-Funktion, um pruefen ob Datum ein Werktag ist
	 * 
	 * @param poDay Datum to check
	 * @return true wenn Datum ein Werktag ist anderenfalls false
	 */
	public boolean isBKT(Date poDay) {
		// A new work calendar is built on every call, and nothing is kept between calls.
		POWorkCalendar loBTK = new POWorkCalendar();
		return loBTK.isWorkDay(poDay);
	}
	
	/**
	 * Default-Funktion, um die Kapazitaet einer Ressource zu bestimmen
	 * 
	 * @param plResID  		ID der Resource
	 * @param poDay 		Datum an welchem die Verfuegbarkeitszeit abgerufen werden soll
	 * @return Long			Resultat
	 */
	
	public Long getCapacity(Long plResID, Date poDay) {
		// Stays zero for a null or non-positive ID, or when no resource is found.
		Long llRet = 0L;

		if (null != plResID && plResID > 0){
			JPOInterfaceResource loRes = JPOInterface.getInstance().getResource(plResID, true);
			if (null!= loRes) {
				// Integer division of epoch milliseconds by 86,400,000 gives whole days since 1
				// Jan 1970 UTC and drops the time of day, e.g. 1.5 days of milliseconds gives day
				// 1.
				POTimeUnit loDay = new POUnitDay(poDay.getTime() / (3600 * 24 * 1000));
				llRet = loRes.getCapacity(loDay);
			}
		}
		
		return (llRet);
	}
	
	/**
	 * Default-Funktion, um den Grund fuer eine Nichtkapazitaet etwas besser lesbar zu machen
	 * 
	 * @param plResID  	ID der Resource
	 * @param poDay 	Datum an welchem die Verfuegbarkeitszeit abgerufen werden soll
	 * @return int		Wert zum Anzeigen
	 */
	public int getNoCapReason (Long plResID, Date poDay){
		// 0 means no resource or no matching reason; 1 to 4 stand for the four change types
		// compared below.
		int liRet = 0;
		if (null != plResID && plResID > 0){
			JPOInterfaceResource loRes = JPOInterface.getInstance().getResource(plResID, true);
			if (null!= loRes) {
				// Unlike getCapacity, this passes the date through
				// POWorkCalendar.setBackToMidnight before the same division turns it into a day
				// index.
				PO2CapacityDay loCapDay = loRes.getCapacityObject(POWorkCalendar.setBackToMidnight(poDay).getTime() / (3600 * 24 * 1000));
				String lstrChangeReason = loCapDay.getCapacityChanges().getActiveChange().getChangeType();
				// The stored change type is compared with localized message texts and the first
				// match wins, so the result depends on those texts matching the stored value.
				if (lstrChangeReason.equals(JPOMessages.getString("str_Urlaub")))				{		liRet = 1; } 
				else if (lstrChangeReason.equals(JPOMessages.getString("str_Krankheit")))		{		liRet = 2; }
				else if (lstrChangeReason.equals(JPOMessages.getString("str_Wartung")))			{		liRet = 3; }
				else if (lstrChangeReason.equals(JPOMessages.getString("str_Defekt")))			{		liRet = 4; }
			}
		}

		return liRet;
	}
	
	/**
	 * Funktion, die die Dauer eines Projektes zuruck gibt
	 *@param startDate long Startdatum
	 *@param Enddate long Enddatum
	 *@return long Anzahl der Tage
	 *@throws POExcWorkCalendarExceeded
	 */
	public Long getDurationForProject(long startDate, long Enddate)
	throws POExcWorkCalendarExceeded {
		
		long duration = JPOInterface.getInstance().getAppExt().getWorkCalendar().calcDuration(startDate, Enddate, 0);
		// Integer division by 480 drops the remainder, e.g. a duration of 1000 gives 2 and 479
		// gives 0.
		long duration2 = (long) duration / 480;
	
		return duration2;
	}
	
}
