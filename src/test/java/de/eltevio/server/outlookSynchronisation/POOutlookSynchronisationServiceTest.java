/*
 * Sets up a database with two resources and several projects and tasks, saves appointments into a
 * calendar through the EWS client API, then waits until the running synchronisation service has
 * carried an appointment's start into one task. The static context is built once before all tests
 * and closed after them. exec and startInDB each run one native statement in their own
 * transaction, so the inserted rows exist before the appointments are saved. The single test then
 * checks which tasks took over the moved start and which kept the start written by task.
 */
package de.eltevio.server.outlookSynchronisation;

import static de.eltevio.server.exchangemanager.POExchangeTestContext.BERT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.server.exchangemanager.POExchangeTestContext;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.resourcemanager.POResourceManagerLegacy;

import java.net.URI;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import javax.persistence.Query;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Outlook-Synchronisation der ersten Art ("Auto"): der Dienst liest alle fünf Sekunden die mit
 * Vorgang und Ressource markierten Termine der Ressourcen aus dem EWS-Stand-in, übergibt sie dem
 * User-Exit ServerReceiveOutlookAppointment (Testskript: Beginn und Ende in den Vorgang) und
 * speichert das Projekt. Vorlagen und erledigte Vorgänge bleiben, wie sie sind; ein Postfach, das es
 * nicht gibt, bricht den Durchlauf ab, bevor das Projekt gespeichert ist.
 */
class POOutlookSynchronisationServiceTest {

    /**
     * Each id is written as RES_ID into T_RES and reused as RES_FK for task assignments; BERT_ID
     * is also the second number in every appointment subject.
     */
    private static final long BERT_ID = 901;
    /** Mail-Adresse ohne Postfach im Stand-in */
    private static final long CARL_ID = 902;

    @TempDir
    static Path moDir;

    private static POExchangeTestContext moCtx;

    @BeforeAll
    static void start() throws Exception {
        // The mode "Auto" and a callback that registers the license manager, the legacy resource
        // manager and the synchronisation service are handed to the shared context.
        moCtx = new POExchangeTestContext(moDir, "Auto",
                c -> c.register(POLicensemanager.class, POResourceManagerLegacy.class, POOutlookSynchronisationService.class));
        exec("INSERT INTO T_RES (RES_ID, SHORT_NAME, EMAIL_TO) VALUES (?, 'Bert', ?)", BERT_ID, BERT);
        exec("INSERT INTO T_RES (RES_ID, SHORT_NAME, EMAIL_TO) VALUES (?, 'Carl', 'carl@example.org')", CARL_ID);
        // Runs only after both inserts, so resource BERT_ID already exists in T_RES when the
        // client interface reads it.
        JPOInterface.getInstance().getResource(BERT_ID, true);
    }

    @AfterAll
    static void stop() {
        moCtx.close();
    }

    /**
     * Binds the varargs by position: poArgs[0] goes to placeholder 1, so the arguments must follow
     * the order of the '?' in the SQL. The update count is returned from the transaction but not
     * used.
     */
    private static void exec(String pstrSQL, Object... poArgs) {
        moCtx.getDb().inTransaction(em -> {
            Query loQuery = em.createNativeQuery(pstrSQL);
            for (int i = 0; i < poArgs.length; i++) {
                loQuery.setParameter(i + 1, poArgs[i]);
            }
            return loQuery.executeUpdate();
        });
    }

    private static long startInDB(long plTaskID) {
        // Reads the target start from T_TASK itself rather than from any loaded project, as epoch
        // milliseconds. getSingleResult throws if no row has that task id.
        return moCtx.getDb().inTransaction(em -> ((Timestamp) em.createNativeQuery("SELECT DATESTART_TARGET FROM T_TASK WHERE TASK_ID = ?")
                .setParameter(1, plTaskID).getSingleResult()).getTime());
    }

    /** Januar 2026, Tag und Stunde in der Standard-Zeitzone. */
    private static Date at(int piDay, int piHour) {
        // Uses the JVM default zone, as Timestamp does when values are written and read, so at(14,
        // 9).getTime() can be compared directly with the value returned by startInDB.
        return Date.from(LocalDateTime.of(2026, 1, piDay, piHour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * A project is a T_TASK row whose PROJECT_FK is its own id; piTemplate 1 marks a template. The
     * span at(5, 8) to at(30, 16) encloses both the task dates and the moved appointment.
     */
    private static void project(long plID, int piTemplate) {
        exec("INSERT INTO T_TASK (TASK_ID, PROJECT_FK, TEMPLATE, SHORT_NAME, DATESTART_TARGET, DATEEND_TARGET) VALUES (?, ?, ?, 'P', ?, ?)",
                plID, plID, piTemplate, new Timestamp(at(5, 8).getTime()), new Timestamp(at(30, 16).getTime()));
    }

    /** Vorgang vom 12. bis 13. Januar mit der Ressource, Status extern (4 = intern 300, erledigt) */
    private static void task(long plID, long plProject, int piStatus, long plResource) {
        // TASK_RES_ID reuses the task id, so this helper can give each task only one resource.
        exec("INSERT INTO T_TASK (TASK_ID, PROJECT_FK, SHORT_NAME, CONTROL_STATUS, DATESTART_TARGET, DATEEND_TARGET) VALUES (?, ?, 'T', ?, ?, ?)",
                plID, plProject, piStatus, new Timestamp(at(12, 8).getTime()), new Timestamp(at(13, 16).getTime()));
        exec("INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) VALUES (?, ?, ?)", plID, plID, plResource);
    }

    /** In Berts Kalender: der markierte Termin, auf den 14. bis 15. Januar verschoben */
    private static void movedAppointment(long plTaskID) throws Exception {
        ExchangeService loOutlook = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        loOutlook.setCredentials(new WebCredentials("bert", "x"));
        // The client talks to the URL of the context's exchange endpoint, the same one the service
        // reads from.
        loOutlook.setUrl(new URI(moCtx.getExchange().getUrl()));
        Appointment loApp = new Appointment(loOutlook);
        // The subject ends in "POID#" followed by the task id, a dot and the resource id, for
        // example "Messe POID#2001.901". This gives the appointment both the task and resource
        // BERT_ID.
        loApp.setSubject("Messe POID#" + plTaskID + "." + BERT_ID);
        loApp.setStart(at(14, 9));
        loApp.setEnd(at(15, 15));
        // Saved into the calendar of the mailbox BERT, which is the EMAIL_TO of resource BERT_ID.
        loApp.save(new FolderId(WellKnownFolderName.Calendar, new Mailbox(BERT)));
    }

    @Test
    void movedAppointmentComesBackIntoTheTask() throws Exception {
        // Task 1001 belongs to template project 1000; it gets an appointment but must keep its
        // start.
        project(1000, 1); // Vorlage
        task(1001, 1000, 0, BERT_ID);
        project(2000, 0);
        task(2001, 2000, 0, BERT_ID);
        task(2002, 2000, 4, BERT_ID); // erledigt
        // Project 3000 holds a task for BERT_ID and a task for CARL_ID, whose address has no
        // mailbox.
        project(3000, 0); // Carl: kein Postfach
        task(3001, 3000, 0, BERT_ID);
        task(3002, 3000, 0, CARL_ID);
        // Task 3002 gets no appointment; all four appointments go into the one calendar of BERT.
        for (long llTask : new long[] { 1001, 2001, 2002, 3001 }) {
            movedAppointment(llTask);
        }

        // Polls every 200 ms for up to 30 s. The loop leaves early once task 2001 shows the moved
        // start; a timeout only shows up as the assertEquals mismatch below.
        long llDeadline = System.currentTimeMillis() + 30000;
        while (startInDB(2001) != at(14, 9).getTime() && System.currentTimeMillis() < llDeadline) {
            Thread.sleep(200);
        }
        assertEquals(at(14, 9).getTime(), startInDB(2001));
        // Checked only after task 2001 has changed, so at least one run has passed the done task
        // 2002 and template task 1001, and both must still hold at(12, 8).
        assertEquals(at(12, 8).getTime(), startInDB(2002));
        assertEquals(at(12, 8).getTime(), startInDB(1001));

        // Projekt 3000: Berts Termin ist im geladenen Projekt angekommen, Carls Postfach fehlt, daher
        // bricht der Durchlauf vor dem Speichern ab
        JPOGanttProcess loLoaded = JPOInterface.getInstance().getProject(new PDProcessTypeID(3000, 2)).getChilds().get(0);
        // Shares the first loop's deadline. It watches the in-memory start of the first child of
        // project 3000, which changes even though that project is never saved.
        while (loLoaded.getStartDate() != at(14, 9).getTime() && System.currentTimeMillis() < llDeadline) {
            Thread.sleep(200);
        }
        assertEquals(at(14, 9).getTime(), loLoaded.getStartDate());
        // The extra second gives a save that should not happen time to reach the database before
        // task 3001 is checked to still hold its original start.
        Thread.sleep(1000);
        assertEquals(at(12, 8).getTime(), startInDB(3001));
    }
}
