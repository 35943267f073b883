/*
 * Plain serializable holder of a user's fields with no persistence mapping; every accessor reads
 * or writes one field directly. Both flags start false, so a new instance is neither admin nor
 * active until set. toString joins short name, long name and ID for display.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Ein einzelner Benutzer, wie ihn die Datenbankschnittstelle aus T_USER liest (angemeldeter
 * Benutzer des Servers bzw. Clients).
 */
public class POSingleUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private String mstrShortName;
    private String mstrLongName;
    /**
     * Login name and password are kept exactly as given to their setters, with no conversion.
     */
    private String mstrPTSLoginName;
    private String mstrPTSPassword;
    private boolean mbAdmin;
    private boolean mbAktiv;

    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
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

    public String getPTSLoginName() {
        return mstrPTSLoginName;
    }

    public void setPTSLoginName(String pstrLoginName) {
        mstrPTSLoginName = pstrLoginName;
    }

    public String getPTSPassword() {
        return mstrPTSPassword;
    }

    public void setPTSPassword(String pstrPassword) {
        mstrPTSPassword = pstrPassword;
    }

    public boolean isAdmin() {
        return mbAdmin;
    }

    public void setAdmin(boolean pbAdmin) {
        mbAdmin = pbAdmin;
    }

    public boolean isAktiv() {
        return mbAktiv;
    }

    public void setAktiv(boolean pbAktiv) {
        mbAktiv = pbAktiv;
    }

    /**
     * Example: short "mk", long "M. K.", ID 12 gives "mk  -  M. K.  12"; unset names print as
     * "null".
     */
    @Override
    public String toString() {
        return mstrShortName + "  -  " + mstrLongName + "  " + mlID;
    }
}
