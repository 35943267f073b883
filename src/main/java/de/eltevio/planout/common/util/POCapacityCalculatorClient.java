/*
 * Computes per-day capacities for resources and resource roles as PO2CapacityDay objects, reading
 * resources, calendars and capacity changes through the application's bean access. Each public
 * call creates a POCalculation for one inclusive day range. That calculation caches calendars and
 * every computed capacity array, so a resource shared by several parents or roles is computed once
 * per call. Capacity changes are cached across calls in a static concurrent map keyed by resource
 * ID until clearCapacityChanges empties it. Changes stored elsewhere therefore appear only after
 * clearing.
 */
package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POBeanAccess;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2CapacityDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2ResourceRole;
import de.eltevio.planout.po2.dataObject.PO2ResourceRoleRelation;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;

import java.rmi.RemoteException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Berechnet die Kapazität (Millisekunden) von Ressourcen je Tag (Tage seit 1970) über die Dienste
 * der Anwendung (Ressourcen-Delegate, Kalender- und Kapazitätsmanager):
 * <ul>
 * <li>Ressource der untersten Ebene: die Arbeitszeit ihres Kalendertages (ohne Kalender der
 * Systemkalender); eine aktive Kapazitätsänderung an dem Tag nimmt ihr die Kapazität.</li>
 * <li>Ressource mit Kindern: die Summe der Kinder, jedes mit seinem Hierarchiefaktor.</li>
 * <li>Ressourcenrolle: die Summe ihrer Ressourcen, jede mit dem Faktor ihrer Zuordnung.</li>
 * </ul>
 * Die gelesenen Kapazitätsänderungen bleiben je Ressource im Puffer, bis
 * {@link #clearCapacityChanges()} ihn leert.
 */
public final class POCapacityCalculatorClient {

    /** Kapazitätsänderungen je Ressource: Kalendertag → Änderungen */
    private static final Map<Long, Map<Long, PO2CapacityChangeDay>> moChangeBuffer = new ConcurrentHashMap<>();

    private POCapacityCalculatorClient() {
    }

    /**
     * Die Kapazitäten aller Ressourcen und Rollen: Ressource → Tag → Kapazität.
     */
    public static Map<Long, Map<Long, PO2CapacityDay>> getAllCapacities(long plFrom, long plUntil) throws Exception {
        // A single calculation serves all resources, so children and role members already computed
        // for one entry are reused for the next.
        POCalculation loCalc = new POCalculation(plFrom, plUntil);
        Map<Long, Map<Long, PO2CapacityDay>> loResult = new HashMap<>();
        for (JPOInterfaceResource loRes : access().getResourceDelegate().getAllInterfaceResources()) {
            Map<Long, PO2CapacityDay> loDays = new LinkedHashMap<>();
            for (PO2CapacityDay loDay : loCalc.days(loRes)) {
                loDays.put(loDay.getCapacityDay(), loDay);
            }
            // The outer map is keyed by resource ID; the inner LinkedHashMap keeps the days in
            // ascending order.
            loResult.put(loRes.getID(), loDays);
        }
        return loResult;
    }

    /**
     * Die Kapazitäten der Ressource vom Tag plFrom bis plUntil (beide eingeschlossen); leer für eine
     * unbekannte Ressource.
     */
    public static List<PO2CapacityDay> getCapacities(long plResource, long plFrom, long plUntil) throws RemoteException {
        try {
            JPOInterfaceResource loRes = access().getResourceDelegate().getResource(plResource);
            // An unknown resource yields an empty list rather than an error.
            return null == loRes ? new ArrayList<>() : new POCalculation(plFrom, plUntil).days(loRes);
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any other failure is wrapped so callers only handle RemoteException, with the
            // original exception kept as cause.
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

    /**
     * Verwirft die gepufferten Kapazitätsänderungen; die nächste Berechnung liest sie neu.
     */
    public static void clearCapacityChanges() {
        moChangeBuffer.clear();
    }

    private static POBeanAccess access() {
        return JPOInterface.getInstance().getBeanAccess();
    }

    /**
     * Eine Berechnung über einen Zeitraum; merkt sich Kalender und schon berechnete Ressourcen.
     */
    private static final class POCalculation {
        private final long mlFrom;
        private final long mlUntil;
        /**
         * Maps calendar ID to calendar. A stored null records a calendar that was not found, so it
         * is not requested again.
         */
        private final Map<Long, PO2WorkCalendar2> moCalendars = new HashMap<>();
        /**
         * Maps resource ID to capacity per day; index 0 is day mlFrom.
         */
        private final Map<Long, long[]> moCapacities = new HashMap<>();

        POCalculation(long plFrom, long plUntil) {
            mlFrom = plFrom;
            // An end before the start gives an empty range. For example, from 10 until 5 sets
            // mlUntil to 9, so the arrays have length 9 − 10 + 1 = 0.
            mlUntil = Math.max(plFrom - 1, plUntil);
        }

        List<PO2CapacityDay> days(JPOInterfaceResource poRes) throws Exception {
            long[] loCap = capacities(poRes);
            List<PO2CapacityDay> loResult = new ArrayList<>();
            // For a leaf, the change entry of each day is attached as well, looked up by the
            // calendar day's ID. Parents and roles carry no changes.
            for (int i = 0; i < loCap.length; i++) {
                PO2CapacityChangeDay loChanges = null;
                if (isLeaf(poRes)) {
                    POWorkCalendarDay loDay = calendarDay(poRes, mlFrom + i);
                    loChanges = null == loDay ? null : changes(poRes.getID()).get(loDay.getID());
                }
                loResult.add(new PO2CapacityDay(poRes.getID(), mlFrom + i, loCap[i], loChanges));
            }
            return loResult;
        }

        private long[] capacities(JPOInterfaceResource poRes) throws Exception {
            long[] loCap = moCapacities.get(poRes.getID());
            if (null != loCap) {
                return loCap;
            }
            // The range includes both ends, so days 100 to 106 give 7 entries.
            loCap = new long[(int) (mlUntil - mlFrom + 1)];
            // vor der Rekursion eintragen, damit ein Zyklus mit 0 endet
            moCapacities.put(poRes.getID(), loCap);
            if (poRes instanceof PO2ResourceRole) {
                for (PO2ResourceRoleRelation loRel : ((PO2ResourceRole) poRes).getResourceRoleRelations()) {
                    // Members the delegate does not know are skipped.
                    JPOInterfaceResource loMember = access().getResourceDelegate().getResource(loRel.getResourceID());
                    if (null != loMember) {
                        // Example: a member with 28800000 ms (8 h) on a day and factor 2 adds
                        // 57600000 ms to that day.
                        add(loCap, capacities(loMember), loRel.getFactor());
                    }
                }
            } else if (!isLeaf(poRes)) {
                for (PO2Resource loChild : ((PO2Resource) poRes).getChildren()) {
                    add(loCap, capacities(loChild), loChild.getHierarchyFactor());
                }
            } else {
                Map<Long, PO2CapacityChangeDay> loChanges = changes(poRes.getID());
                for (int i = 0; i < loCap.length; i++) {
                    // Days outside the resource's calendar stay at 0.
                    POWorkCalendarDay loDay = calendarDay(poRes, mlFrom + i);
                    if (null == loDay) {
                        continue;
                    }
                    PO2CapacityChangeDay loChange = loChanges.get(loDay.getID());
                    // A day with an active capacity change keeps 0. Any other day gets the
                    // calendar day's time between the widest possible bounds.
                    if (null == loChange || null == loChange.getActiveChange()) {
                        loCap[i] = loDay.getTimeBetween(Long.MIN_VALUE, Long.MAX_VALUE);
                    }
                }
            }
            return loCap;
        }

        /**
         * Adds part times factor element by element. Both arrays come from the same calculation,
         * so they have the same length.
         */
        private static void add(long[] poSum, long[] poPart, int piFactor) {
            for (int i = 0; i < poSum.length; i++) {
                poSum[i] += poPart[i] * piFactor;
            }
        }

        /**
         * Anything that is neither a role nor a PO2Resource with children counts as a leaf,
         * including other resource types.
         */
        private static boolean isLeaf(JPOInterfaceResource poRes) {
            return !(poRes instanceof PO2ResourceRole)
                    && !(poRes instanceof PO2Resource && !((PO2Resource) poRes).getChildren().isEmpty());
        }

        /**
         * Reads through the static buffer. The first request for a resource loads its change map
         * from the capacity manager and keeps it for later calculations.
         */
        private static Map<Long, PO2CapacityChangeDay> changes(long plResourceID) throws Exception {
            Map<Long, PO2CapacityChangeDay> loChanges = moChangeBuffer.get(plResourceID);
            if (null == loChanges) {
                loChanges = access().getCapacityManager().getChangeMap(plResourceID);
                moChangeBuffer.put(plResourceID, loChanges);
            }
            return loChanges;
        }

        /**
         * Der Tag im Kalender der Ressource, null außerhalb des Kalenders.
         */
        private POWorkCalendarDay calendarDay(JPOInterfaceResource poRes, long plDay) throws Exception {
            long llCalendarID = poRes.getCalendarFK();
            PO2WorkCalendar2 loCalendar = moCalendars.get(llCalendarID);
            // containsKey tells a cached null (calendar not found) apart from a calendar not
            // loaded yet.
            if (null == loCalendar && !moCalendars.containsKey(llCalendarID)) {
                // Calendar ID 0 loads the system calendar; any other ID loads that work calendar.
                loCalendar = 0 == llCalendarID ? access().getCalendarManager().getSystemCalendar()
                        : access().getCalendarManager().getWorkCalendar(llCalendarID);
                moCalendars.put(llCalendarID, loCalendar);
            }
            // The epoch day is turned into the millisecond of its midnight in the system default
            // time zone; e.g. day 0 is local midnight of the epoch's first day.
            return null == loCalendar ? null
                    : loCalendar.getDayObject(LocalDate.ofEpochDay(plDay).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
    }
}
