package de.eltevio.planout.common.Visualisierung;

import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.util.POTimeUnit;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2CapacityDay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ressource der Planung mit ihrer Kapazität je Tag; die Anwendungserweiterung erzeugt die konkrete
 * Klasse (z.B. PO2Resource).
 */
public abstract class JPOInterfaceResource extends JPOInterfaceObject implements Comparable<JPOInterfaceResource> {

    /**
     * Kapazität je Tag (Tage seit 1970 → Minuten); Tage ohne Eintrag haben keine Kapazität.
     */
    protected final Map<Long, Long> moCapacity = new ConcurrentHashMap<>();

    /**
     * Belastungen je Tag (Tage seit 1970).
     */
    protected final Map<Long, JPOBurdonDay> moBurdons = new ConcurrentHashMap<>();

    /**
     * Weitere Eigenschaften unter ihrem Namen (z.B. FREE1_CAT, hourly_wage_rate).
     */
    protected final Map<String, Object> moProperties = new ConcurrentHashMap<>();

    /** Ressourcentyp (z.B. "Personal", "Kfz"), null ohne Typ */
    protected String mstrResourceType;

    protected String mstrShortName;
    protected String mstrLongName;
    /** übergeordnete Ressource, 0 = oberste Ebene */
    protected long mlParentID;
    /** Arbeitskalender, 0 = Systemkalender */
    protected long mlCalendarFK;
    /** Unternehmen (POResourceCompany), 0 = keines */
    protected long mlCompanyFK;

    /**
     * Zeigt die Ressource als Zeile des Ressourcenblatts (poParent: übergeordnete Zeile, bisher
     * nicht genutzt) und rückt den Fortschritt des Blatts weiter.
     */
    public void Visualize(JPODjtResourceSheet poSheet, Object poParent) {
        poSheet.addResource(this);
        poSheet.progressElementEnd();
    }

    public String getShortName() {
        return mstrShortName;
    }

    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }

    public String getLongName() {
        return mstrLongName;
    }

    public void setLongName(String pstrLongName) {
        mstrLongName = pstrLongName;
    }

    public long getParentID() {
        return mlParentID;
    }

    public void setParentID(long plParentID) {
        mlParentID = plParentID;
    }

    public long getCalendarFK() {
        return mlCalendarFK;
    }

    public void setCalendarFK(long plCalendarFK) {
        mlCalendarFK = plCalendarFK;
    }

    public long getCompanyFK() {
        return mlCompanyFK;
    }

    /** Mail-Adresse der Ressource (T_RES.EMAIL_TO), null ohne Adresse */
    protected String mstrMailsTO;

    public String getMailsTO() {
        return mstrMailsTO;
    }

    public void setMailsTO(String pstrMailsTO) {
        mstrMailsTO = pstrMailsTO;
    }

    public void setCompanyFK(long plCompanyFK) {
        mlCompanyFK = plCompanyFK;
    }

    /**
     * Kapazität am Tag (Tage seit 1970) in Minuten, 0 ohne Eintrag.
     */
    public long getCapacity(long plDay) {
        Map<Long, Long> loDays = moCapacity.isEmpty() ? moLoadedCapacities.get(Long.valueOf(getID())) : moCapacity;
        Long loCapacity = loDays == null ? null : loDays.get(Long.valueOf(plDay));
        return loCapacity == null ? 0L : loCapacity.longValue();
    }

    /**
     * Setzt die Kapazität am Tag (Tage seit 1970) in Minuten.
     */
    public void setCapacity(long plDay, long plMinutes) {
        moCapacity.put(Long.valueOf(plDay), Long.valueOf(plMinutes));
    }

    /**
     * Verwirft die eigenen Kapazitäten und Belastungen (vor dem Neuladen).
     */
    public void clearCapacityAndBurdons() {
        moCapacity.clear();
        moBurdons.clear();
    }

    /**
     * true für eine noch nicht gespeicherte Ressource (ID 0).
     */
    public boolean isNew() {
        return getID() == 0L;
    }

    /**
     * Tage (seit 1970), für die die Clients Kapazitäten laden: vom 1.1. des Vorjahres bis zum
     * 31.12. in fünf Jahren (der Zeitraum des Systemkalenders).
     */
    private static long[] capacityRange() {
        java.time.LocalDate loToday = java.time.LocalDate.now();
        return new long[] { java.time.LocalDate.of(loToday.getYear() - 1, 1, 1).toEpochDay(),
            java.time.LocalDate.of(loToday.getYear() + 5, 12, 31).toEpochDay() };
    }

    /**
     * Die geladenen Kapazitäten aller Ressourcen (Ressourcen-ID → Tag → Minuten), gefüllt von
     * {@link #loadAllCapacity()} und {@link #reloadCapacities()}; Ressourcen-Objekte ohne eigene
     * Einträge lesen hier.
     */
    private static final Map<Long, Map<Long, Long>> moLoadedCapacities = new ConcurrentHashMap<>();

    /**
     * Lädt die Kapazitäten aller Ressourcen vom Kapazitätsmanager des Servers.
     */
    public static void loadAllCapacity() throws Exception {
        long[] llRange = capacityRange();
        Map<Long, Map<Long, PO2CapacityDay>> loAll = JPOInterface.getInstance().getBeanAccess().getCapacityManager()
                .getAllCapacities(llRange[0], llRange[1]);
        moLoadedCapacities.clear();
        for (Map.Entry<Long, Map<Long, PO2CapacityDay>> loEntry : loAll.entrySet()) {
            moLoadedCapacities.put(loEntry.getKey(), toMinutes(loEntry.getValue().values()));
        }
    }

    /**
     * Lädt die Kapazitäten dieser Ressource neu vom Kapazitätsmanager des Servers.
     */
    public void reloadCapacities() throws Exception {
        long[] llRange = capacityRange();
        Map<Long, Long> loDays = toMinutes(JPOInterface.getInstance().getBeanAccess().getCapacityManager()
                .getCapacities(getID(), llRange[0], llRange[1]));
        moCapacity.clear();
        moCapacity.putAll(loDays);
        moLoadedCapacities.put(Long.valueOf(getID()), loDays);
    }

    private static Map<Long, Long> toMinutes(java.util.Collection<PO2CapacityDay> poDays) {
        Map<Long, Long> loDays = new ConcurrentHashMap<>();
        for (PO2CapacityDay loDay : poDays) {
            // der Kapazitätsrechner liefert Millisekunden
            loDays.put(Long.valueOf(loDay.getCapacityDay()), Long.valueOf(loDay.getCapacity() / 60000L));
        }
        return loDays;
    }

    /**
     * Die Bezeichnung der Ressource (der Kurzname).
     */
    public String getName() {
        return getShortName();
    }

    public String getResourceType() {
        return mstrResourceType;
    }

    public void setResourceType(String pstrResourceType) {
        mstrResourceType = pstrResourceType;
    }

    /**
     * Die Eigenschaften der Ressource (die Map selbst).
     */
    public Map<String, Object> getProperties() {
        return moProperties;
    }

    public Object getPropertyObject(String pstrName) {
        return moProperties.get(pstrName);
    }

    /**
     * Die Eigenschaft als Text, null wenn sie fehlt.
     */
    public String getProperty(String pstrName) {
        Object loValue = moProperties.get(pstrName);
        return loValue == null ? null : loValue.toString();
    }

    /**
     * Setzt die Eigenschaft; null entfernt sie.
     */
    public void setProperty(String pstrName, Object poValue) {
        if (poValue == null) {
            moProperties.remove(pstrName);
        } else {
            moProperties.put(pstrName, poValue);
        }
    }

    /**
     * Summe der Kapazität der Tage des Zeitraums in Minuten.
     */
    public long getCapacity(POTimeUnit poUnit) {
        long llSum = 0L;
        for (long llDay = poUnit.getFirstDay(); llDay <= poUnit.getLastDay(); llDay++) {
            llSum += getCapacity(llDay);
        }
        return llSum;
    }

    /**
     * Die Kapazität des Tages als Kapazitätstag (ohne Kapazitätsänderungen).
     */
    public PO2CapacityDay getCapacityObject(long plDay) {
        return new PO2CapacityDay(getID(), plDay, getCapacity(plDay) * 60000L, new PO2CapacityChangeDay());
    }

    /**
     * Die Belastungen des Tages (Tage seit 1970); ein Tag ohne Belastung liefert einen leeren Tag,
     * den pbCreate auch aufnimmt (damit Elemente hinzugefügt werden können).
     */
    public JPOBurdonDay getBurdons(long plDay, boolean pbCreate) {
        JPOBurdonDay loDay = moBurdons.get(Long.valueOf(plDay));
        if (loDay == null) {
            loDay = new JPOBurdonDay(plDay);
            if (pbCreate) {
                moBurdons.put(Long.valueOf(plDay), loDay);
            }
        }
        return loDay;
    }

    /**
     * Summe der Belastungen der Tage des Zeitraums in Minuten.
     */
    public long getBurdon(POTimeUnit poUnit) throws POException {
        long llSum = 0L;
        for (long llDay = poUnit.getFirstDay(); llDay <= poUnit.getLastDay(); llDay++) {
            llSum += getBurdons(llDay, false).getBurdon();
        }
        return llSum;
    }

    /**
     * Die übergeordneten Ressourcen, von der direkten bis zur obersten.
     */
    public List<JPOInterfaceResource> getAllParentResources() {
        List<JPOInterfaceResource> loParents = new ArrayList<>();
        Set<Long> loSeen = new HashSet<>();
        loSeen.add(Long.valueOf(getID()));
        long llParentID = mlParentID;
        while (llParentID != 0L && loSeen.add(Long.valueOf(llParentID))) {
            JPOInterfaceResource loParent = JPOInterface.getInstance().getResource(llParentID);
            if (loParent == null) {
                break;
            }
            loParents.add(loParent);
            llParentID = loParent.getParentID();
        }
        return loParents;
    }

    /**
     * Nach Kurzname, bei gleichem Namen nach ID.
     */
    @Override
    public int compareTo(JPOInterfaceResource poOther) {
        String lstrOwn = mstrShortName == null ? "" : mstrShortName;
        String lstrOther = poOther.mstrShortName == null ? "" : poOther.mstrShortName;
        int liResult = lstrOwn.compareTo(lstrOther);
        return liResult != 0 ? liResult : Long.compare(getID(), poOther.getID());
    }
}
