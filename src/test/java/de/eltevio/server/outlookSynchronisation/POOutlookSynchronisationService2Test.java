/*
 * Runs POOutlookSynchronisationService2 in 'Auto' mode inside a POExchangeTestContext, with real
 * project, calendar, resource, license and lock beans over its database and an EwsStandIn as the
 * Exchange server. start() builds the context, creates a system work calendar and installs it as
 * JPOInterface.DEFAULT_CALENDAR, and persists three resources: two with the mailboxes ANNA and
 * BERT and one without mail. stop() restores the previous default calendar. Each test saves a
 * project, calls afterProjectSave to export it, and then either inspects the items per mailbox or
 * edits them through an EWS client and runs an Importer to pull the changes back. Items are
 * matched by the PLANOUT_IDENTIFIER extended property, which is 'POID#' plus the task ID, a dot
 * and the resource ID.
 */
package de.eltevio.server.outlookSynchronisation;

import static de.eltevio.server.exchangemanager.POExchangeTestContext.ANNA;
import static de.eltevio.server.exchangemanager.POExchangeTestContext.BERT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Resource2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.planout.po2.dataObject.PO2TaskResource;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.server.bufferdelegate.POBufferDelegate;
import de.eltevio.server.calendarmanager.POCalendarChangeWorktimeEvent;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.calendarmanager.POCalendarManager;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.exchangemanager.POExchangeTestContext;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.lockmanager.POLockmanager;
import de.eltevio.server.outlookSynchronisation.api.POExchangeAPI;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.projectmanager.POProjectManager;
import de.eltevio.server.projectmanager.POProjectManagerDAO;
import de.eltevio.server.resourcemanager.POResourcemanager;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.TaskStatus;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ews.EwsStandIn;

/**
 * Outlook-Synchronisation (Art "Auto") gegen den EWS-Stand-in: Export der Vorgänge eines
 * gespeicherten Projekts je Ressource mit Mail-Adresse, Import der in Outlook geänderten Werte.
 * Arbeitskalender: Montag bis Freitag 8 bis 16 Uhr, 5. bis 18. Januar 2026.
 */
class POOutlookSynchronisationService2Test {

    @TempDir
    static Path moDir;

    private static POExchangeTestContext moCtx;
    private static POOutlookSynchronisationService2 moSync;
    private static IPOProjectManager moProjects;
    private static long mlOldCalendar;
    private static PO2Resource2 moAnna;
    private static PO2Resource2 moBert;
    private static PO2Resource2 moCarl;

    @BeforeAll
    static void start() throws Exception {
        // The user manager bean is registered only to fill the name. Any call other than hashCode,
        // equals and toString throws, so a test fails if the service calls it.
        IPOUsermanager loUnused = (IPOUsermanager) Proxy.newProxyInstance(IPOUsermanager.class.getClassLoader(), new Class<?>[] { IPOUsermanager.class },
                (p, m, a) -> switch (m.getName()) {
                    case "hashCode" -> System.identityHashCode(p);
                    case "equals" -> p == a[0];
                    case "toString" -> "IPOUsermanager (vom Dienst nicht benutzt)";
                    default -> throw new UnsupportedOperationException(m.getName());
                });
        moCtx = new POExchangeTestContext(moDir, "Auto", c -> {
            c.registerBean("POUsermanager", IPOUsermanager.class, () -> loUnused);
            c.register(POLicensemanager.class, POLockmanager.class, POProjectManagerDAO.class, POProjectManager.class, POCalendarManager.class,
                    POBufferDelegate.class, POResourcemanager.class, POOutlookSynchronisationService2DAO.class, POOutlookSynchronisationService2.class);
        });
        moSync = moCtx.bean(POOutlookSynchronisationService2.class);
        moProjects = moCtx.bean(IPOProjectManager.class);

        IPOCalendarManager loCalendars = moCtx.bean(IPOCalendarManager.class);
        PO2WorkCalendar2 loCal = new PO2WorkCalendar2();
        loCal.setSystemCalendar(true);
        // The system calendar is saved first, so it has an ID for the working time and for the
        // default calendar.
        long llCal = loCalendars.saveWorkcalendar(POBaseService.DUMMY_CLIENT_ID, loCal).getID();
        Set<Integer> loDays = new HashSet<>(List.of(2, 3, 4, 5, 6)); // Calendar.MONDAY..FRIDAY
        // The work hours are given in milliseconds after midnight: 8 * 3600000 is 8:00 and 16 *
        // 3600000 = 57600000 is 16:00, on the listed weekdays between at(5, 0) and at(18, 0).
        loCalendars.createWorkingTime(POBaseService.DUMMY_CLIENT_ID, llCal,
                new POCalendarChangeWorktimeEvent(at(5, 0), at(18, 0), loDays, 8 * 3600000L, 16 * 3600000L));
        // DEFAULT_CALENDAR is static and shared with other tests, so its old value is kept for
        // stop().
        mlOldCalendar = JPOInterface.DEFAULT_CALENDAR;
        JPOInterface.DEFAULT_CALENDAR = llCal;

        moAnna = resource("Anna", ANNA);
        moBert = resource("Bert", BERT);
        moCarl = resource("Carl", null);
    }

    @AfterAll
    static void stop() {
        JPOInterface.DEFAULT_CALENDAR = mlOldCalendar;
        moCtx.close();
    }

    /** Januar 2026, Tag und Stunde in der Standard-Zeitzone. */
    private static Date at(int piDay, int piHour) {
        // Hours are in the JVM default zone, so at(8, 8) is 08:00 local time and its UTC instant
        // depends on where the test runs.
        return Date.from(LocalDateTime.of(2026, 1, piDay, piHour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static PO2Resource2 resource(String pstrName, String pstrMail) {
        PO2Resource2 loRes = new PO2Resource2();
        loRes.setShortName(pstrName);
        loRes.setEmailTo(pstrMail);
        // Persisted directly in a transaction so the resource has an ID before tasks refer to it
        // through setResourceFK.
        return moCtx.getDb().inTransaction(em -> {
            em.persist(loRes);
            return loRes;
        });
    }

    /**
     * Builds an unsaved task running from 8:00 on piFrom to 16:00 on piTo, matching the calendar's
     * working day, 25% complete, with one task resource per given resource, and appends it to the
     * project's task list.
     */
    private static PO2Task2 task(PO2Project2 poProject, String pstrName, String pstrType, int piStatus, int piFrom, int piTo, PO2Resource2... poRes) {
        PO2Task2 loTask = new PO2Task2();
        loTask.setProject(poProject);
        loTask.setShortName(pstrName);
        loTask.setExchangeType(pstrType);
        loTask.setControlStatus(piStatus);
        loTask.setDegreeOfCompletion(0.25f);
        loTask.setUserComment("Kommentar " + pstrName);
        loTask.setStartDate(at(piFrom, 8));
        loTask.setEndDate(at(piTo, 16));
        for (PO2Resource2 loRes : poRes) {
            PO2TaskResource loTR = new PO2TaskResource();
            loTR.setResourceFK(loRes.getID());
            loTask.getTaskResources().add(loTR);
        }
        poProject.getTasks().add(loTask);
        return loTask;
    }

    private static PO2Project2 save(PO2Project2 poProject) throws Exception {
        // Reloads the project by the saved ID, so tests work with the stored state, including the
        // generated task IDs.
        long llID = moProjects.saveProjects(POBaseService.DUMMY_CLIENT_ID, Collections.singleton(poProject)).iterator().next().getID();
        return moProjects.getProject(llID);
    }

    private static PO2Task2 named(PO2Project2 poProject, String pstrName) {
        // get() throws if no task has that name.
        return poProject.getTasks().stream().filter(t -> pstrName.equals(t.getShortName())).findFirst().get();
    }

    private static EwsStandIn.Item item(String pstrMailbox, String pstrIdent) {
        // Returns null if the mailbox has no item with that identifier, which the assertNotNull
        // checks then report.
        return moCtx.getExchange().getItems(pstrMailbox).stream().filter(i -> pstrIdent.equals(i.getExtended("PLANOUT_IDENTIFIER"))).findFirst()
                .orElse(null);
    }

    @Test
    void savedProjectsTasksBecomeItemsPerResourceWithMail() throws Exception {
        PO2Project2 loNew = new PO2Project2();
        loNew.setShortName("Umbau");
        // Carl has no mail address, so only Anna's item for this task is checked.
        task(loNew, "Planen", "task", 2, 6, 7, moAnna, moCarl);
        task(loNew, "Abnahme", "appointment", 1, 8, 8, moBert);
        task(loNew, "Später", "task", 0, 9, 9, moAnna);
        PO2Project2 loProject = save(loNew);
        long llPlan = named(loProject, "Planen").getID();

        moSync.afterProjectSave(loProject);

        // For example, task 15 and resource 3 give 'POID#15.3'.
        EwsStandIn.Item loTask = item(ANNA, "POID#" + llPlan + "." + moAnna.getID());
        assertNotNull(loTask);
        assertEquals("Task", loTask.type);
        // The subject is the project name and the task name joined by a space, and the body is the
        // task's user comment.
        assertEquals("Umbau Planen", loTask.get("Subject"));
        assertEquals("Kommentar Planen", loTask.get("Body"));
        // A task with status 2 is expected as InProgress, and a completion of 0.25 as '25.0'
        // percent.
        assertEquals("InProgress", loTask.get("Status"));
        assertEquals("25.0", loTask.get("PercentComplete"));
        EwsStandIn.Item loApp = item(BERT, "POID#" + named(loProject, "Abnahme").getID() + "." + moBert.getID());
        assertNotNull(loApp);
        assertEquals("CalendarItem", loApp.type);
        // The 'appointment' task becomes a CalendarItem whose Start is the task's start instant.
        assertEquals(at(8, 8).toInstant().toString(), loApp.get("Start"));
        // The count is taken before the re-save so it can be compared afterwards.
        int liAnnaItems = moCtx.getExchange().getItems(ANNA).size();

        // erneut gespeichert: der Eintrag wird geändert, nicht verdoppelt
        named(loProject, "Planen").setUserComment("neuer Kommentar");
        moSync.afterProjectSave(save(loProject));
        assertEquals(liAnnaItems, moCtx.getExchange().getItems(ANNA).size());
        // The item found under the same identifier shows the new comment.
        assertEquals("neuer Kommentar", item(ANNA, "POID#" + llPlan + "." + moAnna.getID()).get("Body"));
    }

    @Test
    void changedItemComesBackIntoTheTask() throws Exception {
        PO2Project2 loNew = new PO2Project2();
        loNew.setShortName("Messe");
        task(loNew, "Stand bauen", "task", 2, 12, 13, moBert);
        PO2Project2 loProject = save(loNew);
        long llTask = named(loProject, "Stand bauen").getID();
        moSync.afterProjectSave(loProject);

        // in Outlook: Text, Fälligkeit, Status und Fortschritt geändert
        ExchangeService loOutlook = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        // A separate EWS client, logged in as the second mailbox's user, edits the exported task
        // the way an Outlook user would.
        loOutlook.setCredentials(new WebCredentials("bert", "x"));
        loOutlook.setUrl(new URI(moCtx.getExchange().getUrl()));
        POExchangeAPI loApi = new POExchangeAPI(loOutlook, "", "");
        Task loItem = loApi.getTaskFromFolderByPlanoutExtendedProperty(loApi.getTaskFolder(BERT), "POID#" + llTask + "." + moBert.getID());
        loItem.setBody(new MessageBody(BodyType.Text, "fertig, Abnahme am Freitag"));
        loItem.setDueDate(at(14, 11));
        loItem.setStatus(TaskStatus.Completed);
        loItem.setPercentComplete(100.0);
        // AlwaysOverwrite writes the changes even if the server holds a newer version.
        loItem.update(ConflictResolutionMode.AlwaysOverwrite);
        // daneben ein Eintrag des Exchange-Managers (Art "Table") mit der bloßen Objekt-ID
        loApi.createPlanoutTask(loApi.getTaskFolder(BERT), "Tabelle", "", "990001", 0, at(14, 16), at(14, 8), null);

        // The importer runs with the numeric-identifier item present as well; the checks below
        // cover only the project task.
        moSync.new Importer().run();

        PO2Task2 loTask = named(moProjects.getProject(loProject.getID()), "Stand bauen");
        assertEquals("fertig, Abnahme am Freitag", loTask.getUserComment());
        // Due date at(14, 11) comes back as end at(14, 16), moved to the working day's close at
        // 16:00.
        assertEquals(at(14, 16).getTime(), loTask.getEndDate().getTime()); // Ende des Arbeitstags
        // The start stays at 08:00 on day 12; the import does not move it.
        assertEquals(at(12, 8).getTime(), loTask.getStartDate().getTime());
        // The expected status is whatever the app's status mapping returns for 300.
        assertEquals(JPOInterface.getAppExt().getStatusMapping().getExternalStatus(300L), loTask.getControlStatus());
        // 100 percent comes back as a completion of 1.0.
        assertEquals(1.0f, loTask.getDegreeOfCompletion());
    }

    @Test
    void itemChangedByOneOfTwoResourcesComesBackIntoTheTask() throws Exception {
        PO2Project2 loNew = new PO2Project2();
        loNew.setShortName("Halle");
        // Both tasks go to both resources, so each task is exported to both mailboxes.
        task(loNew, "Aufbau", "task", 2, 12, 13, moAnna, moBert);
        task(loNew, "Abbau", "task", 2, 14, 15, moAnna, moBert);
        PO2Project2 loProject = save(loNew);
        moSync.afterProjectSave(loProject);

        // in Outlook ändert Anna ihren "Aufbau" und Bert seinen "Abbau"; welches Postfach zuerst
        // gelesen wird, ist offen, so liegt je Vorgang einmal der geänderte Eintrag vorn
        ExchangeService loOutlook = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        // Each mailbox changes a different task, so each task has exactly one changed item and one
        // unchanged copy.
        loOutlook.setCredentials(new WebCredentials("anna", "x"));
        loOutlook.setUrl(new URI(moCtx.getExchange().getUrl()));
        POExchangeAPI loApi = new POExchangeAPI(loOutlook, "", "");
        Task loItem = loApi.getTaskFromFolderByPlanoutExtendedProperty(loApi.getTaskFolder(ANNA),
                "POID#" + named(loProject, "Aufbau").getID() + "." + moAnna.getID());
        loItem.setBody(new MessageBody(BodyType.Text, "Anna: Aufbau erst ab Mittag"));
        loItem.update(ConflictResolutionMode.AlwaysOverwrite);
        loItem = loApi.getTaskFromFolderByPlanoutExtendedProperty(loApi.getTaskFolder(BERT), "POID#" + named(loProject, "Abbau").getID() + "." + moBert.getID());
        loItem.setBody(new MessageBody(BodyType.Text, "Bert: Abbau mit Hubwagen"));
        loItem.update(ConflictResolutionMode.AlwaysOverwrite);

        moSync.new Importer().run();

        PO2Project2 loSaved = moProjects.getProject(loProject.getID());
        assertEquals("Anna: Aufbau erst ab Mittag", named(loSaved, "Aufbau").getUserComment());
        // Both changed bodies must reach the saved tasks, neither overwritten by the other
        // resource's unchanged copy.
        assertEquals("Bert: Abbau mit Hubwagen", named(loSaved, "Abbau").getUserComment());
    }
}
