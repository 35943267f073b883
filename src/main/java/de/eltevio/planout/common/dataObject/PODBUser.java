package de.eltevio.planout.common.dataObject;

import java.io.Serializable;
import java.util.Dictionary;

/**
 * Anmeldedaten eines Clients für den Server und, als Antwort, seine Einstellungen aus der
 * Datenbank: mIniMap hält je Abschnitt eine Hashtable Schlüssel → Wert.
 */
public class PODBUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Anmeldename */
    public String mstrUser;

    /** Passwort */
    public String mstrPwd;

    /** ID des Benutzers in T_USER, -1 solange unbekannt */
    public long mlUserID = -1;

    /** der angemeldete Benutzer */
    public POSingleUser moActUser;

    /** Einstellungen: Abschnitt → Hashtable (Schlüssel → Wert) */
    @SuppressWarnings("rawtypes")
    public Dictionary mIniMap;
}
