package de.eltevio.planout.dpi.InfoObjects;

import java.io.Serializable;

/**
 * Verbindungsdaten einer Datenbank: JDBC-Treiber, URL, Benutzer und Passwort.
 */
public class DPIDBInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mDriver;

    public String mUrl;

    public String mUser;

    public String mPwd;
}
