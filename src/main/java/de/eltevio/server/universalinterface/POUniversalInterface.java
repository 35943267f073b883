/*
 * Builds XML documents under a PLANOUT root from users, groups, companies, resources, calendars,
 * projects and views, and reads such documents back into the server's managers. Each export looks
 * up the requested IDs in the order given and stops with ERRNO_UNKNOWN_OBJECT at the first unknown
 * one. Elements are appended through the add helpers, which skip null values and format dates. An
 * import runs its steps in a fixed order: companies, calendars, users, groups, resources, then
 * projects. One map from "TYPE:INTERNAL_ID" to saved IDs is passed through all the steps, so later
 * objects can point at objects created earlier in the same document. Switches for the export come
 * from POUniversalInterfaceConfig.
 */
package de.eltevio.server.universalinterface;

import static de.eltevio.server.universalinterface.POUniversalInterfaceConstants.*;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POCommonDataProbs;
import de.eltevio.planout.common.dataObject.POGroup2;
import de.eltevio.planout.common.dataObject.POGroupUserRelation2;
import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.dataObject.POUser2;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.po2.dataObject.PO2InterfaceProcess;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Relation2;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2ResourceRole;
import de.eltevio.planout.po2.dataObject.PO2ResourceRoleRelation;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.planout.po2.dataObject.PO2TaskResource;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.resourcemanager.IPOResourceManager;
import de.eltevio.server.resourcemanager.IPOResourceManagerLegacy;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Die Universalschnittstelle des Servers. Ein Objekt ist ein Element mit Unterelementen je Feld;
 * mit COMMON_EXPORT_INTERNAL_IDS trägt es seine ID als INTERNAL_ID. Verweise nennen den Schlüssel
 * des Ziels (Ressourcen und Unternehmen SHORT_NAME, Benutzer LOGIN_NAME, Vorgänge ihre
 * Strukturnummer ID_NUMBER im Projekt); ein Verweis mit IS_INTERNAL_ID="true" nennt die interne
 * ID (Kalender haben nur diese). Beim Einlesen wird ein Objekt mit bekannter INTERNAL_ID bzw. mit
 * vorhandenem Schlüssel geändert, sonst neu angelegt; interne IDs aus demselben Dokument zeigen
 * auf die dabei neu angelegten Objekte.
 */
@Service
public class POUniversalInterface extends POBaseService implements IPOUniversalInterface {

    private static final Logger LOG = LoggerFactory.getLogger(POUniversalInterface.class);

    /**
     * These element names are not provided by the statically imported constants, so they are
     * defined here.
     */
    private static final String KEY_CALENDARS = "CALENDARS"; //$NON-NLS-1$
    private static final String KEY_CB_DEFS = "CB_DEFS"; //$NON-NLS-1$
    private static final String KEY_VIEWS = "VIEWS"; //$NON-NLS-1$
    private static final String KEY_VIEW = "VIEW"; //$NON-NLS-1$

    /**
     * These are property keys read through POUniversalInterfaceConfig.getProperty; each one
     * switches part of the export on or off.
     */
    private static final String EXPORT_INTERNAL_IDS = "COMMON_EXPORT_INTERNAL_IDS"; //$NON-NLS-1$
    private static final String EXPORT_RES_CALENDAR = "RES_EXPORT_CALENDAR"; //$NON-NLS-1$
    private static final String EXPORT_RES_COMPANY = "RES_EXPORT_COMPANY"; //$NON-NLS-1$
    private static final String EXPORT_TASK_RESPONSIBLE = "TASK_EXPORT_RESPONSIBLE"; //$NON-NLS-1$

    /** Fehlernummer für unbekannte Objekte und Verweise. */
    public static final long ERRNO_UNKNOWN_OBJECT = 1100;

    /** Benutzer, unter dem Ressourcen und Unternehmen gespeichert werden. */
    private static final String IMPORT_USER = "SYSTEM"; //$NON-NLS-1$

    /**
     * The managers are injected as lazy proxies, so each target bean is looked up only on its
     * first call.
     */
    @Autowired
    @Lazy
    private IPOUsermanager moUsers;

    @Autowired
    @Lazy
    private IPOResourceManagerLegacy moResources;

    @Autowired
    @Lazy
    private IPOResourceManager moResourceManager;

    @Autowired
    @Lazy
    private IPOCalendarManager moCalendars;

    @Autowired
    @Lazy
    private IPOProjectManager moProjects;

    @Autowired
    private IPOUniversalInterfaceDAO moDAO;

    // ------------------------------------------------------------------ Export

    @Override
    public Document exportUsers(List<Long> poUserIDs) throws Exception {
        // A fresh document is built for each call. An unknown ID throws, and the partly built
        // document is discarded. A duplicate ID produces a duplicate USER element.
        Document loDoc = newDocument();
        Element loUsers = add(loDoc.getDocumentElement(), KEY_USERS);
        for (Long loID : poUserIDs) {
            POSingleUser2 loUser = moUsers.findSingleUser(loID);
            if (null == loUser) {
                throw unknown(KEY_USER, loID);
            }
            Element loElm = addUser(loUsers, KEY_USER, loUser);
            add(loElm, KEY_EMAIL, loUser.getEmailTo());
            add(loElm, KEY_ACTIVE, loUser.getActiv());
            add(loElm, KEY_ADMIN, loUser.getAdmin());
            // FREE_FIELDS appears only when at least one of the five free fields is set.
            addFreeFields(loElm, loUser.getCommonDataProps());
        }
        return loDoc;
    }

    @Override
    public Document exportUserGroups(List<Long> poGroupIDs) throws Exception {
        Document loDoc = newDocument();
        Element loGroups = add(loDoc.getDocumentElement(), KEY_GROUPS);
        // All groups are loaded once and then looked up per requested ID.
        Map<Long, POGroup2> loAll = moUsers.getAllGroupsMap();
        for (Long loID : poGroupIDs) {
            POGroup2 loGroup = loAll.get(loID);
            if (null == loGroup) {
                throw unknown(KEY_GROUP, loID);
            }
            // Members are written by login name only, which is how importGroups resolves them when
            // the document is read back.
            Element loMembers = add(addUser(loGroups, KEY_GROUP, loGroup), KEY_USERS);
            for (POGroupUserRelation2 loRel : loGroup.getUsers()) {
                add(loMembers, KEY_USER, loRel.getSingleUser().getLoginName());
            }
        }
        return loDoc;
    }

    /**
     * Users and groups share these fields. INTERNAL_ID is written only when the config flag for
     * internal IDs is on.
     */
    private static Element addUser(Element poParent, String pstrKey, POUser2 poUser) {
        Element loElm = add(poParent, pstrKey);
        addInternalID(loElm, poUser.getID());
        add(loElm, KEY_LOGIN_NAME, poUser.getLoginName());
        add(loElm, KEY_SHORT_NAME, poUser.getShortName());
        add(loElm, KEY_LONG_NAME, poUser.getLongName());
        add(loElm, KEY_EXTERNAL_ID, poUser.getExternalID());
        add(loElm, KEY_ID_NUMBER, poUser.getIDNumber());
        add(loElm, KEY_USER_COMMENT, poUser.getUserComment());
        return loElm;
    }

    @Override
    public Document exportResourceCompanies(List<Long> poCompanyIDs) throws Exception {
        Document loDoc = newDocument();
        Element loCompanies = add(loDoc.getDocumentElement(), KEY_RESOURCE_COMPANIES);
        // All companies are loaded once into a map keyed by ID.
        Map<Long, POResourceCompany> loAll = companies();
        for (Long loID : poCompanyIDs) {
            POResourceCompany loCompany = loAll.get(loID);
            if (null == loCompany) {
                throw unknown(KEY_RESOURCE_COMPANY, loID);
            }
            Element loElm = add(loCompanies, KEY_RESOURCE_COMPANY);
            addInternalID(loElm, loCompany.getID());
            add(loElm, KEY_SHORT_NAME, loCompany.getShortName());
            add(loElm, KEY_LONG_NAME, loCompany.getLongName());
        }
        return loDoc;
    }

    @Override
    public Document exportResources(List<Long> poResourceIDs) throws Exception {
        Document loDoc = newDocument();
        addResources(loDoc.getDocumentElement(), poResourceIDs);
        return loDoc;
    }

    /**
     * Resources and roles come from the resource delegate. The company map stays null until the
     * first resource that needs it, so an export without company references never queries the
     * companies.
     */
    private void addResources(Element poRoot, Collection<Long> poResourceIDs) throws Exception {
        Element loResources = add(poRoot, KEY_RESOURCES);
        Map<Long, POResourceCompany> loCompanies = null;
        for (Long loID : poResourceIDs) {
            JPOInterfaceResource loRes = moResources.getResource(loID);
            if (null == loRes) {
                throw unknown(KEY_RESOURCE, loID);
            }
            Element loElm = add(loResources, KEY_RESOURCE);
            addInternalID(loElm, loRes.getID());
            // OBJECT_TYPE tells roles apart from plain resources; on import it decides whether a
            // PO2ResourceRole or a PO2Resource is built.
            add(loElm, KEY_OBJECT_TYPE, loRes instanceof PO2ResourceRole ? KEY_RESOURCE_ROLE : KEY_RESOURCE);
            add(loElm, KEY_SHORT_NAME, loRes.getShortName());
            add(loElm, KEY_LONG_NAME, loRes.getLongName());
            // A parent ID of 0 means the resource has no parent. The parent is referenced by its
            // short name, which the import resolves through resourceByName.
            if (0 != loRes.getParentID()) {
                add(loElm, KEY_PARENT_FK, moResources.getResource(loRes.getParentID()).getShortName());
            }
            // A calendar has no key other than its internal ID. So the calendar reference is
            // written only when internal IDs are exported too, and it is marked
            // IS_INTERNAL_ID="true" so the import can resolve it.
            if (0 != loRes.getCalendarFK() && POUniversalInterfaceConfig.getProperty(EXPORT_RES_CALENDAR)
                    && POUniversalInterfaceConfig.getProperty(EXPORT_INTERNAL_IDS)) {
                addInternalReference(loElm, KEY_CALENDAR_FK, loRes.getCalendarFK());
            }
            // The company is referenced by its short name. A company ID that is not in the company
            // map is left out without an error.
            if (0 != loRes.getCompanyFK() && POUniversalInterfaceConfig.getProperty(EXPORT_RES_COMPANY)) {
                loCompanies = null == loCompanies ? companies() : loCompanies;
                POResourceCompany loCompany = loCompanies.get(loRes.getCompanyFK());
                if (null != loCompany) {
                    add(loElm, KEY_COMPANY_FK, loCompany.getShortName());
                }
            }
            // Only plain resources carry role assignments; roles themselves never get a
            // RESOURCE_ASSIGNMENTS element.
            if (loRes instanceof PO2Resource && !((PO2Resource) loRes).getResourceRoles().isEmpty()) {
                Element loAssignments = add(loElm, KEY_RESOURCE_ASSIGNMENTS);
                for (Long loRoleID : ((PO2Resource) loRes).getResourceRoles()) {
                    PO2ResourceRole loRole = (PO2ResourceRole) moResources.getResource(loRoleID);
                    PO2ResourceRoleRelation loRel = loRole.getResourceRoleRelation(loRes.getID());
                    Element loAssignment = add(loAssignments, KEY_RESOURCE_ASSIGNMENT);
                    add(loAssignment, KEY_RESOURCE_ROLE, loRole.getShortName());
                    // The factor defaults to 1 when the role has no relation object for this
                    // resource, which is the same default the import uses when BURDEN_FACTOR is
                    // missing.
                    add(loAssignment, KEY_BURDEN_FACTOR, null == loRel ? 1 : loRel.getFactor());
                }
            }
        }
    }

    @Override
    public Document exportWorkcalendar(long plCalendarID) throws Exception {
        PO2WorkCalendar2 loCalendar = moCalendars.getWorkCalendar(plCalendarID);
        if (null == loCalendar) {
            throw unknown(KEY_CALENDAR_FK, plCalendarID);
        }
        Document loDoc = newDocument();
        // The calendar element uses the KEY_CALENDAR_FK name, the same name used for calendar
        // references. importCalendars reads CALENDARS/CALENDAR_FK.
        Element loElm = add(add(loDoc.getDocumentElement(), KEY_CALENDARS), KEY_CALENDAR_FK);
        addInternalID(loElm, loCalendar.getID());
        add(loElm, KEY_SYSTEM_CALENDAR, loCalendar.isSystemCalendar());
        for (POWorkCalendarDay loDay : loCalendar.getWorkCalendarDays()) {
            Element loDayElm = add(loElm, KEY_WORKING_DAY);
            // The day's date uses DATE_FORMAT. The other values go through add, which formats Date
            // values with DATE_TIME_FORMAT, matching date() on import.
            add(loDayElm, KEY_CALENDAR_DATE, format(DATE_FORMAT, loDay.getDate()));
            add(loDayElm, KEY_IS_WORKING_DAY, loDay.getWorkingDay());
            add(loDayElm, KEY_INTERVAL_FROM, loDay.getIntervalFrom());
            add(loDayElm, KEY_INTERVAL_UNTIL, loDay.getIntervalTo());
            add(loDayElm, KEY_WORKDAY_NUMBER, loDay.getWorkDayNumber());
        }
        return loDoc;
    }

    @Override
    public Document exportProjects(List<Long> poProjectIDs) throws Exception {
        // The plain overload exports both the tasks and the resources they use.
        return exportProjects(poProjectIDs, true, true);
    }

    @Override
    public Document exportProjects(Collection<String> poExternalIDs) throws Exception {
        List<Long> loIDs = new ArrayList<>();
        for (String lstrExternalID : poExternalIDs) {
            // All external IDs are resolved before any export begins, so an unknown external ID
            // aborts the call with no document built.
            Long loID = moProjects.getProjectIDByExternalID(lstrExternalID);
            if (null == loID) {
                throw new POExpectedException(ERRNO_UNKNOWN_OBJECT, "Unbekanntes Projekt: " + lstrExternalID);
            }
            loIDs.add(loID);
        }
        return exportProjects(loIDs);
    }

    @Override
    public Document exportProjects(List<Long> poProjectIDs, boolean pbExportTasks, boolean pbExportResources) throws Exception {
        // The projects are loaded in one call and indexed by ID. This lets the output follow the
        // order of poProjectIDs and lets IDs that could not be loaded be detected.
        Map<Long, PO2Project2> loLoaded = new HashMap<>();
        // getProjects fragt "ID in (...)": ohne IDs nicht fragen
        for (PO2Project2 loProject : poProjectIDs.isEmpty() ? new ArrayList<PO2Project2>()
                : moProjects.getProjects(new ArrayList<Number>(poProjectIDs))) {
            loLoaded.put(loProject.getID(), loProject);
        }
        Document loDoc = newDocument();
        Element loProjects = add(loDoc.getDocumentElement(), KEY_PROJECTS);
        // The set collects resource IDs across all projects, keeping each one once in the order it
        // was first used, for the RESOURCES section at the end.
        Set<Long> loUsedResources = new LinkedHashSet<>();
        for (Long loID : poProjectIDs) {
            PO2Project2 loProject = loLoaded.get(loID);
            if (null == loProject) {
                throw unknown(KEY_PROJECT, loID);
            }
            Element loElm = add(loProjects, KEY_PROJECT);
            addProcess(loElm, loProject);
            add(loElm, KEY_TEMPLATE, loProject.getTemplate());
            if (pbExportTasks) {
                // Structure numbers are computed per project. The keys are the task IDs of the
                // whole tree, which fetch all incoming relations in a single DAO call.
                Map<Long, String> loNumbers = new HashMap<>();
                numberTasks(loProject, "", loNumbers);
                Map<Long, List<Long>> loPredecessors = new HashMap<>();
                for (PO2Relation2 loRel : moDAO.getRelationsTo(loNumbers.keySet())) {
                    // The map goes from successor to its predecessors, matching how addTasks
                    // writes PREDECESSOR under the successor.
                    loPredecessors.computeIfAbsent(loRel.getToTask(), k -> new ArrayList<>()).add(loRel.getFromTask());
                }
                addTasks(loElm, loProject, loNumbers, loPredecessors, loUsedResources);
            }
        }
        // Only addTasks fills loUsedResources, so RESOURCES is added only when tasks were exported
        // and at least one task uses a resource.
        if (pbExportResources && !loUsedResources.isEmpty()) {
            addResources(loDoc.getDocumentElement(), loUsedResources);
        }
        return loDoc;
    }

    /** Die Unterprozesse in der Reihenfolge des Exports: nach Start, Name und ID. */
    private static List<PO2Task2> sorted(PO2InterfaceProcess poParent) {
        // The tasks are sorted on a copy, so the process's own collection keeps its order.
        // Example: two tasks with the same start and names "B" and "A" come out as A, B; tasks
        // with no start come first.
        List<PO2Task2> loTasks = new ArrayList<>(poParent.getTasks());
        loTasks.sort(Comparator.comparing(PO2Task2::getStartDate, Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
                .thenComparing(PO2Task2::getShortName, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparingLong(PO2Task2::getID));
        return loTasks;
    }

    /** Strukturnummern 1, 2, 1.1 ... der Vorgänge unter dem Prozess. */
    private static void numberTasks(PO2InterfaceProcess poParent, String pstrPrefix, Map<Long, String> poNumbers) {
        // Numbering uses the same sort as addTasks, so the numbers match the element order.
        // Example: two top-level tasks get "1" and "2", and the children of "1" get "1.1" and
        // "1.2".
        int liNo = 1;
        for (PO2Task2 loTask : sorted(poParent)) {
            String lstrNo = pstrPrefix + liNo++;
            poNumbers.put(loTask.getID(), lstrNo);
            numberTasks(loTask, lstrNo + ".", poNumbers);
        }
    }

    private void addTasks(Element poParentElm, PO2InterfaceProcess poParent, Map<Long, String> poNumbers,
            Map<Long, List<Long>> poPredecessors, Set<Long> poUsedResources) throws Exception {
        for (PO2Task2 loTask : sorted(poParent)) {
            Element loElm = add(poParentElm, KEY_TASK);
            add(loElm, KEY_ID_NUMBER, poNumbers.get(loTask.getID()));
            addProcess(loElm, loTask);
            if (!loTask.getTaskResources().isEmpty()) {
                Element loResources = add(loElm, KEY_TASK_RESOURCES);
                for (PO2TaskResource loTaskRes : loTask.getTaskResources()) {
                    JPOInterfaceResource loRes = moResources.getResource(loTaskRes.getResourceFK());
                    if (null == loRes) {
                        throw unknown(KEY_RESOURCE, loTaskRes.getResourceFK());
                    }
                    // Task resources are referenced by short name. Their IDs are collected for the
                    // RESOURCES section that follows the projects.
                    add(add(loResources, KEY_TASK_RESOURCE), KEY_RESOURCE, loRes.getShortName());
                    poUsedResources.add(loRes.getID());
                }
            }
            // A predecessor outside this project's task tree has no structure number, so it is
            // logged and dropped. ID_NUMBER references can only be resolved inside one project.
            for (Long loPred : poPredecessors.getOrDefault(loTask.getID(), new ArrayList<>())) {
                if (poNumbers.containsKey(loPred)) {
                    add(loElm, KEY_PREDECESSOR, poNumbers.get(loPred));
                } else {
                    LOG.info("Verknüpfung von Vorgang {} nach {} liegt außerhalb des Projekts und wird nicht exportiert", loPred, loTask.getID());
                }
            }
            // Child tasks are nested inside their parent's element, which mirrors the hierarchy
            // that numberTasks numbered.
            addTasks(loElm, loTask, poNumbers, poPredecessors, poUsedResources);
        }
    }

    /**
     * Projects and tasks share these fields. The four dates go through add and are therefore
     * written in DATE_TIME_FORMAT.
     */
    private void addProcess(Element poElm, PO2InterfaceProcess poProc) throws Exception {
        addInternalID(poElm, poProc.getID());
        add(poElm, KEY_SHORT_NAME, poProc.getShortName());
        add(poElm, KEY_EXTERNAL_ID, poProc.getExternalID());
        add(poElm, KEY_USER_COMMENT, poProc.getUserComment());
        add(poElm, KEY_STATUS, poProc.getControlStatus());
        add(poElm, DEGREE_OF_COMPLETION, poProc.getDegreeOfCompletion());
        add(poElm, KEY_STARTDATE_TARGET, poProc.getStartDate());
        add(poElm, KEY_ENDDATE_TARGET, poProc.getEndDate());
        add(poElm, KEY_STARTDATE_ACTUAL, poProc.getStartDateActual());
        add(poElm, KEY_ENDDATE_ACTUAL, poProc.getEndDateActual());
        // The responsible user is written by login name, and only when the config flag allows it.
        // An ID that names no user aborts the whole export.
        if (null != poProc.getResponsible() && POUniversalInterfaceConfig.getProperty(EXPORT_TASK_RESPONSIBLE)) {
            POSingleUser2 loUser = moUsers.findSingleUser(poProc.getResponsible());
            if (null == loUser) {
                throw unknown(KEY_RESPONSIBLE, poProc.getResponsible());
            }
            add(poElm, KEY_RESPONSIBLE, loUser.getLoginName());
        }
        addFreeFields(poElm, poProc.getCommonDataProps());
    }

    @Override
    public Document exportCBDefs(List<Long> poCBDefIDs) throws Exception {
        // Merkmalsbalken-Definitionen speichert der Server (noch) nicht: jede ID ist unbekannt,
        // ohne IDs bleibt das Dokument ohne CB_DEFS
        if (!poCBDefIDs.isEmpty()) {
            throw unknown(KEY_CB_DEFS, poCBDefIDs.get(0));
        }
        return newDocument();
    }

    @Override
    public Document exportViews(List<Long> poViewIDs) throws Exception {
        Document loDoc = newDocument();
        Element loViews = add(loDoc.getDocumentElement(), KEY_VIEWS);
        Map<Long, Long> loProjectOfView = new HashMap<>();
        // Rows are {VIEW_ID, PROJECT_FK}. A null project is stored as a null value, so containsKey
        // still proves that the view exists.
        for (Object[] loRow : moDAO.getViews(poViewIDs)) {
            loProjectOfView.put(((Number) loRow[0]).longValue(), null == loRow[1] ? null : ((Number) loRow[1]).longValue());
        }
        for (Long loID : poViewIDs) {
            if (!loProjectOfView.containsKey(loID)) {
                throw unknown(KEY_VIEW, loID);
            }
            Element loElm = add(loViews, KEY_VIEW);
            addInternalID(loElm, loID);
            Long loProjectID = loProjectOfView.get(loID);
            PO2Project2 loProject = null == loProjectID ? null : moProjects.getProject(loProjectID);
            if (null != loProject) {
                // The project reference is the project's external ID, or its short name when it
                // has no external ID.
                add(loElm, KEY_PROJECT, null != loProject.getExternalID() ? loProject.getExternalID() : loProject.getShortName());
            }
        }
        return loDoc;
    }

    @Override
    public String prettyPrint(Document poDocument) throws Exception {
        return POUniversalInterfaceConstants.prettyPrint(poDocument);
    }

    // ------------------------------------------------------------------ Import

    @Override
    public void importDocument(Document poDocument) throws Exception {
        Element loRoot = poDocument.getDocumentElement();
        // Only a document whose root is PLANOUT is accepted; anything else is rejected before any
        // change is made.
        if (!KEY_PLANOUT.equals(loRoot.getTagName())) {
            throw new POExpectedException(ERRNO_UNKNOWN_OBJECT, "Kein Dokument der Universalschnittstelle: " + loRoot.getTagName());
        }
        // interne IDs des Dokuments ("TYP:ID") -> IDs der hier angelegten oder geänderten Objekte
        Map<String, Long> loIDs = new HashMap<>();
        // The order matters. Resources refer to companies and calendars, groups refer to users,
        // and projects refer to users and resources. Each step adds its saved IDs to loIDs before
        // the next step reads them.
        importCompanies(loRoot, loIDs);
        importCalendars(loRoot, loIDs);
        importUsers(loRoot, loIDs);
        importGroups(loRoot, loIDs);
        importResources(loRoot, loIDs);
        importProjects(loRoot, loIDs);
        // CB_DEFS and VIEWS sections are only logged; nothing in them is read.
        for (String lstrSkipped : new String[] { KEY_CB_DEFS, KEY_VIEWS }) {
            if (null != child(loRoot, lstrSkipped)) {
                LOG.warn("{} werden nicht eingelesen: der Server speichert ihren Inhalt (noch) nicht", lstrSkipped);
            }
        }
    }

    private void importCompanies(Element poRoot, Map<String, Long> poIDs) throws Exception {
        for (Element loElm : children(child(poRoot, KEY_RESOURCE_COMPANIES), KEY_RESOURCE_COMPANY)) {
            // Companies are reloaded for each element, so a company saved by an earlier element of
            // the same document is found by its short name. The match tries INTERNAL_ID first,
            // then short name, and otherwise creates a new company.
            Map<Long, POResourceCompany> loAll = companies();
            POResourceCompany loCompany = loAll.get(existingID(loElm, poIDs, KEY_RESOURCE_COMPANY, loAll::containsKey));
            if (null == loCompany) {
                loCompany = find(loAll.values(), c -> c.getShortName(), text(loElm, KEY_SHORT_NAME));
            }
            if (null == loCompany) {
                loCompany = new POResourceCompany();
            }
            loCompany.setShortName(text(loElm, KEY_SHORT_NAME));
            loCompany.setLongName(text(loElm, KEY_LONG_NAME));
            // The saved ID is recorded under "RESOURCE_COMPANY:<INTERNAL_ID>" so that later
            // COMPANY_FK references marked as internal resolve to it.
            remember(loElm, poIDs, KEY_RESOURCE_COMPANY, moResourceManager.addResourceCompany(loCompany, IMPORT_USER).getID());
        }
    }

    private void importCalendars(Element poRoot, Map<String, Long> poIDs) throws Exception {
        for (Element loElm : children(child(poRoot, KEY_CALENDARS), KEY_CALENDAR_FK)) {
            // The calendar is always rebuilt from the document's days. A missing SYSTEM_CALENDAR
            // or IS_WORKING_DAY is read as false, because Boolean.parseBoolean(null) is false.
            PO2WorkCalendar2 loSource = new PO2WorkCalendar2();
            loSource.setSystemCalendar(Boolean.parseBoolean(text(loElm, KEY_SYSTEM_CALENDAR)));
            List<POWorkCalendarDay> loDays = new ArrayList<>();
            for (Element loDayElm : children(loElm, KEY_WORKING_DAY)) {
                POWorkCalendarDay loDay = new POWorkCalendarDay();
                loDay.setDate(parse(DATE_FORMAT, text(loDayElm, KEY_CALENDAR_DATE)));
                loDay.setWorkingDay(Boolean.parseBoolean(text(loDayElm, KEY_IS_WORKING_DAY)));
                loDay.setIntervalFrom(date(loDayElm, KEY_INTERVAL_FROM));
                loDay.setIntervalTo(date(loDayElm, KEY_INTERVAL_UNTIL));
                // WORKDAY_NUMBER is required: Integer.parseInt(null) throws NumberFormatException.
                loDay.setWorkDayNumber(Integer.parseInt(text(loDayElm, KEY_WORKDAY_NUMBER)));
                loDays.add(loDay);
            }
            loSource.setWorkCalendarDays(loDays);
            Long loTarget = existingID(loElm, poIDs, KEY_CALENDAR_FK, id -> null != moCalendars.getWorkCalendar(id));
            PO2WorkCalendar2 loSystem = moCalendars.getSystemCalendar();
            // When there is no internal match, a calendar marked as the system calendar is written
            // onto the existing system calendar instead of creating a second one.
            if (null == loTarget && loSource.isSystemCalendar() && null != loSystem) {
                loTarget = loSystem.getID();
            }
            // Without a target, the source is saved as a new calendar. With one, the calendar
            // manager's duplicate is called with the target ID and the source.
            PO2WorkCalendar2 loSaved = null == loTarget ? moCalendars.saveWorkcalendar(DUMMY_CLIENT_ID, loSource)
                    : moCalendars.duplicate(DUMMY_CLIENT_ID, loTarget, loSource);
            remember(loElm, poIDs, KEY_CALENDAR_FK, loSaved.getID());
        }
    }

    private void importUsers(Element poRoot, Map<String, Long> poIDs) throws Exception {
        for (Element loElm : children(child(poRoot, KEY_USERS), KEY_USER)) {
            Long loID = existingID(loElm, poIDs, KEY_USER, id -> null != moUsers.findSingleUser(id));
            // The user is matched by internal ID, otherwise by login name, and otherwise a new
            // user is created.
            POSingleUser2 loUser = null != loID ? moUsers.findSingleUser(loID) : moUsers.findSingleUser(text(loElm, KEY_LOGIN_NAME));
            if (null == loUser) {
                loUser = new POSingleUser2();
            }
            readUser(loElm, loUser);
            loUser.setEmailTo(text(loElm, KEY_EMAIL));
            // Missing ACTIVE or ADMIN is read as false, so re-importing an element without them
            // sets both flags to false on an existing user.
            loUser.setActiv(Boolean.parseBoolean(text(loElm, KEY_ACTIVE)));
            loUser.setAdmin(Boolean.parseBoolean(text(loElm, KEY_ADMIN)));
            // The password is overwritten only when the element has one. Exports never write
            // PASSWORD, so an exported document leaves passwords unchanged.
            if (null != text(loElm, KEY_PASSWORD)) {
                loUser.setPassword(text(loElm, KEY_PASSWORD));
            }
            readFreeFields(loElm, loUser.getCommonDataProps());
            remember(loElm, poIDs, KEY_USER, moUsers.saveUser(DUMMY_CLIENT_ID, loUser).getID());
        }
    }

    private void importGroups(Element poRoot, Map<String, Long> poIDs) throws Exception {
        for (Element loElm : children(child(poRoot, KEY_GROUPS), KEY_GROUP)) {
            // Groups are reloaded for each element, just as companies are. The match tries
            // internal ID, then short name through findGroup, and otherwise creates a new group.
            Map<Long, POGroup2> loAll = moUsers.getAllGroupsMap();
            POGroup2 loGroup = loAll.get(existingID(loElm, poIDs, KEY_GROUP, loAll::containsKey));
            if (null == loGroup) {
                loGroup = moUsers.findGroup(text(loElm, KEY_SHORT_NAME));
            }
            if (null == loGroup) {
                loGroup = new POGroup2();
            }
            readUser(loElm, loGroup);
            // A group without a login name gets its short name as the login name.
            if (null == loGroup.getLoginName()) {
                loGroup.setLoginName(loGroup.getShortName());
            }
            // The members are replaced entirely by the document's list, so a group element without
            // USERS ends up with no members.
            loGroup.getUsers().clear();
            for (Element loMember : children(child(loElm, KEY_USERS), KEY_USER)) {
                POGroupUserRelation2 loRel = new POGroupUserRelation2();
                // A member is resolved through the map as an internal reference or by login name.
                // An unknown login throws from resolve before the group is saved.
                loRel.setSingleUser(moUsers.findSingleUser(resolve(loMember, poIDs, KEY_USER, lstrLogin -> {
                    POSingleUser2 loUser = moUsers.findSingleUser(lstrLogin);
                    return null == loUser ? null : loUser.getID();
                })));
                loRel.setUserGroup(loGroup);
                loGroup.getUsers().add(loRel);
            }
            remember(loElm, poIDs, KEY_GROUP, moUsers.saveUser(DUMMY_CLIENT_ID, loGroup).getID());
        }
    }

    private static void readUser(Element poElm, POUser2 poUser) {
        // The login name is overwritten only when present. The other fields are set even when
        // absent, which clears them to null.
        if (null != text(poElm, KEY_LOGIN_NAME)) {
            poUser.setLoginName(text(poElm, KEY_LOGIN_NAME));
        }
        poUser.setShortName(text(poElm, KEY_SHORT_NAME));
        poUser.setLongName(text(poElm, KEY_LONG_NAME));
        poUser.setExternalID(text(poElm, KEY_EXTERNAL_ID));
        poUser.setIDNumber(text(poElm, KEY_ID_NUMBER));
        poUser.setUserComment(text(poElm, KEY_USER_COMMENT));
    }

    /**
     * Schreibt die Ressourcen des Dokuments, jede erst, wenn ihre Elternressource gespeichert ist,
     * danach ihre Rollen-Zuordnungen.
     */
    private void importResources(Element poRoot, Map<String, Long> poIDs) throws Exception {
        // Each pass over loPending writes every element whose parent can already be resolved and
        // removes it. Example: a child listed before its parent is skipped in pass one, in which
        // the parent is written, and is written in pass two. A pass that writes nothing ends with
        // an error.
        List<Element> loPending = children(child(poRoot, KEY_RESOURCES), KEY_RESOURCE);
        Map<Element, Long> loWritten = new HashMap<>();
        // The system calendar is fetched once, and only if there are resources. It becomes the
        // calendar of every newly created resource.
        PO2WorkCalendar2 loSystem = loPending.isEmpty() ? null : moCalendars.getSystemCalendar();
        while (!loPending.isEmpty()) {
            boolean lbProgress = false;
            for (Iterator<Element> loIter = loPending.iterator(); loIter.hasNext();) {
                Element loElm = loIter.next();
                Element loParentRef = child(loElm, KEY_PARENT_FK);
                Long loParent = 0L;
                if (null != loParentRef) {
                    // die Elternressource muss zuerst geschrieben sein
                    String lstrParent = loParentRef.getTextContent().trim();
                    boolean lbInternal = Boolean.parseBoolean(loParentRef.getAttribute(KEY_IS_INETRNAL_ID));
                    loParent = tryResolve(loParentRef, poIDs, KEY_RESOURCE, this::resourceByName);
                    // An element is also deferred when its internal parent reference points at an
                    // element still pending. Without that check, tryResolve would fall back to
                    // using the raw number as a database ID and could attach the child to an
                    // unrelated resource.
                    if (null == loParent || (lbInternal && !poIDs.containsKey(KEY_RESOURCE + ":" + lstrParent)
                            && loPending.stream().anyMatch(e -> lstrParent.equals(text(e, KEY_INTERNAL_ID))))) {
                        continue;
                    }
                }
                // The resource is matched by internal ID, otherwise by short name.
                Long loID = existingID(loElm, poIDs, KEY_RESOURCE, id -> null != moResources.getResource(id));
                JPOInterfaceResource loOld = null != loID ? moResources.getResource(loID)
                        : moResources.getResource(nvl(resourceByName(text(loElm, KEY_SHORT_NAME))));
                // A new object of the type named in OBJECT_TYPE is always built. From the old
                // resource only its ID, calendar, company and hierarchy factor carry over; all
                // other fields come from the document.
                JPOInterfaceResource loRes = KEY_RESOURCE_ROLE.equals(text(loElm, KEY_OBJECT_TYPE)) ? new PO2ResourceRole() : new PO2Resource();
                if (null != loOld) {
                    loRes.setID(loOld.getID());
                    loRes.setCalendarFK(loOld.getCalendarFK());
                    loRes.setCompanyFK(loOld.getCompanyFK());
                    if (loOld instanceof PO2Resource && loRes instanceof PO2Resource) {
                        ((PO2Resource) loRes).setHierarchyFactor(((PO2Resource) loOld).getHierarchyFactor());
                    }
                } else if (null != loSystem) {
                    loRes.setCalendarFK(loSystem.getID());
                }
                loRes.setShortName(text(loElm, KEY_SHORT_NAME));
                loRes.setLongName(text(loElm, KEY_LONG_NAME));
                loRes.setParentID(loParent);
                if (null != child(loElm, KEY_CALENDAR_FK)) {
                    // A calendar can only be given as an internal reference: the key lookup always
                    // returns null, so a plain reference ends in an unknown-object error.
                    loRes.setCalendarFK(resolve(child(loElm, KEY_CALENDAR_FK), poIDs, KEY_CALENDAR_FK, lstrKey -> null));
                }
                if (null != child(loElm, KEY_COMPANY_FK)) {
                    loRes.setCompanyFK(resolve(child(loElm, KEY_COMPANY_FK), poIDs, KEY_RESOURCE_COMPANY, this::companyByName));
                }
                // The written resource's ID is both remembered for later references and kept for
                // the role assignments below.
                long llID = moResources.writeResource(loRes, IMPORT_USER).getID();
                remember(loElm, poIDs, KEY_RESOURCE, llID);
                loWritten.put(loElm, llID);
                // Removing through the iterator keeps the ongoing loop over loPending valid.
                loIter.remove();
                lbProgress = true;
            }
            if (!lbProgress) {
                // The first pending element always has a PARENT_FK, because an element without one
                // is written in the first pass it is seen.
                Element loParentRef = child(loPending.get(0), KEY_PARENT_FK);
                throw new POExpectedException(ERRNO_UNKNOWN_OBJECT, "Unbekannte Elternressource: " + loParentRef.getTextContent().trim());
            }
        }
        // Role assignments are added only after all resources are written, so an assignment may
        // name a role that appears anywhere in the document. A missing factor means 1.
        for (Map.Entry<Element, Long> loEntry : loWritten.entrySet()) {
            for (Element loAssignment : children(child(loEntry.getKey(), KEY_RESOURCE_ASSIGNMENTS), KEY_RESOURCE_ASSIGNMENT)) {
                long llRole = resolve(child(loAssignment, KEY_RESOURCE_ROLE), poIDs, KEY_RESOURCE, this::resourceByName);
                String lstrFactor = text(loAssignment, KEY_BURDEN_FACTOR);
                moResources.addResourceToRole(loEntry.getValue(), llRole, null == lstrFactor ? 1 : Integer.parseInt(lstrFactor));
            }
        }
    }

    /**
     * java.util.Function cannot throw checked exceptions, so failures are wrapped in
     * IllegalStateException. The lookup scans all resources and roles, and the first short-name
     * match wins.
     */
    private Long resourceByName(String pstrShortName) {
        try {
            JPOInterfaceResource loRes = find(moResources.getAllInterfaceResources(), r -> r.getShortName(), pstrShortName);
            return null == loRes ? null : loRes.getID();
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private Long companyByName(String pstrShortName) {
        try {
            // The companies are loaded fresh on each call, so companies saved earlier in the same
            // import are found.
            POResourceCompany loCompany = find(companies().values(), c -> c.getShortName(), pstrShortName);
            return null == loCompany ? null : loCompany.getID();
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private void importProjects(Element poRoot, Map<String, Long> poIDs) throws Exception {
        for (Element loElm : children(child(poRoot, KEY_PROJECTS), KEY_PROJECT)) {
            // The project is matched by internal ID, otherwise by external ID through the project
            // manager.
            Long loID = existingID(loElm, poIDs, KEY_PROJECT, id -> null != moProjects.getProject(id));
            if (null == loID && null != text(loElm, KEY_EXTERNAL_ID)) {
                loID = moProjects.getProjectIDByExternalID(text(loElm, KEY_EXTERNAL_ID));
            }
            // A new project object is always built and given the matched ID (0 when none was
            // found). saveImportedProject then replaces the stored tasks with the document's
            // tasks.
            PO2Project2 loProject = new PO2Project2();
            loProject.setID(nvl(loID));
            readProcess(loElm, loProject, poIDs);
            loProject.setTemplate(Boolean.parseBoolean(text(loElm, KEY_TEMPLATE)));
            Map<String, PO2Task2> loByNumber = new HashMap<>();
            Map<PO2Task2, Element> loElements = new HashMap<>();
            // readTasks builds the task tree and fills two maps: structure number to task, and
            // task to its element, which is used for predecessors.
            readTasks(loElm, loProject, loProject, poIDs, loByNumber, loElements);
            List<PO2Task2[]> loRelations = new ArrayList<>();
            for (Map.Entry<PO2Task2, Element> loEntry : loElements.entrySet()) {
                for (Element loPredElm : children(loEntry.getValue(), KEY_PREDECESSOR)) {
                    // Predecessors are resolved by structure number within the same project. An
                    // unknown number throws before anything is saved.
                    PO2Task2 loPred = loByNumber.get(loPredElm.getTextContent().trim());
                    if (null == loPred) {
                        throw new POExpectedException(ERRNO_UNKNOWN_OBJECT, "Unbekannter Vorgänger: " + loPredElm.getTextContent().trim());
                    }
                    loRelations.add(new PO2Task2[] { loPred, loEntry.getKey() });
                }
            }
            // After saving, the tasks carry their database IDs, which lets each task's INTERNAL_ID
            // be recorded under "TASK:".
            remember(loElm, poIDs, KEY_PROJECT, moDAO.saveImportedProject(loProject, loRelations).getID());
            for (Map.Entry<PO2Task2, Element> loEntry : loElements.entrySet()) {
                remember(loEntry.getValue(), poIDs, KEY_TASK, loEntry.getKey().getID());
            }
        }
    }

    private void readTasks(Element poParentElm, PO2InterfaceProcess poParent, PO2Project2 poProject, Map<String, Long> poIDs,
            Map<String, PO2Task2> poByNumber, Map<PO2Task2, Element> poElements) throws Exception {
        for (Element loElm : children(poParentElm, KEY_TASK)) {
            PO2Task2 loTask = new PO2Task2();
            // Every task, however deep, points at the project itself, not at its parent task.
            loTask.setProject(poProject);
            readProcess(loElm, loTask, poIDs);
            for (Element loTaskRes : children(child(loElm, KEY_TASK_RESOURCES), KEY_TASK_RESOURCE)) {
                PO2TaskResource loAssignment = new PO2TaskResource();
                loAssignment.setResourceFK(resolve(child(loTaskRes, KEY_RESOURCE), poIDs, KEY_RESOURCE, this::resourceByName));
                loTask.getTaskResources().add(loAssignment);
            }
            poParent.getTasks().add(loTask);
            poElements.put(loTask, loElm);
            // A task without ID_NUMBER cannot be named as a predecessor. If two tasks share a
            // number, the later one wins.
            if (null != text(loElm, KEY_ID_NUMBER)) {
                poByNumber.put(text(loElm, KEY_ID_NUMBER), loTask);
            }
            readTasks(loElm, loTask, poProject, poIDs, poByNumber, poElements);
        }
    }

    private void readProcess(Element poElm, PO2InterfaceProcess poProc, Map<String, Long> poIDs) throws Exception {
        poProc.setShortName(text(poElm, KEY_SHORT_NAME));
        poProc.setExternalID(text(poElm, KEY_EXTERNAL_ID));
        poProc.setUserComment(text(poElm, KEY_USER_COMMENT));
        String lstrStatus = text(poElm, KEY_STATUS);
        // A missing STATUS becomes 0 and a missing degree of completion becomes null. Non-numeric
        // text throws NumberFormatException.
        poProc.setControlStatus(null == lstrStatus ? 0 : Integer.parseInt(lstrStatus));
        String lstrDegree = text(poElm, DEGREE_OF_COMPLETION);
        poProc.setDegreeOfCompletion(null == lstrDegree ? null : Float.valueOf(lstrDegree));
        poProc.setStartDate(date(poElm, KEY_STARTDATE_TARGET));
        poProc.setEndDate(date(poElm, KEY_ENDDATE_TARGET));
        poProc.setStartDateActual(date(poElm, KEY_STARTDATE_ACTUAL));
        poProc.setEndDateActual(date(poElm, KEY_ENDDATE_ACTUAL));
        // The responsible user is resolved through the map or by login name. An unknown login
        // throws.
        if (null != child(poElm, KEY_RESPONSIBLE)) {
            poProc.setResponsible(resolve(child(poElm, KEY_RESPONSIBLE), poIDs, KEY_USER, lstrLogin -> {
                POSingleUser2 loUser = moUsers.findSingleUser(lstrLogin);
                return null == loUser ? null : loUser.getID();
            }));
        }
        readFreeFields(poElm, poProc.getCommonDataProps());
        setUpdateAndCreateFields(DUMMY_CLIENT_ID, poProc);
    }

    // ------------------------------------------------------------------ Hilfen

    private Map<Long, POResourceCompany> companies() throws Exception {
        // Every call loads all companies anew, keyed by ID.
        Map<Long, POResourceCompany> loReturn = new HashMap<>();
        for (POResourceCompany loCompany : moResourceManager.getAllResourceCompanys()) {
            loReturn.put(loCompany.getID(), loCompany);
        }
        return loReturn;
    }

    private static POExpectedException unknown(String pstrType, Object poID) {
        return new POExpectedException(ERRNO_UNKNOWN_OBJECT, "Unbekannt (" + pstrType + "): " + poID);
    }

    /**
     * Null maps to 0, the ID that marks an object as new for the save methods.
     */
    private static long nvl(Long poID) {
        return null == poID ? 0 : poID;
    }

    private static <T> T find(Collection<T> poAll, Function<T, String> poKey, String pstrValue) {
        for (T loObj : poAll) {
            // A null search value never matches, so a missing SHORT_NAME always leads to a new
            // object.
            if (null != pstrValue && pstrValue.equals(poKey.apply(loObj))) {
                return loObj;
            }
        }
        return null;
    }

    /** Ein Prüfer, der Ausnahmen werfen darf. */
    private interface POExists {
        /**
         * This interface lets the lambdas given to existingID call manager methods that declare
         * checked exceptions.
         */
        boolean test(long plID) throws Exception;
    }

    /**
     * Die ID des bestehenden Objekts zur INTERNAL_ID des Elements (schon aus diesem Dokument
     * angelegt oder in der Datenbank vorhanden), null ohne INTERNAL_ID oder wenn es keins gibt.
     */
    private static Long existingID(Element poElm, Map<String, Long> poIDs, String pstrType, POExists poExists) throws Exception {
        String lstrID = text(poElm, KEY_INTERNAL_ID);
        if (null == lstrID) {
            return null;
        }
        // The document's own mapping is checked first, so an ID created earlier in this import
        // wins over a database row with the same number. Example: a user with INTERNAL_ID 7 saved
        // as 42 gives "USER:7" → 42.
        Long loMapped = poIDs.get(pstrType + ":" + lstrID);
        if (null != loMapped) {
            return loMapped;
        }
        // A non-numeric INTERNAL_ID throws NumberFormatException. A number that exists neither in
        // the map nor in the database gives null, which leads to a new object.
        long llID = Long.parseLong(lstrID);
        return poExists.test(llID) ? llID : null;
    }

    /** Merkt sich die neue ID zur INTERNAL_ID des Elements. */
    private static void remember(Element poElm, Map<String, Long> poIDs, String pstrType, long plNewID) {
        // Without an INTERNAL_ID, nothing is recorded, so that object cannot be the target of an
        // internal reference.
        String lstrID = text(poElm, KEY_INTERNAL_ID);
        if (null != lstrID) {
            poIDs.put(pstrType + ":" + lstrID, plNewID);
        }
    }

    /**
     * Die ID zum Verweis: mit IS_INTERNAL_ID="true" die (im Dokument neu vergebene) interne ID,
     * sonst das Objekt zum Schlüssel; null wenn der Schlüssel unbekannt ist.
     */
    private static Long tryResolve(Element poRef, Map<String, Long> poIDs, String pstrType, Function<String, Long> poByKey) {
        String lstrValue = poRef.getTextContent().trim();
        if (Boolean.parseBoolean(poRef.getAttribute(KEY_IS_INETRNAL_ID))) {
            Long loMapped = poIDs.get(pstrType + ":" + lstrValue);
            // An internal ID that is not in the map is used directly as a database ID, and its
            // existence is not checked here.
            return null != loMapped ? loMapped : Long.valueOf(lstrValue);
        }
        return poByKey.apply(lstrValue);
    }

    private static long resolve(Element poRef, Map<String, Long> poIDs, String pstrType, Function<String, Long> poByKey)
            throws POExpectedException {
        Long loID = tryResolve(poRef, poIDs, pstrType, poByKey);
        if (null == loID) {
            throw unknown(pstrType, poRef.getTextContent().trim());
        }
        return loID;
    }

    private static Document newDocument() throws Exception {
        // Every document starts with just the PLANOUT root; export methods hang their sections
        // below it.
        Document loDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        loDoc.appendChild(loDoc.createElement(KEY_PLANOUT));
        return loDoc;
    }

    private static Element add(Element poParent, String pstrKey) {
        Element loElm = poParent.getOwnerDocument().createElement(pstrKey);
        poParent.appendChild(loElm);
        return loElm;
    }

    /** Ein Unterelement mit dem Wert als Text (Zeitpunkte im DATE_TIME_FORMAT), nichts für null. */
    private static void add(Element poParent, String pstrKey, Object poValue) {
        if (null != poValue) {
            // Dates are formatted and all other values use toString. For example, Boolean true
            // becomes "true", which the import reads back with Boolean.parseBoolean.
            add(poParent, pstrKey).setTextContent(poValue instanceof Date ? format(DATE_TIME_FORMAT, (Date) poValue) : poValue.toString());
        }
    }

    private static void addInternalID(Element poElm, long plID) {
        if (POUniversalInterfaceConfig.getProperty(EXPORT_INTERNAL_IDS)) {
            add(poElm, KEY_INTERNAL_ID, plID);
        }
    }

    private static void addInternalReference(Element poParent, String pstrKey, long plID) {
        Element loRef = add(poParent, pstrKey);
        loRef.setTextContent(Long.toString(plID));
        // The attribute name is taken from the constant as it is spelled; tryResolve and
        // importResources read the same constant.
        loRef.setAttribute(KEY_IS_INETRNAL_ID, Boolean.TRUE.toString());
    }

    private static void addFreeFields(Element poElm, POCommonDataProbs poProps) {
        if (null == poProps) {
            return;
        }
        String[] loValues = { poProps.getFree1Cat(), poProps.getFree2Cat(), poProps.getFree3Cat(), poProps.getFree4Cat(), poProps.getFree5Cat() };
        String[] loKeys = { KEY_FREE_CAT1, KEY_FREE_CAT2, KEY_FREE_CAT3, KEY_FREE_CAT4, KEY_FREE_CAT5 };
        Element loFree = null;
        for (int i = 0; i < loKeys.length; i++) {
            if (null != loValues[i]) {
                // The FREE_FIELDS element is created at the first set value, so properties with
                // all five fields null add nothing.
                loFree = null == loFree ? add(poElm, KEY_FREE_FIELDS) : loFree;
                add(loFree, loKeys[i], loValues[i]);
            }
        }
    }

    private static void readFreeFields(Element poElm, POCommonDataProbs poProps) {
        Element loFree = child(poElm, KEY_FREE_FIELDS);
        // If FREE_FIELDS is missing, the properties stay unchanged. If it is present, each
        // category missing inside it is set to null.
        if (null == poProps || null == loFree) {
            return;
        }
        poProps.setFree1Cat(text(loFree, KEY_FREE_CAT1));
        poProps.setFree2Cat(text(loFree, KEY_FREE_CAT2));
        poProps.setFree3Cat(text(loFree, KEY_FREE_CAT3));
        poProps.setFree4Cat(text(loFree, KEY_FREE_CAT4));
        poProps.setFree5Cat(text(loFree, KEY_FREE_CAT5));
    }

    /** Das erste direkte Unterelement mit dem Namen, null wenn keins (oder poParent null). */
    private static Element child(Element poParent, String pstrKey) {
        List<Element> loChildren = children(poParent, pstrKey);
        return loChildren.isEmpty() ? null : loChildren.get(0);
    }

    /** Die direkten Unterelemente mit dem Namen (leer, wenn poParent null). */
    private static List<Element> children(Element poParent, String pstrKey) {
        List<Element> loReturn = new ArrayList<>();
        if (null != poParent) {
            // Only direct children are matched, not descendants, so nested TASK elements are read
            // by their own parent level and not by its ancestors.
            for (Node loNode = poParent.getFirstChild(); null != loNode; loNode = loNode.getNextSibling()) {
                if (loNode instanceof Element && pstrKey.equals(loNode.getNodeName())) {
                    loReturn.add((Element) loNode);
                }
            }
        }
        return loReturn;
    }

    /** Der Text des Unterelements, null wenn es fehlt. */
    private static String text(Element poParent, String pstrKey) {
        Element loElm = child(poParent, pstrKey);
        // The text is trimmed, so an empty or whitespace-only element yields "" rather than null.
        return null == loElm ? null : loElm.getTextContent().trim();
    }

    private static Date date(Element poParent, String pstrKey) throws ParseException {
        return parse(DATE_TIME_FORMAT, text(poParent, pstrKey));
    }

    /** Die Formate der Konstanten sind geteilt und nicht threadsicher: jeder Aufruf nimmt eine Kopie. */
    private static String format(SimpleDateFormat poFormat, Date poDate) {
        return ((SimpleDateFormat) poFormat.clone()).format(poDate);
    }

    private static Date parse(SimpleDateFormat poFormat, String pstrValue) throws ParseException {
        // Null passes through as null, so optional dates that are absent stay unset.
        return null == pstrValue ? null : ((SimpleDateFormat) poFormat.clone()).parse(pstrValue);
    }
}
