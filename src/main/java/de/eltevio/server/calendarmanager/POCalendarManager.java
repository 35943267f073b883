/*
 * Reads and writes work calendars and calendar groups through JPA. Loaded calendars are kept in a
 * per-ID buffer that getWorkCalendar fills, and getSystemCalendar and getAllWorkCalendars both
 * read through it. The writers saveWorkcalendar, duplicate and createWorkingTime change the
 * calendar inside a transaction and flush it. Each then registers an after-commit hook that raises
 * a generation counter, drops the calendar from the buffer and publishes a mutation message of
 * object type 8. The generation counter stops a read that began before such an eviction from
 * putting its stale result back into the buffer. applyWorkingTime builds the days both for
 * worktime changes and for the new system calendar.
 */
package de.eltevio.server.calendarmanager;

import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendarGroup;
import de.eltevio.server.lockmanager.IPOLockmanager;
import de.eltevio.server.lockmanager.POLockmanagerMutationmessage;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Liest und schreibt Arbeitskalender und Kalendergruppen über JPA. Gelesene Kalender (mit ihren
 * Tagen) bleiben im Puffer, denn die Kalenderrechnung (POWorkCalendar) fragt sie auf dem Server für
 * jeden Tag erneut ab. Nach dem Commit einer Änderung fällt der Kalender aus dem Puffer und die
 * Clients erhalten über den Sperrenmanager eine Änderungsnachricht.
 */
@Service("POCalendarManager")
public class POCalendarManager implements IPOCalendarManager {

    private static final Logger LOG = LoggerFactory.getLogger(POCalendarManager.class);

    /** Objektart Arbeitskalender in den Änderungsnachrichten */
    public static final short OBJECT_TYPE_CALENDAR = 8;

    /** Der beim Start angelegte Systemkalender reicht bis zum Ende dieses Jahres nach dem laufenden */
    private static final int SYSTEM_CALENDAR_YEARS_AHEAD = 5;

    @PersistenceContext
    private EntityManager moEntityManager;

    @Autowired
    private IPOLockmanager moLockManager;

    /** gelesene Kalender nach ID */
    private final Map<Long, PO2WorkCalendar2> moCalendarBuffer = new ConcurrentHashMap<>();

    /** wird vor jedem Entfernen aus dem Puffer erhöht */
    private final AtomicLong moBufferGeneration = new AtomicLong();

    @Override
    @Transactional(readOnly = true)
    public PO2WorkCalendar2 getSystemCalendar() throws Exception {
        // Takes the lowest ID among calendars flagged as system calendar, so with several flagged
        // the oldest by ID wins. The full calendar then comes through getWorkCalendar and
        // therefore through the buffer.
        List<Long> loIDs = moEntityManager
                .createQuery("select c.ID from PO2WorkCalendar2 c where c.systemCalendar = :sys order by c.ID", Long.class)
                .setParameter("sys", true).setMaxResults(1).getResultList();
        // createSystemCalendar treats this null as the signal to build a new system calendar.
        if (loIDs.isEmpty()) {
            LOG.warn("Kein Systemkalender vorhanden");
            return null;
        }
        return getWorkCalendar(loIDs.get(0));
    }

    @Override
    @Transactional(readOnly = true)
    public PO2WorkCalendar2 getWorkCalendar(long plCalendarID) throws Exception {
        // A buffer hit returns the shared buffered instance itself, so every caller gets the same
        // object.
        PO2WorkCalendar2 loCalendar = moCalendarBuffer.get(plCalendarID);
        if (null == loCalendar) {
            // The generation is read before the database load. If an after-commit eviction raises
            // it in the meantime, the compute below keeps the current entry instead of the
            // possibly stale load. Example: generation 4 is read, then a commit raises it to 5 and
            // removes ID 12; compute sees 5 != 4 and leaves the slot empty, so the next call
            // reloads.
            long llGeneration = moBufferGeneration.get();
            // die Tage werden mit dem Kalender gelesen (EAGER)
            PO2WorkCalendar2 loLoaded = moEntityManager.find(PO2WorkCalendar2.class, plCalendarID);
            loCalendar = loLoaded;
            // Unknown IDs are never buffered, so each lookup of a missing calendar queries the
            // database again and returns null.
            if (null != loCalendar) {
                // compute runs atomically per key. The caller still gets loLoaded even when it is
                // not buffered.
                moCalendarBuffer.compute(plCalendarID, (k, v) -> moBufferGeneration.get() == llGeneration ? loLoaded : v);
            }
        }
        return loCalendar;
    }

    @Override
    @Transactional(readOnly = true)
    public List<PO2WorkCalendar2> getAllWorkCalendars() throws Exception {
        List<PO2WorkCalendar2> loResult = new ArrayList<>();
        // Only IDs are queried here; each calendar then loads through getWorkCalendar, so buffered
        // ones are reused. The result keeps ID order.
        for (Long loID : moEntityManager.createQuery("select c.ID from PO2WorkCalendar2 c order by c.ID", Long.class).getResultList()) {
            loResult.add(getWorkCalendar(loID));
        }
        return loResult;
    }

    @Override
    @Transactional(readOnly = true)
    public POWorkCalendarDay getDayObjectByID(Long plDayID) throws Exception {
        return moEntityManager.find(POWorkCalendarDay.class, plDayID);
    }

    @Override
    @Transactional(readOnly = true)
    public List<PO2WorkCalendarGroup> getAllWorkcalendarGroups() throws Exception {
        // Copied into a new ArrayList, so callers get a modifiable list separate from the query
        // result.
        return new ArrayList<>(moEntityManager
                .createQuery("from PO2WorkCalendarGroup order by ID", PO2WorkCalendarGroup.class).getResultList());
    }

    @Override
    @Transactional(readOnly = true)
    public PO2WorkCalendarGroup getWorkcalendarGroup(long plGroupID) throws Exception {
        return moEntityManager.find(PO2WorkCalendarGroup.class, plGroupID);
    }

    @Override
    @Transactional
    public PO2WorkCalendar2 saveWorkcalendar(long plClientID, PO2WorkCalendar2 poCalendar) throws Exception {
        // The mutation kind is fixed before merge, because merge gives a new calendar its ID. ID 0
        // means create and any other ID means update.
        short lsMutation = 0 == poCalendar.getID() ? POLockmanagerMutationmessage.MESSAGE_CREATE : POLockmanagerMutationmessage.MESSAGE_UPDATE;
        PO2WorkCalendar2 loSaved = moEntityManager.merge(poCalendar);
        // flush sends the changes now, so database errors are raised inside this call rather than
        // at commit.
        moEntityManager.flush();
        announceAfterCommit(plClientID, loSaved.getID(), lsMutation);
        return loSaved;
    }

    @Override
    @Transactional
    public PO2WorkCalendar2 duplicate(long plClientID, long plTargetID, PO2WorkCalendar2 poSource) throws Exception {
        // Loaded through findForUpdate rather than the buffer, so the buffered instance that
        // readers share is not edited before commit.
        PO2WorkCalendar2 loTarget = findForUpdate(plTargetID);
        List<POWorkCalendarDay> loDays = loTarget.getWorkCalendarDays();
        // Target days are keyed by local day number, so they match by calendar date, not by exact
        // timestamp. If two target days share a date, the later one in the list takes the key, and
        // the earlier one is neither updated nor removed.
        Map<Long, POWorkCalendarDay> loOld = new HashMap<>();
        for (POWorkCalendarDay loDay : loDays) {
            loOld.put(dayNumber(loDay.getDate()), loDay);
        }
        for (POWorkCalendarDay loSourceDay : poSource.getWorkCalendarDays()) {
            // remove both fetches the match and marks it as kept. Whatever remains in loOld
            // afterwards has no source day and is removed below.
            POWorkCalendarDay loDay = loOld.remove(dayNumber(loSourceDay.getDate()));
            if (null == loDay) {
                loDay = new POWorkCalendarDay();
                loDay.setDate(loSourceDay.getDate());
                loDays.add(loDay);
            }
            // The source's work day number is copied as is, without renumbering.
            loDay.setWorkingDay(loSourceDay.getWorkingDay());
            loDay.setIntervalFrom(loSourceDay.getIntervalFrom());
            loDay.setIntervalTo(loSourceDay.getIntervalTo());
            loDay.setWorkDayNumber(loSourceDay.getWorkDayNumber());
        }
        // Tage, die die Vorlage nicht hat
        loDays.removeAll(loOld.values());
        loTarget.setWorkCalendarDays(loDays);
        moEntityManager.flush();
        announceAfterCommit(plClientID, plTargetID, POLockmanagerMutationmessage.MESSAGE_UPDATE);
        return loTarget;
    }

    @Override
    @Transactional
    public PO2WorkCalendar2 createWorkingTime(long plClientID, long plCalendarID, POCalendarChangeWorktimeEvent poEvent) throws Exception {
        // The managed day list is changed in place, and applyWorkingTime appends any missing days
        // to it.
        PO2WorkCalendar2 loCalendar = findForUpdate(plCalendarID);
        List<POWorkCalendarDay> loDays = loCalendar.getWorkCalendarDays();
        applyWorkingTime(loDays, poEvent);
        loCalendar.setWorkCalendarDays(loDays);
        moEntityManager.flush();
        announceAfterCommit(plClientID, plCalendarID, POLockmanagerMutationmessage.MESSAGE_UPDATE);
        return loCalendar;
    }

    @Override
    @Transactional
    public PO2WorkCalendar2 createSystemCalendar() throws Exception {
        // An existing system calendar is returned unchanged, so repeated server starts reuse it.
        PO2WorkCalendar2 loSystem = getSystemCalendar();
        if (null != loSystem) {
            return loSystem;
        }
        // Montag bis Freitag 8 bis 16 Uhr (480 Minuten), vom 1.1. des Vorjahres bis zum 31.12. in fünf Jahren
        Set<Integer> loWeekdays = new HashSet<>();
        for (int liDay = Calendar.MONDAY; liDay <= Calendar.FRIDAY; liDay++) {
            loWeekdays.add(liDay);
        }
        ZoneId loZone = ZoneId.systemDefault();
        int liYear = LocalDate.now(loZone).getYear();
        // With current year Y the range runs from January 1 of Y-1 to December 31 of Y+5. The work
        // time is 8 * 3600000 = 28,800,000 ms (8:00) to 16 * 3600000 = 57,600,000 ms (16:00) after
        // midnight.
        POCalendarChangeWorktimeEvent loEvent = new POCalendarChangeWorktimeEvent(
                Date.from(LocalDate.of(liYear - 1, 1, 1).atStartOfDay(loZone).toInstant()),
                Date.from(LocalDate.of(liYear + SYSTEM_CALENDAR_YEARS_AHEAD, 12, 31).atStartOfDay(loZone).toInstant()),
                loWeekdays, 8 * 3600000L, 16 * 3600000L);
        loSystem = new PO2WorkCalendar2();
        loSystem.setSystemCalendar(true);
        List<POWorkCalendarDay> loDays = new ArrayList<>();
        applyWorkingTime(loDays, loEvent);
        loSystem.setWorkCalendarDays(loDays);
        // Unlike the other writers, this method registers no after-commit announcement.
        moEntityManager.persist(loSystem);
        moEntityManager.flush();
        LOG.info("Systemkalender {} angelegt ({} Tage)", loSystem.getID(), loDays.size());
        return loSystem;
    }

    /**
     * Setzt die Tage von/bis des Ereignisses in poDays auf dessen Arbeitszeit (fehlende werden
     * angelegt) und nummeriert die Arbeitstage in Datumsfolge neu (ab 1).
     */
    private static void applyWorkingTime(List<POWorkCalendarDay> poDays, POCalendarChangeWorktimeEvent poEvent) {
        Map<Long, POWorkCalendarDay> loByDate = new HashMap<>();
        for (POWorkCalendarDay loDay : poDays) {
            loByDate.put(dayNumber(loDay.getDate()), loDay);
        }
        ZoneId loZone = ZoneId.systemDefault();
        // The end day is inclusive because the loop runs while the date is not after loLast. So
        // from == to yields one day, and to before from yields none.
        LocalDate loLast = LocalDate.ofEpochDay(dayNumber(poEvent.getTo()));
        for (LocalDate loDate = LocalDate.ofEpochDay(dayNumber(poEvent.getFrom())); !loDate.isAfter(loLast); loDate = loDate.plusDays(1)) {
            // Midnight in the default zone becomes the stored Date of a newly created day.
            long llStart = loDate.atStartOfDay(loZone).toInstant().toEpochMilli();
            POWorkCalendarDay loDay = loByDate.get(loDate.toEpochDay());
            if (null == loDay) {
                loDay = new POWorkCalendarDay();
                loDay.setDate(new Date(llStart));
                poDays.add(loDay);
            }
            // DayOfWeek: 1 = Montag ... 7 = Sonntag, Calendar: 1 = Sonntag ... 7 = Samstag
            int liWeekday = loDate.getDayOfWeek().getValue() % 7 + Calendar.SUNDAY;
            // Worked example of the conversion above: Monday has getValue 1, and 1 % 7 + 1 = 2 =
            // Calendar.MONDAY. Sunday gives 7 % 7 + 1 = 1 = Calendar.SUNDAY, and Saturday gives 6
            // + 1 = 7.
            boolean lbWorking = poEvent.isWorkingWeekday(liWeekday);
            loDay.setWorkingDay(lbWorking);
            // The offset is added to the local date-time and only then zoned, so on a
            // daylight-saving change day 8:00 stays wall-clock 8:00. Days that are not working
            // days get null intervals.
            loDay.setIntervalFrom(lbWorking ? Date.from(loDate.atStartOfDay().plus(Duration.ofMillis(poEvent.getWorkFrom())).atZone(loZone).toInstant()) : null);
            loDay.setIntervalTo(lbWorking ? Date.from(loDate.atStartOfDay().plus(Duration.ofMillis(poEvent.getWorkTo())).atZone(loZone).toInstant()) : null);
        }
        // Arbeitstage in Datumsfolge neu nummerieren (ab 1)
        List<POWorkCalendarDay> loSorted = new ArrayList<>(poDays);
        // A sorted copy is numbered, so the order of poDays stays as it was. Days outside the
        // event range are renumbered too.
        loSorted.sort(Comparator.comparing(POWorkCalendarDay::getDate));
        int liNo = 1;
        for (POWorkCalendarDay loDay : loSorted) {
            // Example starting on a Monday with Monday to Friday working: Monday to Friday get 1
            // to 5, Saturday and Sunday get 0, and the next Monday gets 6.
            loDay.setWorkDayNumber(loDay.getWorkingDay() ? liNo++ : 0);
        }
    }

    /**
     * Der Kalender zum Ändern (aus der Datenbank, nicht aus dem Puffer).
     */
    private PO2WorkCalendar2 findForUpdate(long plCalendarID) throws Exception {
        PO2WorkCalendar2 loCalendar = moEntityManager.find(PO2WorkCalendar2.class, plCalendarID);
        // Throws instead of returning null, so duplicate and createWorkingTime stop before
        // changing any days.
        if (null == loCalendar) {
            throw new Exception("Arbeitskalender " + plCalendarID + " ist nicht vorhanden");
        }
        return loCalendar;
    }

    /**
     * Tagesnummer (Tage seit 1970) des Zeitpunkts in der Standard-Zeitzone, wie PO2WorkCalendar2
     * sie rechnet.
     */
    private static long dayNumber(Date poDate) {
        // Relies on the JVM default zone, so stored days and event dates only match while they are
        // converted in the same zone.
        return Instant.ofEpochMilli(poDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    /**
     * Nach dem Commit: Kalender aus dem Puffer nehmen und die Änderung an die Clients melden (erst
     * dann lesen sie den neuen Stand).
     */
    private void announceAfterCommit(long plClientID, long plCalendarID, short psMutation) {
        // Registering needs active transaction synchronization, which the @Transactional callers
        // provide. afterCommit does not run after a rollback, so the buffer and the clients then
        // stay as they were.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                // Raised before the removal, so a load that read the old generation cannot
                // re-insert its result after the remove.
                moBufferGeneration.incrementAndGet();
                moCalendarBuffer.remove(plCalendarID);
                moLockManager.publishMutationMessage(plClientID, OBJECT_TYPE_CALENDAR, plCalendarID, psMutation);
            }
        });
    }
}
