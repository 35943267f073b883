/*
 * Stands in for the application during tests. install puts a new instance into JPOInterface's
 * static slot; from then on, calendar lookups go through getBufferDelegate to one in-memory work
 * calendar, and licence checks go through getLicenseManager. The constructor fills that calendar
 * day by day. The static ms helpers turn a UTC date and hour into epoch milliseconds, so tests can
 * state expected times in the same zone the calendar uses.
 */
package de.eltevio.planout.common.Visualisierung;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.util.clientbuffer.IPOInterfaceBufferDelegate;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.PO2LicenseManager;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendarGroup;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Test-Anwendung der Planung (PO2AppExtension) mit einem Arbeitskalender im Speicher: Januar bis
 * März 2024, Montag bis Freitag 08:00-16:00 (UTC), Mittwoch 10.01.2024 arbeitsfrei.
 */
public class POTestPlanningCalendar extends JPOInterface {

    static {
        // Runs once when the class loads and changes the default time zone for the whole JVM, so
        // Date-based code agrees with the UTC values from ms.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    public static final LocalDate FREE_DAY = LocalDate.of(2024, 1, 10);

    private final PO2WorkCalendar2 moCalendar = new PO2WorkCalendar2();

    private POTestPlanningCalendar() {
        super(new PO2AppExtension());
        List<POWorkCalendarDay> loDays = new ArrayList<>();
        int liWorkDayNo = 0;
        // Covers 1 January to 31 March inclusive, 91 days in the leap year 2024. Dates outside
        // this range have no calendar entry.
        for (LocalDate loDate = LocalDate.of(2024, 1, 1); loDate.isBefore(LocalDate.of(2024, 4, 1)); loDate = loDate.plusDays(1)) {
            POWorkCalendarDay loDay = new POWorkCalendarDay();
            loDay.setDate(new Date(ms(loDate, 0)));
            boolean lbWork = loDate.getDayOfWeek().getValue() <= 5 && !loDate.equals(FREE_DAY);
            loDay.setWorkingDay(lbWork);
            if (lbWork) {
                // Numbers count only working days: Monday 1 January is 1 and Tuesday 9 January is
                // 7. Thursday 11 January is 8 because the free Wednesday gets no number.
                // Non-working days get neither a number nor an interval.
                loDay.setWorkDayNumber(++liWorkDayNo);
                loDay.setIntervalFrom(new Date(ms(loDate, 8)));
                loDay.setIntervalTo(new Date(ms(loDate, 16)));
            }
            loDays.add(loDay);
        }
        moCalendar.setWorkCalendarDays(loDays);
    }

    /**
     * Legt die Test-Anwendung an und macht sie zur Instanz von JPOInterface.
     */
    public static POTestPlanningCalendar install() {
        POTestPlanningCalendar loInterface = new POTestPlanningCalendar();
        // Overwrites any earlier instance, so each test class that calls install gets a freshly
        // built calendar.
        mJPOInterface = loInterface;
        de.eltevio.planout.common.util.POAppProperty loProp = new de.eltevio.planout.common.util.POAppProperty();
        loProp.mstrName = "pro_taskStartDateOnPrefDate";
        loProp.mstrValue = "0";
        // The property is put into the map from getPropertyInstance under its own name and
        // replaces any entry with that name.
        getPropertyInstance().put(loProp.mstrName, loProp);
        return loInterface;
    }

    /** Nimmt die Test-Anwendung wieder weg (die nächste Instanz wird neu angelegt). */
    public static void uninstall() {
        mJPOInterface = null;
    }

    public static long ms(LocalDate poDate, int piHour) {
        // The hour must be 0-23, otherwise LocalTime.of throws DateTimeException. For example,
        // ms(2024-01-08, 8) is Monday 8 January 08:00 UTC.
        return LocalDateTime.of(poDate, java.time.LocalTime.of(piHour, 0)).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    public static long ms(int piMonth, int piDay, int piHour) {
        // The year is fixed to 2024, so ms(1, 10, 12) is noon on the free Wednesday.
        return ms(LocalDate.of(2024, piMonth, piDay), piHour);
    }

    /** Der Lizenzmanager der Planung mit ihrem Lizenzmodul (4). */
    @Override
    public JPOLicenseManager getLicenseManager() {
        // Created lazily on the first call and reused on later calls.
        if (null == m_nLicenseManager) {
            m_nLicenseManager = new PO2LicenseManager() {
                // Zusatzmodule (Skripte) wie beim Basis-Lizenzmanager nach den Lizenzdaten, die ein Test setzt
                @Override
                public boolean isLicensed(Object poObject) {
                    // For application options, once a test has set licence data, the answer comes
                    // from that data by the option's internal name. Every other object, and every
                    // call before data is set, falls back to PO2LicenseManager.
                    return poObject instanceof OCApplicationOptions && null != moLicenseData
                            ? moLicenseData.getToolLicense(((OCApplicationOptions) poObject).getInternalName()) : super.isLicensed(poObject);
                }
            };
            m_nLicenseManager.addLicense(4, 4L);
        }
        return m_nLicenseManager;
    }

    @Override
    public long getClientID() {
        return 0;
    }

    @Override
    public IPOInterfaceBufferDelegate getBufferDelegate() {
        // Each call returns a new delegate, but every delegate hands out the same moCalendar for
        // any calendar ID, reports no calendar groups and ignores virtual calendars.
        return new IPOInterfaceBufferDelegate() {
            @Override
            public PO2WorkCalendar2 getSystemCalendar() {
                return moCalendar;
            }

            @Override
            public PO2WorkCalendar2 getWorkCalendar(long plCalendar) {
                return moCalendar;
            }

            @Override
            public List<PO2WorkCalendarGroup> getAllWorkCalendarGroups() {
                return new ArrayList<>();
            }

            @Override
            public void setVirtualCalendar(PO2WorkCalendar2 poCalendar) {
            }
        };
    }
}
