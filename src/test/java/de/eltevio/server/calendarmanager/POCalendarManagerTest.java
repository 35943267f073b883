/*
 * Exercises the calendar manager end to end. A Spring context wires the test database's JPA
 * factory, a JPA transaction manager, the messaging manager, the lock manager and the calendar
 * manager, and a JMS consumer on the lock manager's mutation topic checks that each save,
 * working-time change and duplication publishes one message for the touched calendar. Every test
 * creates its calendars through newCalendar, which already consumes the message of that first
 * save, so the next assertMessage call sees the message of the step that follows. The consumer is
 * created before any manager call because a plain topic subscriber only gets messages published
 * after it subscribed.
 */
package de.eltevio.server.calendarmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.lockmanager.POLockmanager;
import de.eltevio.server.lockmanager.POLockmanagerMutationmessageObject;
import de.eltevio.server.messaging.POMessagingManager;
import de.eltevio.server.messaging.POTestBroker;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.persistence.EntityManagerFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Speichern, Duplizieren und Ändern der Arbeitszeit über den Kalendermanager (Spring mit
 * Transaktionen, Derby); jede Änderung erreicht einen JMS-Client als Änderungsnachricht.
 */
class POCalendarManagerTest {

    /**
     * One temporary directory serves the whole class; start creates the test database in it once.
     */
    @TempDir
    static Path moDir;

    /**
     * The database, context, manager and connection are static because start builds them once for
     * all tests.
     */
    private static POEntityTestDatabase moDb;
    private static AnnotationConfigApplicationContext moContext;
    private static IPOCalendarManager moManager;
    private static Connection moConnection;
    /**
     * Session and consumer are rebuilt for every test, so a message one test leaves unread is
     * dropped with its session and cannot be taken for the next test's message.
     */
    private Session moSession;
    private MessageConsumer moConsumer;

    /**
     * Turns on annotation-driven transactions in the context, which use the bean named
     * transactionManager registered in start.
     */
    @EnableTransactionManagement
    static class POTxConfig {
    }

    @BeforeAll
    static void start() throws Exception {
        // The broker is prepared first; its URL is used below by the JMS client of the test.
        String lstrUrl = POTestBroker.prepare();
        moDb = new POEntityTestDatabase(moDir);
        moContext = new AnnotationConfigApplicationContext();
        // The factory comes from the test database through a supplier, so Spring uses that
        // instance instead of building its own.
        moContext.registerBean("entityManagerFactory", EntityManagerFactory.class, moDb::getFactory);
        moContext.registerBean("transactionManager", JpaTransactionManager.class, () -> new JpaTransactionManager(moDb.getFactory()));
        moContext.register(POTxConfig.class, POMessagingManager.class, POLockmanager.class, POCalendarManager.class);
        // The managers are only created by refresh, after the factory and transaction manager
        // beans are registered.
        moContext.refresh();
        // The bean is fetched by its interface, which also works when Spring has wrapped it in a
        // transaction proxy.
        moManager = moContext.getBean(IPOCalendarManager.class);

        ActiveMQConnectionFactory loFactory = new ActiveMQConnectionFactory(lstrUrl);
        // ActiveMQ only deserializes ObjectMessage content from trusted packages; the mutation
        // message object and the collections inside it come from these three.
        loFactory.setTrustedPackages(Arrays.asList("java.lang", "java.util", "de.eltevio.server.lockmanager"));
        moConnection = loFactory.createConnection();
        // A JMS connection delivers nothing to its consumers until it is started.
        moConnection.start();
    }

    /** Kontext bleibt offen, siehe POLockmanagerTest */
    @AfterAll
    static void stop() throws Exception {
        moConnection.close();
        moDb.close();
    }

    @BeforeEach
    void subscribe() throws Exception {
        // Non-transacted with automatic acknowledgement, so a message counts as consumed as soon
        // as receive returns it.
        moSession = moConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        moConsumer = moSession.createConsumer(moSession.createTopic(POLockmanager.TOPIC_MUTATION));
    }

    @AfterEach
    void unsubscribe() throws Exception {
        moSession.close();
    }

    /**
     * Takes the next message from the topic and checks that it concerns exactly one calendar,
     * carries the given mutation type and names client 5, the client ID every test passes as the
     * first manager argument.
     */
    private void assertMessage(long plCalendarID, short psMutation) throws Exception {
        // Waits at most ten seconds; on timeout receive returns null and the next assertion fails.
        ObjectMessage loMessage = (ObjectMessage) moConsumer.receive(10000);
        assertNotNull(loMessage, "keine Nachricht empfangen");
        POLockmanagerMutationmessageObject loMsg = (POLockmanagerMutationmessageObject) loMessage.getObject();
        assertEquals(POCalendarManager.OBJECT_TYPE_CALENDAR, loMsg.getObjectType());
        assertEquals(psMutation, loMsg.getMessageType());
        assertEquals(Collections.singletonList(plCalendarID), loMsg.getObjectIds());
        assertEquals(5, loMsg.getClientID());
    }

    /**
     * Local midnight of the given day as a Date, the form the worktime event and
     * getWorkcalendarDate use.
     */
    private static Date day(int piYear, int piMonth, int piDay) {
        return Date.from(LocalDate.of(piYear, piMonth, piDay).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The same day as a count of days since 1970-01-01, the form isDateBKT and getWorkDayNumber
     * take.
     */
    private static long dayNo(int piYear, int piMonth, int piDay) {
        return LocalDate.of(piYear, piMonth, piDay).toEpochDay();
    }

    /** Montag bis Freitag 8 bis 16 Uhr, 5. bis 18. Januar 2026 (Montag bis Sonntag) */
    private static POCalendarChangeWorktimeEvent twoWeeks() {
        // Calendar.MONDAY to Calendar.FRIDAY are five consecutive constants, so the set holds the
        // five weekdays.
        Set<Integer> loDays = new HashSet<>();
        for (int liDay = Calendar.MONDAY; liDay <= Calendar.FRIDAY; liDay++) {
            loDays.add(liDay);
        }
        // Start and end are millisecond offsets from midnight: 8 × 3,600,000 = 28,800,000 and 16 ×
        // 3,600,000 = 57,600,000.
        return new POCalendarChangeWorktimeEvent(day(2026, 1, 5), day(2026, 1, 18), loDays, 8 * 3600000L, 16 * 3600000L);
    }

    /**
     * Saves an empty calendar for client 5 and consumes its mutation message, type 5 for the first
     * save, so callers start with an empty topic.
     */
    private PO2WorkCalendar2 newCalendar(boolean pbSystem) throws Exception {
        PO2WorkCalendar2 loCal = new PO2WorkCalendar2();
        loCal.setSystemCalendar(pbSystem);
        PO2WorkCalendar2 loSaved = moManager.saveWorkcalendar(5, loCal);
        assertMessage(loSaved.getID(), (short) 5);
        return loSaved;
    }

    @Test
    void saveReachesListener() throws Exception {
        PO2WorkCalendar2 loSaved = newCalendar(true);
        assertTrue(loSaved.getID() > 0);
        // Read back through the manager, so the flag is checked as stored, not on the object just
        // saved.
        assertTrue(moManager.getWorkCalendar(loSaved.getID()).isSystemCalendar());

        // Saving the same object again with its ID set is answered with type 3 instead of 5.
        loSaved.setSystemCalendar(false);
        moManager.saveWorkcalendar(5, loSaved);
        assertMessage(loSaved.getID(), (short) 3);
        assertFalse(moManager.getWorkCalendar(loSaved.getID()).isSystemCalendar());
    }

    @Test
    void workingTimeChangeCreatesDaysAndReachesListener() throws Exception {
        long llID = newCalendar(false).getID();
        moManager.createWorkingTime(5, llID, twoWeeks());
        assertMessage(llID, (short) 3);

        PO2WorkCalendar2 loCal = moManager.getWorkCalendar(llID);
        // The event spans two full weeks, so one day object exists for each of the 14 days,
        // working or not.
        assertEquals(14, loCal.getWorkCalendarDays().size());
        // Friday of the first week is a working day, the Saturday after it is not.
        assertTrue(loCal.isDateBKT(dayNo(2026, 1, 9)));
        assertFalse(loCal.isDateBKT(dayNo(2026, 1, 10)));
        // Monday of the second week follows the five working days of the first week, so it is
        // working day 6.
        assertEquals(6, loCal.getWorkDayNumber(dayNo(2026, 1, 12), false));
        POWorkCalendarDay loMonday = loCal.getWorkDayByNo(6);
        // Asking for the whole time axis returns the full working time of that day: 16 − 8 hours =
        // 8 hours = 28,800,000 ms.
        assertEquals(8 * 3600000L, loMonday.getTimeBetween(Long.MIN_VALUE, Long.MAX_VALUE));
        // The day's ID is kept to prove below that the day object survives renumbering.
        long llMondayID = loMonday.getID();

        // Feiertag am 7. Januar: die folgenden Arbeitstage rücken eine Nummer vor, der Tag bleibt
        moManager.createWorkingTime(5, llID, new POCalendarChangeWorktimeEvent(day(2026, 1, 7), day(2026, 1, 7),
                Collections.emptySet(), 0, 0));
        // An empty weekday set with start and end 0 makes the single day of the event a
        // non-working day.
        assertMessage(llID, (short) 3);
        loCal = moManager.getWorkCalendar(llID);
        assertFalse(loCal.isDateBKT(dayNo(2026, 1, 7)));
        // With the Wednesday of the first week off, only four working days precede that Monday, so
        // its number drops from 6 to 5.
        assertEquals(5, loCal.getWorkDayNumber(dayNo(2026, 1, 12), false));
        assertEquals(llMondayID, loCal.getWorkDayByNo(5).getID());
        assertEquals(llMondayID, moManager.getDayObjectByID(llMondayID).getID());
    }

    @Test
    void duplicateCopiesDaysIntoTargetAndReachesListener() throws Exception {
        // The source gets the two-week working time and its message is consumed before the target
        // exists.
        long llSource = newCalendar(false).getID();
        moManager.createWorkingTime(5, llSource, twoWeeks());
        assertMessage(llSource, (short) 3);
        // Created after the source so that newCalendar consumes the target's own first-save
        // message.
        long llTarget = newCalendar(false).getID();

        // The source is read fresh from the manager so its day list is loaded; the target receives
        // the copies and gets the type 3 message.
        moManager.duplicate(5, llTarget, moManager.getWorkCalendar(llSource));
        assertMessage(llTarget, (short) 3);
        PO2WorkCalendar2 loTarget = moManager.getWorkCalendar(llTarget);
        assertEquals(14, loTarget.getWorkCalendarDays().size());
        // Working day 6 of the copy falls on the same Monday as in the source, as midnight
        // milliseconds.
        assertEquals(day(2026, 1, 12).getTime(), loTarget.getWorkcalendarDate(6));
        // Two weeks of Monday to Friday give 2 × 5 = 10 working days; the source still has them
        // after the copy.
        assertEquals(10, moManager.getWorkCalendar(llSource).getWorkCalendarDays().stream().filter(POWorkCalendarDay::getWorkingDay).count());

        // Duplicating into a calendar ID that was never saved fails with an exception.
        assertThrows(Exception.class, () -> moManager.duplicate(5, 999999, loTarget));
    }
}
