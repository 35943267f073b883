package de.eltevio.planout.common.Visualisierung;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ressource der Planung mit ihrer Kapazität je Tag; die Anwendungserweiterung erzeugt die konkrete
 * Klasse (z.B. PO2Resource).
 */
public abstract class JPOInterfaceResource extends JPOInterfaceObject {

    /**
     * Kapazität je Tag (Tage seit 1970 → Minuten); Tage ohne Eintrag haben keine Kapazität.
     */
    protected final Map<Long, Long> moCapacity = new ConcurrentHashMap<>();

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
}
