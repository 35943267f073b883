/*
 * Builds the rows of a two-week resource plan report and hands them to JasperReports one at a
 * time. setProperties reads the week and year, works out Monday to Saturday of that week and of
 * the next, and loads every project whose type is "Projektbezeichnung". For each week it walks the
 * process tree of each overlapping project down to "Position" and "Tätigkeit" elements. For each
 * Tätigkeit it records, per day, the Personal and Kfz resources of it and its subtasks that have
 * capacity that day, and queues the rows in moStac. next then steps through moStac and
 * getFieldValue reads the current row, so setProperties must run before the first next.
 */
package reporttemplates.datasource.resourceplan;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.common.rmi.dataObject.PDProjectSearch;
import de.eltevio.planout.common.util.POUnitDay;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POResourceplanDataSource implements POReportDataSource {

	private static final Logger	LOG				= LoggerFactory.getLogger(POResourceplanDataSource.class);
	
	/**
	 * Formats calendar week numbers with at least two digits and no grouping or decimals, so week
	 * 5 becomes "05" and week 42 stays "42".
	 */
	private static NumberFormat					moCalWeekFormat;
	
	/**
	 * Day labels indexed Monday = 0 to Sunday = 6; getFieldValue indexes this with the values of
	 * moDayNoMap, which only run from 0 to 5.
	 */
	private static String[]								mstrDay = { JPOMessages.getString("l_montag"), 
																					JPOMessages.getString("l_dienstag"), 
																					JPOMessages.getString("l_mittwoch"), 
																					JPOMessages.getString("l_donnerstag"),
																					JPOMessages.getString("l_freitag"), 
																					JPOMessages.getString("l_samstag"), 
																					JPOMessages.getString("l_sonntag") };
	
	/**
	 * A single space used as the default for every text column of a row, and as the position name
	 * of a Tätigkeit found outside any Position.
	 */
	private static final String 					UNASSIGNED		= " ";
	
	private Map<String, Object>						moProper;
	
	/**
	 * Maps the midnight millisecond value of each reported day to its weekday index 0 to 5; built
	 * in createData and read by getFieldValue for the DayOfWeek column.
	 */
	private Map<Long, Integer>						moDayNoMap			= null;
	
	/**
	 * Cache of key resources by ID, filled in collectAllKeyResources before any ID goes into a day
	 * list, so createResString finds every ID it is given.
	 */
	private Map<Long, JPOInterfaceResource>			moResources			= new HashMap<Long, JPOInterfaceResource>();
	
	private List<JPOGanttProject> 					moProjects			= new Vector<JPOGanttProject>();
	
	/**
	 * Report rows in creation order: all rows of the first week come before those of the second.
	 */
	private List<OCIterationObject>					moStac				= new Vector<OCIterationObject>();
	
	/**
	 * Created by the first call to next, so every row must already be in moStac by then.
	 */
	private Iterator<OCIterationObject>				moIter				= null;
	
	private OCIterationObject						moCurrent			= null;
	
	static {
        moCalWeekFormat	= new DecimalFormat();
		moCalWeekFormat.setGroupingUsed(false);
		moCalWeekFormat.setMaximumFractionDigits(0);
		moCalWeekFormat.setMinimumIntegerDigits(2);
	}

	@Override
	public void setProperties(Map<String, Object> poProper) {
		moProper = poProper;
		
		LOG.debug(JPOMessages.getString("POResourceplanDataSource.reportprop_ueberg_anzahl") + moProper.size() + JPOMessages.getString("POResourceplanDataSource.beginne_erstellen_report"));
		
		// Builds all report rows at once, so the map must hold Integer values under "week" and
		// "year" before this call.
		createData();
	}
	
	private void createData() {

		// These defaults stay only when a cast below throws, for example on a non-Integer value
		// under the key; each assignment that succeeds replaces its default.
		Integer liWeek	= 1; //aktualisieren
		Integer liYear	= 2008; //aktualisieren
		
		try {
			
			liWeek		= (Integer) moProper.get("week");
			liYear		= (Integer) moProper.get("year");
			
			LOG.debug(JPOMessages.getString("POResourceplanDataSource.user_param_map_var_uebern"));
			
		} catch (Exception e) {
			LOG.error(JPOMessages.getString("POResourceplanDataSource.fehler_einlesen_param") + e);
		}
		
		
		// Builds local midnight of the Monday of the requested week, with week numbering taken
		// from GregorianCalendar's default-locale week rules; zeroing the time fields lets these
		// dates match the midnight day keys compared later.
		GregorianCalendar loCalendar	= new GregorianCalendar();
		loCalendar.set(Calendar.MILLISECOND, 0);
		loCalendar.set(Calendar.SECOND, 0);
		loCalendar.set(Calendar.MINUTE, 0);
		loCalendar.set(Calendar.HOUR_OF_DAY, 0);
		loCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		loCalendar.set(Calendar.WEEK_OF_YEAR, liWeek);
		loCalendar.set(Calendar.YEAR, liYear);
		
		List<Date> loDaysFirstWeek		= new ArrayList<Date>(7);
		List<Date> loDaysSecondWeek		= new ArrayList<Date>(7);
		
		moDayNoMap = new HashMap<Long, Integer>();
		
		// Walks 13 consecutive days from that Monday. Indexes 0 to 5 are Monday to Saturday of the
		// first week, and index 6 is Sunday, which is skipped. Indexes 7 to 12 are Monday to
		// Saturday of the next week, mapped back to 0 to 5. For week 10, the Wednesday of week 11
		// is index 9 and is stored with day number 2.
		for (int index=0;index<13;index++) {
			if (index < 6) {
				loDaysFirstWeek.add(loCalendar.getTime());
				moDayNoMap.put(loCalendar.getTimeInMillis(), index);
			} else if (index > 6) {
				loDaysSecondWeek.add(loCalendar.getTime());
				moDayNoMap.put(loCalendar.getTimeInMillis(), (index - 7));
			}
			loCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		LOG.debug(JPOMessages.getString("POResourceplanDataSource.Datumsarrays_erstellt") + JPOMessages.getString("POResourceplanDataSource.Woche_eins_von") + loDaysFirstWeek.get(0).toString() + JPOMessages.getString("POResourceplanDataSource.bis") + loDaysFirstWeek.get(loDaysFirstWeek.size() - 1).toString() + JPOMessages.getString("POResourceplanDataSource.Woche_zwei_von") + loDaysSecondWeek.get(0).toString() + JPOMessages.getString("POResourceplanDataSource.bis") + loDaysSecondWeek.get(loDaysSecondWeek.size() - 1).toString());
		
		//Liste aller projekte bekommen
		LOG.debug(JPOMessages.getString("POResourceplanDataSource.fragen_projektinfos"));
		
		// Stays null if the database call fails; then no project is loaded and neither week
		// produces rows.
		Vector<JPOProjectShortInfo> loProjectInfos	= null;
		try {
			JPODataInterface db	= JPOGetDBInterface.getDBInstance();
			
			//hole liste mit allen projekten
	        loProjectInfos = db.getProjectList(new PDProjectSearch(),0);
			
		} catch (Exception e) {
			JOCErrorHandler.displayException(e);
			LOG.error(JPOMessages.getString("POResourceplanDataSource.fehler_laden_proj_uebersichten") + e);
		}
		
		//das richtige projekt finden und geladen bekommen
		moProjects.clear();
		if ( null != loProjectInfos) {
			LOG.debug(JPOMessages.getString("POResourceplanDataSource.filter_proj_nach_bez_lade") + JPOMessages.getString("POResourceplanDataSource.entspr_proj"));
			// A failure to load one project is logged and skipped, so the remaining projects are
			// still loaded.
			for (JPOProjectShortInfo loProject : loProjectInfos) {
				String lstrTemp		= loProject.mVorgArt;
				if ( null != lstrTemp && lstrTemp.equals("Projektbezeichnung")) {
					try {
						moProjects.add(JPOInterface.getInstance().getProject(new PDProcessTypeID(loProject.getID(), 2)));
					} catch (Exception e) {
						JOCErrorHandler.displayException(e);
						LOG.error(JPOMessages.getString("POResourceplanDataSource.fehler_laden_proj") + e);
					}
				}
			}
		}
		
		//ermittle alle taetigkeiten mit ubertragener ressource in der woche
		if ( loDaysFirstWeek.size() > 0) {
			LOG.debug(JPOMessages.getString("POResourceplanDataSource.erstelle_daten_erste_woche"));
			createWeekData(loDaysFirstWeek);
		}
		
		if ( loDaysSecondWeek.size() > 0) {
			LOG.debug(JPOMessages.getString("POResourceplanDataSource.erstelle_daten_zweite_woche"));
			createWeekData(loDaysSecondWeek);
		}
		
	}

	/**
	 * Turns one week of Monday-to-Saturday dates into rows. Only projects whose run touches one of
	 * those days are searched, starting from their top-level processes, and every row gets the
	 * week number of the week's Monday.
	 */
	private void createWeekData(List<Date> poWeek) {

		Calendar loCalendar		= new GregorianCalendar();
		loCalendar.setTime(poWeek.get(0));
		
		String lstrWeek;
		synchronized (moCalWeekFormat) {
			lstrWeek			= moCalWeekFormat.format(loCalendar.get(Calendar.WEEK_OF_YEAR));
		}
		
		for (JPOGanttProject loProject : moProjects) {
			
			//nur wenn projekt i.d. woche laeuft gehen wir dieses durch
			if ( isInWeek(new Date(loProject.getStartDateS()), new Date(loProject.getEndDateS()), poWeek)) {
				Collection<JPOGanttProcess> loChilds		= loProject.getChilds();
				if ( null == loChilds) {
					loChilds = new Vector<JPOGanttProcess>();
				}
				for (JPOGanttProcess loSingleProcess : loChilds) {
					searchForFirstKeyWord(loSingleProcess, loProject.getShortName(), lstrWeek, poWeek);
				}
			}
		}
		
	}
	
	/**
	 * Walks down the tree until it meets a key element. A Position passes its children to
	 * searchForSecondKeyWord with its own short name as the position. A Tätigkeit is reported
	 * directly with no position. Any other element just passes the search on to its children.
	 * Nothing below a Tätigkeit is searched for keywords; searchForRessources reads its subtree
	 * instead.
	 */
	private void searchForFirstKeyWord(JPOGanttProcess poParentProcess, String pstrProjectName, String pstrWeekNo, List<Date> poWeek) {
		
		if ( null != poParentProcess ) {
			int liProcCode 			= isKeyElement(poParentProcess);
			if ( liProcCode > 0) {
				if ( liProcCode == 1) {
					//es ist ein 'position'-element, dann gleich noch ein level weiter schauen
					List<JPOGanttProcess> loChilds		= poParentProcess.getChilds();
					if ( null == loChilds) {
						loChilds = new Vector<JPOGanttProcess>();
					}
					for (JPOGanttProcess loChild : loChilds) {
						searchForSecondKeyWord(loChild, pstrProjectName, poParentProcess.getShortName(), pstrWeekNo, poWeek);
					}
				} else {
					//arbeitspaket
					searchForRessources(poParentProcess, pstrProjectName, UNASSIGNED, poParentProcess.getShortName(), pstrWeekNo, poWeek);
				}
			} else {
				Collection<JPOGanttProcess> loChilds		= poParentProcess.getChilds();
				if ( null == loChilds) {
					loChilds = new Vector<JPOGanttProcess>();
				}
				for (JPOGanttProcess loSingleChild : loChilds) {
					searchForFirstKeyWord(loSingleChild, pstrProjectName, pstrWeekNo, poWeek);
				}
			}
		}
	}
	
	/**
	 * Same walk below a Position, except that the position name stays that of the outermost
	 * Position: a nested Position does not replace it, and every Tätigkeit found below is reported
	 * under that name.
	 */
	private void searchForSecondKeyWord(JPOGanttProcess poParentProcess, String pstrProjectName, String pstrPositionName, String pstrWeekNo, List<Date> poWeek) {
		
		if ( null != poParentProcess ) {
			int liProcCode 			= isKeyElement(poParentProcess);
			if ( liProcCode > 0) {
				if ( liProcCode == 1) {
					//es ist ein 'position'-element, dann gleich noch ein level weiter schauen
					Collection<JPOGanttProcess> loChilds		= poParentProcess.getChilds();
					if ( null == loChilds) {
						loChilds = new Vector<JPOGanttProcess>();
					}
					for (JPOGanttProcess loSingleChild : loChilds) {
						searchForSecondKeyWord(loSingleChild, pstrProjectName, pstrPositionName, pstrWeekNo, poWeek);
					}
				} else {
					//arbeitspaket
					searchForRessources(poParentProcess, pstrProjectName, pstrPositionName, poParentProcess.getShortName(), pstrWeekNo, poWeek);
				}
			} else {
				Collection<JPOGanttProcess> loChilds		= poParentProcess.getChilds();
				if ( null == loChilds) {
					loChilds = new Vector<JPOGanttProcess>();
				}
				for (JPOGanttProcess loSingleChild : loChilds) {
					searchForSecondKeyWord(loSingleChild, pstrProjectName, pstrPositionName, pstrWeekNo, poWeek);
				}
			}
		}
	}
	
	//sammle alle ressourcen an einem taetigkeitselement
	private void searchForRessources(JPOGanttProcess poParentProcess, String pstrProjectName, String pstrPositionName, String pstrTaskName, String pstrWeekNo, List<Date> poWeek) {
		
		// Gathers the task itself and every descendant whose run touches the week.
		List<JPOGanttProcess> loTasks		= new Vector<JPOGanttProcess>();
		collectAllSubtasks(loTasks, poParentProcess, poWeek);
		
		if ( loTasks.size() > 0 ) {
			
			Map<Long, List<Long>> loDaysMap = new HashMap<Long, List<Long>>();
			// Every day of the week starts with an empty ID list, so collectAllKeyResources can
			// fetch any day key without a null check.
			createEmptyDaysMap(loDaysMap, poWeek);
			
			collectAllKeyResources(loDaysMap, loTasks, poWeek);
			
			boolean lbContainsRes	= checkForContent(loDaysMap);
			
			// Once any day has a resource, one row is made for every day of the week, including
			// days without one, whose Resource column is then empty. Rows follow the HashMap's key
			// order, which need not be calendar order.
			if ( lbContainsRes ) {
				for (long loDay : loDaysMap.keySet() ) {
					
					OCIterationObject loField	= new OCIterationObject();
					
					loField.moDay						= new Date(loDay);
					loField.mstrPosition				= pstrPositionName;
					loField.mstrProject					= pstrProjectName;
					loField.mstrRessource				= createResString(loDaysMap.get(loDay));
					loField.mstrTask					= pstrTaskName;
					loField.mstrWeekNo					= pstrWeekNo;
					moStac.add(loField);
				}
			}
		}
	}

	/**
	 * Returns true on the first non-empty day list; a null or all-empty map gives false.
	 */
	private boolean checkForContent(Map<Long, List<Long>> poDaysMap) {
		
		if ( null != poDaysMap ) {
			for (long llDay : poDaysMap.keySet()) {
				if ( poDaysMap.get(llDay).size() > 0) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Joins resource short names with line breaks in list order. An empty or null name adds
	 * nothing, and the endsWith check keeps it from leaving a blank line: names "A", "" and "B"
	 * give "A\nB", while "A" then "" gives "A\n".
	 */
	private String createResString(List<Long> poResIDList) {
		
		String lstrReturn	= "";
		
		if ( null != poResIDList && poResIDList.size() > 0) {
			for (Long llResID : poResIDList) {
				
				if ( lstrReturn.length() > 0 && !lstrReturn.endsWith("\n")) {
					lstrReturn += "\n";
				}
				
				String lstrResName		= moResources.get(llResID).getShortName();
				lstrReturn	+= null != lstrResName && lstrResName.length() > 0 ? lstrResName : "";
			}
		}
		
		return lstrReturn;
	}

	/**
	 * For every task, adds the ID of each Personal or Kfz resource to each week day the task
	 * covers on which that resource's capacity is above zero. A resource is swapped for the copy
	 * JPOInterface returns, when there is one, so type and capacity are read from the reloaded
	 * object. An ID appears at most once per day, even when several tasks share the resource.
	 */
	private void collectAllKeyResources(Map<Long, List<Long>> poDaysMap, List<JPOGanttProcess> poTasks, List<Date> poWeek) {
		
		JPOInterface loInter		= JPOInterface.getInstance();
		
		for (JPOGanttProcess loTask : poTasks) {
			
			Set<JPOInterfaceResource> loTaskRes	= loTask.getUsedResources(false);
			List<Long> loDayKeysOfTask			= new Vector<Long>();
			
			for (JPOInterfaceResource loRes : loTaskRes) {
			
				//ressource neu laden, falls vorhanden
				JPOInterfaceResource loReloadedRes = loInter.getResource(loRes.getID(), false);
				if ( null != loReloadedRes  ) {
					loRes = loReloadedRes;
				}
				
				// A task's days are computed once, and only if it has at least one resource; a
				// task with no day in the week keeps an empty list and adds nothing.
				if ( loDayKeysOfTask.size() <= 0) {
					fillKeyList(loDayKeysOfTask, poWeek, loTask);
				}
				
				if ( isKeyRessource(loRes) ) {
					
					if ( !moResources.containsKey(loRes.getID()) ) {
						moResources.put(loRes.getID(), loRes);
					}
					
					//ermittle belegungstage und setze fuer jeden die ressource ein
					for (Long llDay : loDayKeysOfTask) {
						
						//hier wird die ressource nur dann eingesetzt, wenn deren capacity groesser 0 ist.
						if ( loRes.getCapacity(new POUnitDay((llDay + TimeZone.getDefault().getOffset(llDay)) / 86400000L)) > 0 && !poDaysMap.get(llDay).contains(loRes.getID())) {
							poDaysMap.get(llDay).add(loRes.getID());
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the list only while it is empty and the task starts before it ends. It steps one day
	 * at a time from the task start, set back to midnight, while before setForwardToMidnight of
	 * the end, and keeps each day whose milliseconds exactly equal a week date. The exact match
	 * works because both sides are midnights.
	 */
	private void fillKeyList(List<Long> poDayKeysOfTask, List<Date> poWeek, JPOGanttProcess poTask) {
		
		if ( null != poTask && null != poDayKeysOfTask && poDayKeysOfTask.size() <= 0 && null != poWeek && poWeek.size() > 0 && poTask.getStartDateS() < poTask.getEndDateS() ) {
			List<Long> loMillisList					= new Vector<Long>();
			
			for (Date loDay : poWeek) {
				loMillisList.add(loDay.getTime());
			}
			
			Calendar loCalendar					= new GregorianCalendar();
			loCalendar.setTime(POWorkCalendar.setBackToMidnight(new Date(poTask.getStartDateS())));
			
			//alle tage der aufgabe durchlaufen, die in der woche liegen
	    	while ( loCalendar.getTime().before(POWorkCalendar.setForwardToMidnight( new Date(poTask.getEndDateS())))) {
	    		
	    		if ( loMillisList.contains(loCalendar.getTimeInMillis())  ) {
	    			poDayKeysOfTask.add(loCalendar.getTimeInMillis());
	    		}
	    		
	    		loCalendar.add(Calendar.DAY_OF_MONTH, 1);
	    	}
		}
	}
	
	private void createEmptyDaysMap(Map<Long, List<Long>> poDaysMap, List<Date> poWeek) {
		
		for (Date loDay : poWeek) {
			poDaysMap.put(loDay.getTime(), new Vector<Long>());
		}
	}
	
	/**
	 * Recurses through the whole subtree, so a child whose run touches the week is collected even
	 * when its parent's dates do not.
	 */
	private void collectAllSubtasks(List<JPOGanttProcess> poTasks, JPOGanttProcess poParentProcess, List<Date> poWeek) {
		
		if ( null != poParentProcess ) {
			
			if ( isInWeek(new Date(poParentProcess.getStartDateS()), new Date(poParentProcess.getEndDateS()), poWeek)) {
				poTasks.add(poParentProcess);
			}
			
			Collection<JPOGanttProcess> loChilds		= poParentProcess.getChilds();
			if ( null == loChilds) {
				loChilds = new Vector<JPOGanttProcess>();
			}
			
			for (JPOGanttProcess loChild : loChilds) {
				collectAllSubtasks(poTasks, loChild, poWeek);
			}
		}
	}
	
	/**
	 * Lists every day of the element, from its start's midnight until before setForwardToMidnight
	 * of its end, and returns true on the first one equal to a week date.
	 */
	private boolean isInWeek(Date poElementStart, Date poElementEnd, List<Date> poWeek) {
		
		if ( null != poElementStart && null != poElementEnd) {
			
			List<Date> loElmDays		= new Vector<Date>();
			Calendar loCalendar			= new GregorianCalendar();
			
			loCalendar.setTime(POWorkCalendar.setBackToMidnight(poElementStart));
			
			//alle tage des elements sammeln
	    	while ( loCalendar.getTime().before(POWorkCalendar.setForwardToMidnight( poElementEnd))) {
	    		loElmDays.add(loCalendar.getTime());
	    		loCalendar.add(Calendar.DAY_OF_MONTH, 1);
	    	}
			
			for (Date loElmDay : loElmDays) {
				for (Date loWeekDay : poWeek) {
					if ( loElmDay.getTime() == loWeekDay.getTime() ) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns 1 for "Position" and 2 for "Tätigkeit"; any other value or a missing task_type gives
	 * -1, which both search methods treat as an element to walk through.
	 */
	private int isKeyElement(JPOGanttProcess poElement) {
			
		String lstrValue	= poElement.getProperty("task_type");
		
		if ( null != lstrValue ) {
			if ( lstrValue.equals("Position") ) {
				//ist ein 'position'-schlüsselelement
				return 1;
			} else if ( lstrValue.equals("Tätigkeit") ) {
				//ist ein 'Taetigkeitschlüsselelement
				return 2;
			} else {
				//ist ein element was ignoriert werden kann
				return -1;
			}
		} else {
			//das element hat keine Typ property
			return -1;
		}
	}
	
	/**
	 * Only resources typed exactly "Personal" or "Kfz" are reported; the comparison is
	 * case-sensitive.
	 */
	private boolean isKeyRessource(JPOInterfaceResource poSingleRes) {
		
		String lstrValue	= poSingleRes.getResourceType();
		
		if ( null != lstrValue ) {
			if ( lstrValue.equals("Personal") || lstrValue.equals("Kfz") ) {
				//ist es ein personal oder kfz
				return true;
			} else {
				//ist etwas anderes wie personal oder kfz
				return false;
			}
		} else {
			//hat gar keinen typ
			return false;
		}
	}

	@Override
	public Object getFieldValue(JRField poJrField) throws JRException {

		// Prefixes the two-digit week, so week 5 is shown as "KW 05".
		if ( poJrField.getName().equals("CalWeek") ) {
			return "KW " + moCurrent.mstrWeekNo;
		}
		
		if ( poJrField.getName().equals("DayOfWeek") ) {
			// Returns the index followed directly by the day label, so a Wednesday gives "2" plus
			// the l_mittwoch text. moDay is always one of the dates createData put into
			// moDayNoMap, so the lookup finds it.
			int liDayNo			= moDayNoMap.get(moCurrent.moDay.getTime()).intValue();
			return String.valueOf(liDayNo) + mstrDay[liDayNo];
		}
		
		if ( poJrField.getName().equals("Project") ) {
			return moCurrent.mstrProject;
		}
		
		if ( poJrField.getName().equals("Position") ) {
			return moCurrent.mstrPosition;
		}
		
		if ( poJrField.getName().equals("Task") ) {
			return moCurrent.mstrTask;
		}
		
		if ( poJrField.getName().equals("Resource") ) {
			return moCurrent.mstrRessource;
		}
		
		// Any other field name yields null.
		return null;
	}

	@Override
	public boolean next() throws JRException {

		// The first call only creates the iterator and then recurses once to return the first row,
		// so an empty moStac ends the report at once.
		if ( null == moIter ) {
			
			moIter	= moStac.iterator();
			return next();
			
		} else {
			
			if ( moIter.hasNext()) {
				
				moCurrent	= moIter.next();
				
				// searchForRessources only adds new objects, so the iteration ends only when
				// moStac is exhausted.
				if ( null != moCurrent) {
					return true;
				}
			}
			
		}
		
		return false;
	}
	
	/**
	 * One report row: one day of a Tätigkeit with its project, position, task, week number and
	 * line-joined resource names; moDay is always set before the row is stored.
	 */
	private class OCIterationObject {
		
		protected String				mstrProject			= UNASSIGNED;
		protected String				mstrPosition		= UNASSIGNED;
		protected String				mstrTask			= UNASSIGNED;
		protected String				mstrRessource		= UNASSIGNED;
		protected String				mstrWeekNo			= UNASSIGNED;
		protected Date					moDay				= null;
	}

}
