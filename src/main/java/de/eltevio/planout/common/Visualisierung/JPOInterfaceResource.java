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

    public void setCompanyFK(long plCompanyFK) {
        mlCompanyFK = plCompanyFK;
    }

    /**
     * Kapazität am Tag (Tage seit 1970) in Minuten, 0 ohne Eintrag.
     */
    public long getCapacity(long plDay) {
        Long loCapacity = moCapacity.get(Long.valueOf(plDay));
        return loCapacity == null ? 0L : loCapacity.longValue();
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
        return new PO2CapacityDay(getID(), plDay, getCapacity(plDay), new PO2CapacityChangeDay());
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
