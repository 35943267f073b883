/*
 * Supplies a Jasper report with one row per resource and day, giving the resource's name and ID,
 * the date, its calendar week and its workload percentage. setProperties reads the start and end
 * date, the long-name flag and an optional comma-separated ID filter, then builds two lists: every
 * midnight from start to end, and the resources collected by walking the root resource trees. next
 * steps through those lists as a nested loop, with resources inner and days outer, and
 * getFieldValue reads the current pair through the two indices. setProperties must run before next
 * and getFieldValue, because both lists are filled only there.
 */
package reporttemplates.datasource.workload;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POTimeUnit;
import de.eltevio.planout.common.util.POUnitDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse zum Auslesen der Belastungsdaten für Reports
 */

public class POWorkLoadDataSource implements POReportDataSource {
    private static final Logger LOG = LoggerFactory.getLogger(POWorkLoadDataSource.class);

    /**
     * Property map handed in by setProperties; read only there.
     */
    private Map<String, Object> moPropers;

    /**
     * Midnight dates from start to end inclusive, filled once by createDayList and read through
     * miDayListIndex.
     */
    private List<Date> moDaylist = new ArrayList<>();

    /**
     * Index of the current day; it starts at 0, so the first rows belong to the first day.
     */
    private int miDayListIndex;

    /**
     * Resources in depth-first tree order, filled by createData and read through miResListIndex.
     */
    private List<JPOInterfaceResource> moRessources = new ArrayList<>();

    /**
     * Starts at -1, so the first call to next moves it to 0 before any field is read.
     */
    private int miResListIndex;

    private Date moStartDate;

    private Date moEndDate;

    /**
     * IDs parsed from "resourceIDs"; while it is empty every resource is taken.
     */
    private Vector<Long> moSearchedResIDs;

    private Boolean mbUseLongNames;

    /**
     * Konstruktor der den Index initialisiert.
     */
    public POWorkLoadDataSource() {
        // init der Index
        miDayListIndex = 0;
        moDaylist = new ArrayList<>();
        miResListIndex = -1;
        // These defaults stay in place if reading the properties fails; with start and end both
        // set to now, the day list gets one entry.
        moStartDate = new Date();
        moEndDate = new Date();
        moSearchedResIDs = new Vector<>();
        mbUseLongNames = false;
    }

    /**
     * Propagiert die Properties an die DataSource
     * 
     * @param poProper
     *            die Properties
     * @see de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource#setProperties(java.util.Map)
     */
    @Override
    public void setProperties(Map<String, Object> poProper) {
        moPropers = poProper;
        // Datum aus den Prop holen
        try {
            // A value of another type throws and skips the remaining assignments, but values
            // already set are kept, e.g. the start date survives a bad endDate.
            moStartDate = setBackToMidnight((Date) moPropers.get("startDate"));
            moEndDate = setBackToMidnight((Date) moPropers.get("endDate"));
            mbUseLongNames = Boolean.TRUE.equals((Boolean) moPropers.get("useLongnames"));
        }
        catch (Exception e) {
            LOG.error(JPOMessages.getString("POWorkLoadDataSource.fehler_uebernahme_param") + e);
        }
        // jetzt die IDs der Ressourcen, welche mitgenommen werden sollen
        try {
            String lstrTempString = "";
            lstrTempString = (String) moPropers.get("resourceIDs");
            // For example, "12, 7" yields the IDs 12 and 7 once each part is trimmed.
            if ((lstrTempString != null) && (lstrTempString.length() > 0)) {
                String lstrIDs[] = lstrTempString.split(",");
                // damit fertig -> es kann zu Fehlern kommen, wenn sich eine ID nicht
                // auf ein long casten lässt...
                for (String lstrSingleID : lstrIDs) {
                    // A non-numeric entry throws and ends the loop, so IDs before it stay in the
                    // filter and those after it are dropped.
                    Long llSingleID = Long.valueOf(lstrSingleID.trim());
                    moSearchedResIDs.add(llSingleID);
                }
            }
        }
        catch (Exception e) {
            LOG.error(JPOMessages.getString("POWorkLoadDataSource.fehler_uebernahme_ress_ID_param") + e);
        }
        // Built here because both lists depend on the dates and the filter read above.
        createData();
    }

    /**
     * Setzt die Uhrzeiten in einem Datum auf null zurück
     * 
     * @param poDate
     *            das Datum, welches behandelt werden soll
     * @return das geänderte Datum
     */
    private Date setBackToMidnight(Date poDate) {
        // A null date falls back to today's midnight; the recursive call passes a non-null date,
        // so it ends after one step.
        if (poDate != null) {
            // Calendar holen
            GregorianCalendar loCalendar = new GregorianCalendar();
            // Zeit setzen
            loCalendar.setTime(poDate);
            // For example, 14:35:20.500 becomes 00:00:00.000 on the same day in the default time
            // zone.
            loCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
            loCalendar.set(GregorianCalendar.MINUTE, 0);
            loCalendar.set(GregorianCalendar.SECOND, 0);
            loCalendar.set(GregorianCalendar.MILLISECOND, 0);
            return loCalendar.getTime();
        }
        // Fehlerbehandlung
        return setBackToMidnight(new Date());
    }

    /** Erstellt die Daten */
    private void createData() {
        // erstens ein Datum für jeden Tag, der dargestellt werden soll...
        createDayList();
        // jetzt die Ressourcen
        List<JPOInterfaceResource> loAllRes = new Vector<>();
        try {
            // Copied into a new Vector; if the lookup throws, the list stays empty, the report
            // gets no resources and next returns false.
            loAllRes = new Vector<>(JPOInterface.getInstance().getBeanAccess().getResourceDelegate().getAllRootInterfaceResources());
        }
        catch (Exception e) {
            LOG.warn("e warn", e);
        }
        Iterator<JPOInterfaceResource> loIter = loAllRes.iterator();
        while (loIter.hasNext()) {
            JPOInterfaceResource loSingleRes = loIter.next();
            // The choice depends on the filter holding at least one ID, so if every ID fails to
            // parse, all resources are taken.
            if (moSearchedResIDs.size() > 0) {
                // nur ausgewählte Ressourcen
                getSelectedRessources(moRessources, loSingleRes);
            }
            else {
                // Alle Ressourcen einbeziehen
                getAllRessources(moRessources, loSingleRes);
            }
        }

    }

    /**
     * Holt alle Resourcen rekursiv
     * 
     * @param poRessources
     *            der Vector in dem die Ressourcen gespeichert werden sollen
     * @param poParentRes
     *            das Objekt welches Analysiert werden soll
     */
    private void getAllRessources(List<JPOInterfaceResource> poRessources, JPOInterfaceResource poParentRes) {
        // A PO2Resource is added before its children, which gives pre-order; any other resource is
        // added without looking at children.
        if (poParentRes instanceof PO2Resource) {
            // Wenn eine reale Resource vorliegt
            PO2Resource loRealRes = (PO2Resource) poParentRes;
            // erstmal die übergebene Res
            poRessources.add(poParentRes);
            // jetzt die Kinder...
            Iterator<PO2Resource> loIter = loRealRes.getChildren().iterator();
            while (loIter.hasNext()) {
                getAllRessources(poRessources, loIter.next());
            }
        }
        else {
            // wenn eine Main-Res vorliegt... ignoriere die Kinder und
            // aufnehmen
            if (poParentRes instanceof JPOInterfaceResource) {
                poRessources.add(poParentRes);
            }
        }
    }

    /**
     * Holt die Ressourcen, die in der Liste gespeichert sind...
     * 
     * @param poRessources
     *            der Vector in dem die Ressourcen gespeichert werden sollen
     * @param poParentRes
     *            das Objekt welches Analysiert werden soll
     */
    private void getSelectedRessources(List<JPOInterfaceResource> poRessources, JPOInterfaceResource poParentRes) {
        // Children are searched even when the parent itself is not selected, so a selected child
        // under an unselected parent is still found.
        if (poParentRes instanceof PO2Resource) {
            // Wenn eine reale Resource vorliegt
            if (moSearchedResIDs.contains(poParentRes.getID())) {
                poRessources.add(poParentRes);
            }
            PO2Resource loRealRes = (PO2Resource) poParentRes;
            // jetzt die Kinder...
            Iterator<PO2Resource> loIter = loRealRes.getChildren().iterator();
            while (loIter.hasNext()) {
                getSelectedRessources(poRessources, loIter.next());
            }
        }
        else {
            // wenn eine Main-Res vorliegt... ignoriere die Kinder, ansonsten
            // aufnehmen
            if ((poParentRes instanceof JPOInterfaceResource) && moSearchedResIDs.contains(poParentRes.getID())) {
                poRessources.add(poParentRes);
            }
        }
    }

    /** Erstellt eine Liste mit Daten, die angezeigt werden sollen */
    private void createDayList() {
        GregorianCalendar loCalendar = new GregorianCalendar();
        loCalendar.setTime(moStartDate);
        // The end is inclusive: start on the 1st and end on the 3rd give three dates, equal dates
        // give one, and an end before the start gives an empty list.
        while (loCalendar.getTimeInMillis() <= moEndDate.getTime()) {
            moDaylist.add(loCalendar.getTime());
            // Adds a calendar day rather than 24 hours, so the entries stay at midnight across
            // daylight-saving changes.
            loCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Liefert einen Wert des Reports <br>
     * Inhalt
     * 
     * @param poJRField
     *            die Daten
     * @return das Objekt
     * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
     */
    public Object getFieldValue(JRField poJRField) throws JRException {
        // Ressourcename zurückliefern
        if (poJRField.getName().equals("RessourceName")) {
            // Needs a valid index, which holds only after next has returned true.
            JPOInterfaceResource loTempRes = moRessources.get(miResListIndex);
            // Abfrage nach Langname
            if (mbUseLongNames && (loTempRes.getLongName() != null) && (loTempRes.getLongName().length() > 0)) {
                return loTempRes.getLongName();
            }
            else {
                return loTempRes.getName();
            }
        }
        if (poJRField.getName().equals("RessourceID")) {
            JPOInterfaceResource loTempRes = moRessources.get(miResListIndex);
            if (loTempRes != null) {
                return loTempRes.getID();
            }
        }
        // DateOfDay zurückliefern
        if (poJRField.getName().equals("DateOfDay")) {
            // The day index must be within the list, which next ensures while it returns true.
            return moDaylist.get(miDayListIndex);
        }
        // Jahr/Woche zurückliefern
        if (poJRField.getName().equals("Weeknumber")) {
            GregorianCalendar liCalendar = new GregorianCalendar();
            liCalendar.setTime(moDaylist.get(miDayListIndex));
            // Sonderfall: Tage Ende Dezember, die schon der Woche 1 zugerechnet werden
            if ((liCalendar.get(GregorianCalendar.MONTH) == GregorianCalendar.DECEMBER) && (liCalendar.get(GregorianCalendar.DAY_OF_MONTH) > 24)
                    && (liCalendar.get(GregorianCalendar.WEEK_OF_YEAR) == 1)) {
                // dann 100 dazu
                return Integer.valueOf(liCalendar.get(GregorianCalendar.WEEK_OF_YEAR) + 100);
            }
            return Integer.valueOf(liCalendar.get(GregorianCalendar.WEEK_OF_YEAR));
        }
        // Die WorkLoad brauch dann nochmal eigene Erstellung
        if (poJRField.getName().equals("Workload")) {
            // bekannte Res holen
            JPOInterfaceResource loRes = JPOInterface.getInstance().getResource((moRessources.get(miResListIndex)).getID());
            // loRes kennt nun die richtige Ressource
            Date loDay = moDaylist.get(miDayListIndex);
            Double ldWorkLoad = null;
            // Tag austricksen...
            POTimeUnit loTimeUnit = new POUnitDay((loDay.getTime() + TimeZone.getDefault().getOffset(loDay.getTime())) / (1000 * 60 * 60 * 24));
            try {
                Long llCap = loRes.getCapacity(loTimeUnit);
                Long llBur = loRes.getBurdon(loTimeUnit);
                // A burden of 6 against a capacity of 8 gives 75.0, and 12 against 8 gives 150.0;
                // the value is not capped at 100.
                if (llCap > 0) {
                    ldWorkLoad = 100 * llBur.doubleValue() / llCap.doubleValue();
                }
                else {
                    // wenn keine Kapazität vorhanden ist, dann + oder -
                    // unterscheiden
                    if (llBur > 0) {
                        // Belastung ohne Kapazität
                        ldWorkLoad = Double.valueOf(-2);
                    }
                    else {
                        // keine Kosten, keine Kapa -> auch ok
                        ldWorkLoad = Double.valueOf(-1);
                    }
                }

            }
            catch (POException e) {
                // After a POException the field value is null.
                LOG.error(JPOMessages.getString("POWorkLoadDataSource.fehler_ermitteln_bel_fehlertext") + e);
            }
            return ldWorkLoad;
        }
        // Field names not handled above yield null.
        return null;
    }

    /**
     * Geht zum nächsten Eintrag (nächste Ressource, danach nächster Tag).
     * 
     * @return true wenn die Methode noch Objekte findet, sonst false
     * @see net.sf.jasperreports.engine.JRDataSource#next()
     */
    public boolean next() throws JRException {
        // wenn noch jobs bzw. was da ist...
        if (!moDaylist.isEmpty() && (miResListIndex + 1) < (moRessources.size())) {
            miResListIndex += 1;
            return true;
        }
        // sonst ist ne liste abgearbeitet -> von vorne beginnen
        miResListIndex = -1;
        // wenn noch jobs bzw. was da ist...
        if ((miDayListIndex) + 1 < (moDaylist.size())) {
            miDayListIndex += 1;
            // und dann der erste treffer wieder
            return next();
        }
        else {
            return false;
        }
    }

}
