/*
 * Builds the rows of a weekly resource report for a JasperReports data source. setProperties reads
 * the week and year and computes the seven midnights from Monday on. It then loads every
 * capacity-using project that touches that week and walks each project's process tree for
 * processes whose "task_type" marks them as "Vorgang" or "Teilvorgang". For each such node it
 * gathers all subprocesses running in the week and their "Personal" resources with per-day
 * capacity and load, then pushes one row per weekday onto moStac if any day holds a resource.
 * Jasper then pulls the rows through next() and getFieldValue(), which read moCurrent and the
 * shared moDayNoMap.
 */
package reporttemplates.datasource.weekreportgilch;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.common.rmi.dataObject.PDProjectSearch;
import de.eltevio.planout.common.util.POTimeUnit;
import de.eltevio.planout.common.util.POUnitDay;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;
import de.eltevio.server.calendarmanager.IPOCalendarManager;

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

/**
 * All data is built in setProperties, so the Jasper calls next() and getFieldValue() only read
 * rows that already exist.
 */
public class POWeekReportGilchDataSource implements POReportDataSource 
{	
	/* Konstanten -------------------------------------------------------------------------------------------------------------------------------*/
	private static final Logger LOG = LoggerFactory.getLogger(POWeekReportGilchDataSource.class);
	/**
	 * Formats the calendar week as a whole number of at least two digits without grouping, e.g.
	 * week 5 becomes "05" and week 23 stays "23".
	 */
	private static NumberFormat moCalWeekFormat;
	/**
	 * Localized weekday names indexed from Monday = 0 to Sunday = 6, matching the indices stored
	 * in moDayNoMap so getFieldValue can pick the name for a row's day.
	 */
	private static String[] mstrDay = {
			JPOMessages.getString("l_montag"),
			JPOMessages.getString("l_dienstag"),
			JPOMessages.getString("l_mittwoch"),
			JPOMessages.getString("l_donnerstag"),
			JPOMessages.getString("l_freitag"),
			JPOMessages.getString("l_samstag"),
			JPOMessages.getString("l_sonntag")};
	/**
	 * Placeholder for row columns that have no value, e.g. the task column when a "Vorgang" has no
	 * "Teilvorgang" below it; also the default of every OCIterationObject string.
	 */
	private static final String UNASSIGNED = " ";
			
	static
	{
		moCalWeekFormat = new DecimalFormat();
		moCalWeekFormat.setGroupingUsed(false);
		moCalWeekFormat.setMaximumFractionDigits(0);
		moCalWeekFormat.setMinimumIntegerDigits(2);
	}
	
	/* Eigenschaften des Reports ----------------------------------------------------------------------------------------------------------------*/
	private Map<String, Object> moProper;
	/**
	 * Maps each day's midnight in epoch milliseconds to its position in the week (0 for Monday up
	 * to 6); filled in createData and read in getFieldValue, so a row's moDay must be exactly one
	 * of these midnights.
	 */
	private Map<Long, Integer> moDayNoMap = null;
	/**
	 * Resources seen in collectAllKeyResources, keyed by ID, so createResString can turn the IDs
	 * stored in OCInfoObject back into short names.
	 */
	private Map<Long, JPOInterfaceResource> moResources = new HashMap<Long, JPOInterfaceResource>();
	/**
	 * Full projects that touch the requested week and use capacity; refilled by createData and
	 * walked by createWeekData.
	 */
	private List<JPOGanttProject> moProjects = new Vector<JPOGanttProject>();
	/**
	 * All report rows in creation order; appended by searchForRessources and consumed by next().
	 */
	private List<OCIterationObject> moStac = new Vector<OCIterationObject>();
	
	/* Iteration - Objekte ----------------------------------------------------------------------------------------------------------------------*/
	private Iterator<OCIterationObject> moIter = null;
	/**
	 * Row currently exposed to Jasper; set by next() and read by every getFieldValue call until
	 * the next advance.
	 */
	private OCIterationObject moCurrent = null;

	//------------------------------------------------------------------------------------------------------
	// Übernimmt die Properties und startet die Erstellung des Reports
	//------------------------------------------------------------------------------------------------------
	@Override
	public void setProperties (Map<String, Object> poProper)
	{
		// The map is kept so createData can read "week" and "year"; building happens right here,
		// so the rows exist before Jasper's first next() call.
		moProper = poProper;
		LOG.debug("Reportproperties übergeben. Anzahl: "+moProper.size()+" Beginne mit dem Erstellen des Reports.");
		createData();
	}
	
	//------------------------------------------------------------------------------------------------------
	// Diese Methode erstellt alle Grundanforderungen zur Erstellung des Berichtes
	//------------------------------------------------------------------------------------------------------
	private void createData ()
	{
		// Fallbacks kept when the corresponding read throws, e.g. a non-Integer value for "year"
		// makes its cast fail while an already read week stays.
		Integer liWeek = 1;
		Integer liYear = 2008;
		
		// Lade Parameter aus MAP
		try
		{
			liWeek = (Integer)moProper.get("week");
			liYear = (Integer)moProper.get("year");
			LOG.debug("User- Parameter aus Map in Variablen übernommen.");
		}
		catch (Exception e)
		{
			LOG.error("Fehler beim Einlesen der Parameter aus der Eingabe: " + e);
		}
		
		// Erstelle das Datumsarray (enthält alle relevanten Tage)
		GregorianCalendar loCalendar = new GregorianCalendar();
		// Clearing the time fields makes every generated day an exact local midnight, which
		// matters because isInWeek, fillKeyList and moDayNoMap compare days by exact millisecond
		// values.
		loCalendar.set(Calendar.MILLISECOND, 0);
		loCalendar.set(Calendar.SECOND, 0);
		loCalendar.set(Calendar.MINUTE, 0);
		loCalendar.set(Calendar.HOUR_OF_DAY, 0);
		// With DAY_OF_WEEK, WEEK_OF_YEAR and YEAR set, the calendar resolves to the Monday of that
		// week; week numbering follows the default locale's first-day-of-week and minimal-days
		// rules.
		loCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		loCalendar.set(Calendar.WEEK_OF_YEAR, liWeek);
		loCalendar.set(Calendar.YEAR, liYear);
		List<Date> loDays = new ArrayList<Date>(7);
		moDayNoMap = new HashMap<Long, Integer>();
		// Produces Monday to Sunday; the loop index becomes the value in moDayNoMap, e.g. the
		// Wednesday midnight maps to 2. Adding DAY_OF_MONTH rolls over month and year ends.
		for (int index = 0; index < 7; index++)
		{
			loDays.add(loCalendar.getTime());
			moDayNoMap.put(loCalendar.getTimeInMillis(), index);
			loCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		LOG.debug("Das Datumsarray erstellt: von: "+loDays.get(0).toString()+" bis: "+loDays.get(loDays.size()-1).toString());
		
		// Lade alle Projekt ID´s und die grundlegenden Informationen aus dem Backend
		LOG.debug("Frage alle Projektinfos ab.");
		Vector<JPOProjectShortInfo> loProjectInfos = null;
		try
		{
			// Any failure here leaves loProjectInfos null, and the report then has no projects and
			// no rows.
			JPODataInterface db = JPOGetDBInterface.getDBInstance();
			loProjectInfos = db.getProjectList(new PDProjectSearch(), 0);
		}
		catch (Exception e)
		{
			JOCErrorHandler.displayException(e);
			LOG.error("Fehler beim Laden der Projektübersichten aufgetreten: " + e);
		}
		// Emptied before refilling so a repeated call does not keep projects from an earlier
		// build.
		moProjects.clear();
		if(null != loProjectInfos)
		{
			for(JPOProjectShortInfo loProject : loProjectInfos)
			{
				// Filters on the short info's target dates first; only matching projects are
				// fetched in full.
				if(isInWeek(loProject.moStartTarget, loProject.moEndTarget, loDays))
				{
					try
					{
						JPOGanttProject loProjectFull = JPOInterface.getInstance().getProject(new PDProcessTypeID(loProject.getID(), 2));
						// Only projects whose getUseCapacity() is true are kept; a failure loading
						// one project is shown and logged, and the loop continues with the next.
						if(loProjectFull.getUseCapacity())
							moProjects.add(loProjectFull);
					}
					catch (Exception e)
					{
						JOCErrorHandler.displayException(e);
						LOG.error("Fehler beim Laden eines Projektes aufgetreten: " + e);
					}
				}
			}
		}		
		// The list always holds seven days here, so this branch always runs.
		if(loDays.size()>0)
		{
			LOG.debug("Erstelle die Daten");
			createWeekData(loDays);
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	// Erstelle für jedes Projekt die ihr Projekt repräsentierenden Daten
	//------------------------------------------------------------------------------------------------------
	private void createWeekData (List<Date> poWeek)
	{
		// Lade die Wochennummer 
		Calendar loCalendar = new GregorianCalendar();
		// The week label is read back from the resolved Monday, so it shows the week the calendar
		// actually settled on.
		loCalendar.setTime(poWeek.get(0));
		String lstrWeek;
		synchronized (moCalWeekFormat) {
			lstrWeek = moCalWeekFormat.format(loCalendar.get(Calendar.WEEK_OF_YEAR));
		}
		LOG.debug("Wochennummer: "+lstrWeek);
		
		// Startpunkt je Projekt
		for(JPOGanttProject loProject : moProjects)
		{						
			// Nur für Projekte, die in der Zielwoche laufen:
			if(isInWeek(new Date(loProject.getStartDateS()), new Date(loProject.getEndDateS()), poWeek))
			{
				LOG.debug("Durchsuche Projekt: "+loProject.getShortName());
										
				// 1. "Vorgänge" finden (unter ihnen auf jeden Fall GanttProcesse)
				Collection<JPOGanttProcess> loChilds = loProject.getChilds();
				// A project without children yields no rows; null is treated as an empty list.
				if (null == loChilds) loChilds = new Vector<JPOGanttProcess>();
				for(JPOGanttProcess loSingleProcess : loChilds)
				{
					// Rufe für jedes direkte Child die Rekursion auf
					searchForFirstKeyWord (loSingleProcess, loProject.getIDNo(), loProject.getShortName(), lstrWeek, poWeek);
				}
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	// Suche rekursiv nach dem ersten Suchwort ("Vorgang" oder direkt "Teilvorgang")
	//------------------------------------------------------------------------------------------------------
	private void searchForFirstKeyWord (JPOGanttProcess poParentProcess, String pstrProjectIDNo, String pstrProjectName, String pstrWeekNo, List<Date> poWeek)
	{
		if (null != poParentProcess) 
		{	
			// 1 means "Vorgang", 2 means "Teilvorgang", and -1 anything else or no "task_type"
			// property.
			int liProcCode = isKeyElement(poParentProcess);
			if(liProcCode > 0)
			{
				if(liProcCode == 1) //"Vorgang"
				{
					LOG.debug("\"Vorgang\" gefunden: " + poParentProcess.getShortName());
					
					// Durchsuche die Sub - Prozesse nach Teilvorgängen:
					int liSecWordCount = 0;
					// Every child subtree is searched for "Teilvorgang" nodes, each becoming its
					// own rows with this Vorgang as position in the form "sortNumber shortName",
					// e.g. sort number 3 and name "Montage" give "3 Montage".
					List<JPOGanttProcess> loChilds = poParentProcess.getChilds();
					if(null == loChilds) loChilds = new Vector<JPOGanttProcess>();
					for(JPOGanttProcess loChild : loChilds)
					{
						// Zähle die gefundenen Teilvorgänge unter dem aktuellen Prozess:
						liSecWordCount = liSecWordCount + searchForSecondKeyWord (loChild, 
																				  pstrProjectIDNo, 
																				  pstrProjectName, 
																				  String.valueOf(poParentProcess.getSortNumber())+" "+poParentProcess.getShortName(), 
																				  pstrWeekNo, 
																				  poWeek);
					}	
					
					/* Ist kein Teilvorgang in diesem gefunden worden, bedeutet dies, dass dieser Vorgang DER 
					 * Teilvorgang ist: */
					LOG.debug("Vorgang "+poParentProcess.getShortName()+" hat keine \"Teilvorgänge\"");
					// When no "Teilvorgang" was found below, the Vorgang itself is reported: its
					// name goes into the position column and the task column stays UNASSIGNED.
					if(liSecWordCount <= 0) searchForRessources (poParentProcess, 
																 pstrProjectIDNo,
																 pstrProjectName, 
																 String.valueOf(poParentProcess.getSortNumber())+" "+poParentProcess.getShortName(), 
																 UNASSIGNED,
																 pstrWeekNo, 
																 poWeek);
				}
				else //"Teilvorgang"
				{
					LOG.debug("\"Teilvorgang\" direkt gefunden: " + poParentProcess.getShortName());
					// A "Teilvorgang" reached without a Vorgang above it is reported with an empty
					// position and itself as task; its subtree is not searched further because
					// searchForRessources already covers it.
					searchForRessources (poParentProcess, 
						     			 pstrProjectIDNo,
										 pstrProjectName, 
										 UNASSIGNED,
										 String.valueOf(poParentProcess.getSortNumber())+" "+poParentProcess.getShortName(), 
										 pstrWeekNo, 
										 poWeek);
				}
			}
			else
			{
				// Durchsuche Sub - Prozesse nach weiteren keywörtern:
				Collection<JPOGanttProcess> loChilds = poParentProcess.getChilds();
				if(null == loChilds) loChilds = new Vector<JPOGanttProcess>();
				for(JPOGanttProcess loSingleChild : loChilds)
				{
					// Unmarked processes only act as containers: the search descends and passes
					// the same project data on.
					searchForFirstKeyWord (loSingleChild, pstrProjectIDNo, pstrProjectName, pstrWeekNo, poWeek);
				}
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	// Suche rekursiv nach dem zweiten Suchwort ("Teilvorgang"), liefert die Anzahl der Funde
	//------------------------------------------------------------------------------------------------------
	private int searchForSecondKeyWord (JPOGanttProcess poParentProcess, String pstrProjectIDNo, String pstrProjectName, String pstrPositionName, String pstrWeekNo, List<Date> poWeek)
	{
		// Count of "Teilvorgang" nodes in this subtree; the caller uses zero to decide whether the
		// Vorgang itself becomes the reported unit.
		int liSecWordCount = 0;
		if (null != poParentProcess)
		{	
			int liProcCode = isKeyElement(poParentProcess);
			if(liProcCode > 0)					
			{
				// A Vorgang nested under a Vorgang does not start its own group; its children are
				// searched and reported under the outer position name.
				if(liProcCode == 1) //"Vorgang"
				{
					LOG.debug("\"Vorgang\" "+poParentProcess.getShortName()+" unter \"Vorgang\" gefunden, dieser wird ignoriert!");
					
					// Durchsuche die darunterliegenden Prozesse weiter nach Teilvorgängen
					Collection<JPOGanttProcess> loChilds = poParentProcess.getChilds();
					if (null == loChilds) loChilds = new Vector<JPOGanttProcess>();
					for(JPOGanttProcess loSingleChild : loChilds)
					{
						liSecWordCount = liSecWordCount + searchForSecondKeyWord (loSingleChild, pstrProjectIDNo, pstrProjectName, pstrPositionName, pstrWeekNo, poWeek);
					}
				}
				else
				{
					// A Teilvorgang ends the descent: it is counted once, and its subtree is only
					// reached through collectAllSubtasks inside searchForRessources, so deeper
					// Teilvorgang nodes are neither counted nor reported separately.
					LOG.debug("\"Teilvorgang\" gefunden: " + poParentProcess.getShortName());
					
					// Zähle den "Teilvorgang"
					liSecWordCount++;
					
					// Starte Ressourcensuche
					searchForRessources (poParentProcess, 
						     			 pstrProjectIDNo,
									     pstrProjectName, 
									     pstrPositionName,
									     String.valueOf(poParentProcess.getSortNumber())+" "+poParentProcess.getShortName(), 
									     pstrWeekNo, 
									     poWeek);
				}
			}
			else
			{
				// Durchsuche Sub - Prozesse nach weiteren keywörtern:
				Collection<JPOGanttProcess> loChilds = poParentProcess.getChilds();
				if(null == loChilds) loChilds = new Vector<JPOGanttProcess>();
				for(JPOGanttProcess loSingleChild : loChilds)
				{
					// Unmarked nodes pass through and add up the counts from all their children.
					liSecWordCount = liSecWordCount + searchForSecondKeyWord (loSingleChild, pstrProjectIDNo, pstrProjectName, pstrPositionName, pstrWeekNo, poWeek);
				}
			}
		}
		return liSecWordCount;
	}
	
	//------------------------------------------------------------------------------------------------------
	// Sucht nach Ressourcen auf dem gegebenen Prozess
	//------------------------------------------------------------------------------------------------------
	private void searchForRessources (JPOGanttProcess poParentProcess, 
									   String pstrProjectIDNo,
										 String pstrProjectName, 
										 String pstrPositionName,
										 String pstrTaskName, 
									   String pstrWeekNo, 
									   List<Date> poWeek)
	{
		// Erstelle eine Liste aller Subprozesse (inkl. des Prozesses selbst), die in der Woche laufen
		List<JPOGanttProcess> loTasks = new Vector<JPOGanttProcess>();
		// Includes the process itself when it runs in the week, plus every descendant running in
		// the week regardless of its task_type.
		collectAllSubtasks (loTasks, poParentProcess, poWeek);
		LOG.debug("Vorgang "+poParentProcess.getShortName()+" hat "+loTasks.size()+" Untervorgänge im Zeitbereich.");
		
		// überprüfe die Unterprozesse auf Gültigkeit
		if(loTasks.size()>0)
		{
			// Erstelle für jeden Tag der übergebenen Woche eine leere Liste der Ressourceninfos
			Map<Long, List<OCInfoObject>> loDaysMap = new HashMap<Long, List<OCInfoObject>>();
			// All seven days get a key even if no task runs on them, so each day later yields a
			// row.
			createEmptyDaysMap (loDaysMap,poWeek);
			
			// Frage von allen Unterprozessen die Ressourcen ab und fasse diese zusammen
			collectAllKeyResources(loDaysMap,loTasks,poWeek);
			// Rows are only written when at least one day has a resource; otherwise this process
			// contributes nothing.
			boolean lbContainsRes = checkForContent (loDaysMap);
			
			if (lbContainsRes)
			{  
				try
				{
					// iteriere durch die Map und erzeuge entsprechende "Stac-Felder" 
					IPOCalendarManager loCalDel = JPOInterface.getInstance().getBeanAccess().getCalendarManager();
					// One row per weekday key, including days with no resources; row order follows
					// the HashMap's key iteration.
					for(long loDay : loDaysMap.keySet())
					{
						OCIterationObject loField = new OCIterationObject();
						// The day index passed to the system work calendar is the local midnight's
						// epoch millis plus the zone offset, divided by the milliseconds per day
						// (86400000).
						loField.mbDayIsBKT = loCalDel.getWorkCalendar(loCalDel.getSystemCalendar().getID()).isDateBKT((loDay + TimeZone.getDefault().getOffset(loDay))/86400000L);
						loField.moDay = new Date(loDay);
						loField.mstrPosition = pstrPositionName;
						loField.mstrProjectIDNo = pstrProjectIDNo;
						loField.mstrProject = pstrProjectName;
						// The resource string carries the BKT flag as its first character,
						// followed by the resource names.
						loField.mstrRessource = createResString(loDaysMap.get(loDay),loField.mbDayIsBKT); //enthält das Pre-Flag ob der Tag BKT ist.
						loField.mstrTask = pstrTaskName;
						loField.mstrWeekNo = pstrWeekNo;
						LOG.debug("Element auf den Stac: " +
								"Woche: "+loField.mstrWeekNo+
								"; ProjektID: "+loField.mstrProjectIDNo+
								"; Projektname: "+loField.mstrProject+
								"; Vorgang: "+loField.mstrPosition+
								"; Teilvorgang: "+loField.mstrTask+
								"; Tag: "+loField.moDay+
								"; isBKT: "+loField.mbDayIsBKT+
								"; Ressource(n): "+loField.mstrRessource);
						moStac.add(loField);
					}
				}
				catch(Exception e)
				{
					// A failure here stops the remaining days of this process but keeps rows
					// already added to moStac.
					LOG.error("unexpected error", e);
					JOCErrorHandler.displayException(e);
				}
			}
		}
	}
	//------------------------------------------------------------------------------------------------------
	// prüft, ob überhaupt Informationen enthalten sind
	//------------------------------------------------------------------------------------------------------
	private boolean checkForContent(Map<Long, List<OCInfoObject>> poDaysMap)
	{
		// A null map or all day lists empty gives false; the first non-empty day returns true.
		if(null != poDaysMap)
		{
			for(long lLDay : poDaysMap.keySet())
			{ 
				if(poDaysMap.get(lLDay).size()>0) return true;
			}
		}
		return false;
	}

	//------------------------------------------------------------------------------------------------------
	// Erzeugt einen String mit Ressourcenauflistung anhand von übergebenen Ressourcen-Ids
	//------------------------------------------------------------------------------------------------------
	private String createResString(List<OCInfoObject> poResIDList, boolean pbIsBKT)
	{
		// Example: R1 at 100 % and R2 at 50 % on a BKT day give "1R1\nR2 (50%)"; an empty list on
		// a non-BKT day gives just "0".
		String lstrReturn = "";
		
		if(null != poResIDList && poResIDList.size()>0)
		{
			for(OCInfoObject loResInfo : poResIDList)
			{
				// Zeilenumbruch erzeugen
				if(lstrReturn.length()>0 && !lstrReturn.endsWith("\n")) lstrReturn = lstrReturn + "\n";
				
				// Ressourcenname
				String lstrResName = moResources.get(loResInfo.mlResID).getShortName();
				
				// Auslastung
				if(loResInfo.miResLoad != 100) lstrResName = lstrResName + " ("+loResInfo.miResLoad+"%)";
				
				// Name anhängen
				lstrReturn = lstrReturn + ((null != lstrResName && lstrResName.length()>0)?lstrResName:"");
			}
		}
		
		// Prepend Boolean Kennzeichnung (BKT)
		if(pbIsBKT) lstrReturn = "1" + lstrReturn;
		else lstrReturn = "0" + lstrReturn;
		return lstrReturn;
	}
	
	//------------------------------------------------------------------------------------------------------
	// durchläuft die Tasks und speichert alle gefundenen relevanten Ressourcen auf eine der jeweiligen
	//  Wochentagskeys.
	//------------------------------------------------------------------------------------------------------
	private void collectAllKeyResources (Map<Long, List<OCInfoObject>> poDaysMap, List<JPOGanttProcess> poTasks, List<Date> poWeek)
	{
		// Durchsuche alle Tasks
		for(JPOGanttProcess loTask : poTasks)
		{
			// Lade alle Ressourcen auf dem Task
			Set<JPOInterfaceResource> loTaskRes = loTask.getUsedResources(false);
			// The task's day keys are computed for its first resource and reused for its other
			// resources.
			List<Long> loDayKeysOfTask = new Vector<Long>();
			// Filtere die relevanten
			for(JPOInterfaceResource loRes : loTaskRes)
			{
				try
				{
					// The resource is reloaded by ID through the resource delegate, and a null
					// result keeps the task's own object; any exception drops only this resource,
					// with a warning.
					JPOInterfaceResource loResB = JPOInterface.getInstance().getBeanAccess().getResourceDelegate().getResource(loRes.getID());
					if(null != loResB) loRes = loResB;
					if(loDayKeysOfTask.size()<=0) //erzeuge KeyList nur 1 mal pro Task.
					{
						fillKeyList (loDayKeysOfTask, poWeek, loTask);
					}
					// Only resources of type "Personal" are counted.
					if(isKeyRessource(loRes))
					{
						// füge Ressourcen der Liste an geeignetem Endpunkt an
						if(!moResources.containsKey(loRes.getID()))
						{
							LOG.debug("Ressource aufgenommen: "+loRes.getShortName());
							moResources.put(loRes.getID(),loRes);
						}
						
						for(Long llDay : loDayKeysOfTask)
						{
							try
							{
								// Erzeuge ein UnitDay
								POTimeUnit loDayUnit = new POUnitDay((llDay + TimeZone.getDefault().getOffset(llDay))/86400000L);
								
								// Und prüfe, ob Ressource Kapazität an geeignetem Endpunkt hat
								long llResCap = loRes.getCapacity(loDayUnit);
								// Days without capacity for this resource are skipped, which also
								// keeps the load division below from dividing by zero.
								if(llResCap>0)
								{
									// Addiere die Ressource an den "List- Endpunkt", 
									// sofern sie nicht wegen eines anderen Tasks schonmal drin steht!
									boolean lbContained = false;
									// A resource appears at most once per day; when several tasks
									// use it on the same day, the load from the first task
									// processed wins.
									for(OCInfoObject loInfo : poDaysMap.get(llDay))
									{
										if(loInfo.mlResID == loRes.getID()) lbContained = true;
									}
									if(!lbContained)
									{
										// Ermittle die Auslastung in Prozent
										long llResBur = loRes.getBurdon(loDayUnit); 
										// Load is burden as a rounded percentage of capacity, e.g.
										// burden 3 and capacity 4 give 3 * 100 / 4 = 75.
										int liResLoad = (int) Math.round( ((float)llResBur) * 100.0 / ((float)llResCap) );
										LOG.debug("Ressource zu Tag ("+new Date(llDay)+") hinzu: "+loRes.getShortName()+"  Kap: "+llResCap+" Bur: "+llResBur+" =Bel: "+liResLoad+"%");
										poDaysMap.get(llDay).add(new OCInfoObject(loRes.getID(), liResLoad));
									}
								}
							}
							catch (POException e)
							{
								// A failing day is logged and skipped; the other days for this
								// resource continue.
								LOG.error("unexpected error", e);
								JOCErrorHandler.displayException(e);
							}			
						}
					}
				}
				catch (Exception ex)
				{
					LOG.warn("Der Report \"Wochenreport\" konnte eine Ressource nicht aus dem Backend nachladen: " + ex);
				}
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	// Füllt die Liste mit den Keys der Wochentage, an denen der Task läuft
	//------------------------------------------------------------------------------------------------------
	private void fillKeyList (List<Long> poDayKeysOfTask, List<Date> poWeek, JPOGanttProcess poTask)
	{
		// Prüfe alle Parameter
		if(null != poTask && null!= poDayKeysOfTask && poDayKeysOfTask.size()<=0 && null !=poWeek && poWeek.size()>0 && poTask.getStartDateS()<poTask.getEndDateS())
		{
			// Erzeuge key-Liste (mit TickCount) und prüfe dagegen bei Suchdurchgängen nach Ressourcen.
			List<Long> loMillisList = new Vector<Long>();
			// Week days as millis for exact lookup against the task's day midnights.
			for(Date loDay : poWeek)
				loMillisList.add(loDay.getTime());
			
			// Erzeuge die Tag-Keys für diesen Task: nur die Tage der Woche, an denen dieser Task läuft.
			Calendar loCalendar = new GregorianCalendar();
			// Walks midnight by midnight from the start day while before the end moved to
			// midnight, keeping each step that equals a week day; a task from the Sunday noon
			// before the week to Tuesday noon yields the Monday and Tuesday keys.
			loCalendar.setTime(POWorkCalendar.setBackToMidnight(new Date(poTask.getStartDateS())));
			while(loCalendar.getTime().before(POWorkCalendar.setForwardToMidnight(new Date(poTask.getEndDateS()))))
			{
				if(loMillisList.contains(loCalendar.getTimeInMillis()))
				{
					poDayKeysOfTask.add(loCalendar.getTimeInMillis());
				}
				loCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}
			
	//------------------------------------------------------------------------------------------------------
	// Erzeugt eine leere Map für die Speicherung der WochenTagkey´s + Inhalte (Liste)
	//------------------------------------------------------------------------------------------------------
	private void createEmptyDaysMap (Map<Long, List<OCInfoObject>> poDaysMap, List<Date> poWeek)
	{
		// Erstelle für jeden Wochentag der Liste (eine Woche) entsprechende Inhalte
		for(Date loDay : poWeek)
		{	
			// Millisekunden des Tages werden als Key verwendet.
			poDaysMap.put(loDay.getTime(), new Vector<OCInfoObject>());
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	// Befüllt die Task-Liste mit allen relevanten untergeordneten Tasks
	//------------------------------------------------------------------------------------------------------
	private void collectAllSubtasks (List<JPOGanttProcess> poTasks, JPOGanttProcess poParentProcess, List<Date> poWeek)
	{
		if(null != poParentProcess)
		{			
			// füge Task der gesamtliste hinzu wenn relevant:
			if(isInWeek(new Date(poParentProcess.getStartDateS()), new Date(poParentProcess.getEndDateS()), poWeek)) poTasks.add(poParentProcess);
			
			// Wird rekursiv für alle Childs aufgerufen:
			Collection<JPOGanttProcess> loChilds = poParentProcess.getChilds();
			if(null == loChilds) loChilds = new Vector<JPOGanttProcess>();
			for(JPOGanttProcess loChild : loChilds)
			{
				collectAllSubtasks (poTasks, loChild, poWeek);
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	// prüft für ein Datumselement und seinen Start- bzw. Endpunk, ob über dieses Element noch weitere 
	// Entscheidungen zu treffen sind oder ob dieses komplett außerhalb der vom User gesetzten Grenzen ist
	//------------------------------------------------------------------------------------------------------
	private boolean isInWeek (Date poElementStart, Date poElementEnd, List<Date> poWeek)
	{
		// A null start or end counts as not in the week.
		if(null != poElementStart && null != poElementEnd)
		{
			// Erstelle aus dem Start und dem Endpunkt des Datumelements Tagesliste für das Element.
			List<Date> loElmDays = new Vector<Date>();
			Calendar loCalendar = new GregorianCalendar();
			// Lists each midnight from the start day's midnight while before the end moved forward
			// to midnight.
			loCalendar.setTime(POWorkCalendar.setBackToMidnight(poElementStart));
			while(loCalendar.getTime().before(POWorkCalendar.setForwardToMidnight(poElementEnd)))
			{
				loElmDays.add(loCalendar.getTime());
				loCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			// Aktuell wird nach folgendem, simplem Schema entschieden:
			// Wenn irgend ein Tag des Elementes mit einem Tag der Woche übereinstimmt wird es als relevant erachtet.
			for(Date loElmDay : loElmDays)
				for(Date loWeekDay : poWeek)
					if(loElmDay.getTime() == loWeekDay.getTime())
						return true;
		}
		return false;
	}
	
	//------------------------------------------------------------------------------------------------------
	// Prüft ein Element auf Artzugehörigkeit zu den Schlüsselwörtern
	//------------------------------------------------------------------------------------------------------
	private int isKeyElement (JPOGanttProcess poElement)
	{
		// Classification is read only from the "task_type" property; an unknown or missing value
		// gives -1 and makes the callers keep descending.
		String lstrValue = poElement.getProperty("task_type");
		if(null != lstrValue)
		{
			if(lstrValue.equals("Vorgang")) return 1;
			else if(lstrValue.equals("Teilvorgang")) return 2;
			else return -1;
		}
		return -1;
	}
	
	//------------------------------------------------------------------------------------------------------
	// Prüft eine Ressource auf Artzugehörigkeit zu den Schlüsselwörtern
	//------------------------------------------------------------------------------------------------------
	private boolean isKeyRessource (JPOInterfaceResource poSingleRes)
	{
		// Exact, case-sensitive match; a null type counts as not relevant.
		String lstrValue = poSingleRes.getResourceType();
		if(null != lstrValue)
		{
			if(lstrValue.equals("Personal")) return true;
		}
		return false;
	}
	
	//------------------------------------------------------------------------------------------------------
	// Gib das aktuelle Feld in die Jasper Engine zurück
	//------------------------------------------------------------------------------------------------------
	public Object getFieldValue (JRField poJrField) throws JRException 
	{
		// Field names must match those declared in the report; any other name yields null.
		if(poJrField.getName().equals("CalWeek"))
		{
			LOG.debug("CalWeek: KW "+moCurrent.mstrWeekNo);
			return "KW "+moCurrent.mstrWeekNo;
		}
		else if(poJrField.getName().equals("DateOfDay"))
		{
			LOG.debug("DateOfDay: "+moCurrent.moDay);
			return moCurrent.moDay;
		}
		else if(poJrField.getName().equals("DayOfWeek"))
		{
			// Example: a Wednesday that is not BKT gives "2" + "0" + mstrDay[2]; the first
			// character is the day index, the second the BKT flag.
			int liDayNo = moDayNoMap.get(moCurrent.moDay.getTime());
			LOG.debug("DayOfWeek: "+String.valueOf(liDayNo)+((moCurrent.mbDayIsBKT)?"1":"0")+mstrDay[liDayNo]);
			return String.valueOf(liDayNo)+((moCurrent.mbDayIsBKT)?"1":"0")+mstrDay[liDayNo];
		}
		else if(poJrField.getName().equals("ProjectIDNo"))
		{
			LOG.debug("ProjectIDNo: "+moCurrent.mstrProjectIDNo);
			return moCurrent.mstrProjectIDNo;
		}
		else if(poJrField.getName().equals("Project"))
		{
			LOG.debug("Project: "+moCurrent.mstrProject);
			return moCurrent.mstrProject;
		}
		else if(poJrField.getName().equals("Position"))
		{
			LOG.debug("Position: "+moCurrent.mstrPosition);
			return moCurrent.mstrPosition;
		}
		else if(poJrField.getName().equals("Task"))
		{
			LOG.debug("Task: "+moCurrent.mstrTask);
			return moCurrent.mstrTask;
		}
		else if(poJrField.getName().equals("Resource"))
		{
			LOG.debug("Resource: "+moCurrent.mstrRessource);
			return moCurrent.mstrRessource;
		}
		return null;
	}
	
	//------------------------------------------------------------------------------------------------------
	// iteriere durch den erzeugten Stac
	//------------------------------------------------------------------------------------------------------
	public boolean next() throws JRException 
	{
		// The iterator is created on the first call, which then recurses once to return the first
		// row; later calls only advance it.
		if(null == moIter)
		{
			moIter = moStac.iterator();
			LOG.debug("erste Datenzeile angefordert, Feldlänge: "+moStac.size());
			return next();
		}
		else
		{
			LOG.debug("Datenzeile angefordert");
			if(moIter.hasNext())
			{
				moCurrent = moIter.next();
				if(null != moCurrent)
				{
					LOG.debug("nächste Datenzeile gesetzt");
					return true;
				}
			}
		}
		// Returned when the rows are exhausted or the next row is null.
		return false;
	}
	
	/* Iterationssobjekt für eine Zeile der Tabelle ---------------------------------------------------------------------------------------------*/
	private class OCIterationObject
	{
		/**
		 * All text columns start as UNASSIGNED, so a column never set is a single space rather
		 * than null.
		 */
		protected String mstrProject = UNASSIGNED;
		protected String mstrProjectIDNo = UNASSIGNED;
		protected String mstrPosition = UNASSIGNED;
		protected String mstrTask = UNASSIGNED;
		protected String mstrRessource = UNASSIGNED;
		protected String mstrWeekNo = UNASSIGNED;
		/**
		 * Midnight of the row's day; must be a key of moDayNoMap for the DayOfWeek field.
		 */
		protected Date moDay = null;
		protected boolean mbDayIsBKT = false;
	}
	
	/* Informationstransferobjekt ---------------------------------------------------------------------------------------------------------------*/
	private class OCInfoObject
	{
		/* Daten eines Infoobjektes (hält zu einer Ressourcennummer die Info ihrer Auslastung) */
		protected long mlResID = 0;
		/**
		 * Load percentage as computed in collectAllKeyResources; 100 is shown without a
		 * percentage.
		 */
		protected int miResLoad = 0;
		
		/* Konstruktor */
		protected OCInfoObject(long plResID, int piResLoad)
		{
			mlResID = plResID;
			miResLoad = piResLoad;
		}
	}
}
