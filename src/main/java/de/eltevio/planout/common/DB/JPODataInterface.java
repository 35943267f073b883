package de.eltevio.planout.common.DB;

import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POCharacteristicBar;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.exception.POUnexpectedException;
import de.eltevio.planout.common.rmi.dataObject.PDProjectSearch;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.common.util.OCListElement;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Abstrakte Schnittstelle der Anwendung zur Datenbank. Die Anwendung erzeugt die konkrete Klasse
 * über {@link PODBData#factoryDBInterface()} und hält sie in {@link JPOGetDBInterface}.
 */
public abstract class JPODataInterface {

    /**
     * Text des letzten Fehlers beim Verbinden.
     */
    protected String ms_lastError = "";

    /**
     * DB-spezifisches Hilfsobjekt, gesetzt nach dem Verbindungsaufbau.
     */
    protected IPOProgramDataFunctions m_spdb = null;

    /**
     * Session-ID der Verbindung (beim Verbinden aus dem Mandanten gesetzt).
     */
    private long ml_sessionID = 0;

    /**
     * Baut die Verbindung auf.
     * 
     * @return true, wenn die Verbindung steht; sonst steht der Grund in {@link #getLastError()}
     */
    public abstract boolean connect(String ps_db_username, String ps_db_pwd, int pi_mandant, String ps_rmi_poServerHost, String ps_rmi_poServerName);

    /**
     * Schliesst die Verbindung.
     */
    public abstract void close();

    /**
     * Prüft, ob die Verbindung noch benutzbar ist.
     */
    public abstract boolean isConnectionAlive();

    public abstract void setDBData(PODBData poDBData);

    public abstract PODBData getDBData();

    /**
     * Erzeugt das DB-spezifische Hilfsobjekt auf der offenen Verbindung.
     */
    protected abstract IPOProgramDataFunctions createSpecificDB();

    /**
     * Erzeugt eine leere Datenbankstruktur.
     */
    public abstract void createDatabaseStructure() throws POUnexpectedException;

    /**
     * Führt ein SQL-Script aus.
     */
    public abstract void executeSQLScript(InputStream poIn) throws IOException, POException;

    /**
     * Liefert die Version des Datenbankschemas.
     */
    public abstract OCSWVersion getDBVersion() throws POException;

    /**
     * Liest die Anwendungs-Einstellungen nach {@code JPOInterface.getPropertyInstance()}.
     */
    public abstract void readApplicationProperties() throws Exception;

    /**
     * Liest alle Ressourcen, Schlüssel ist ihre ID.
     */
    public abstract Map<Long, JPOInterfaceResource> readAllResourcesUnsorted() throws Exception;

    /**
     * Schreibt die Ressource (ID 0: neu, die ID wird gesetzt) innerhalb der Transaktion des
     * Aufrufers ({@link #openTransaction()}).
     */
    public abstract void writeResourceNoTransaction(JPOInterfaceResource poResource, String pstrUserName) throws SQLException;

    /**
     * Löscht die Ressource mit ihren Rollenzuordnungen und Kapazitätsänderungen.
     */
    public abstract void deleteResource(JPOInterfaceResource poResource) throws SQLException;

    /**
     * Löscht die Ressourcen wie {@link #deleteResource(JPOInterfaceResource)}.
     */
    public abstract void deleteResources(List<JPOInterfaceResource> poResources) throws SQLException;

    /**
     * Liest den Benutzer mit der ID; null, wenn es ihn nicht gibt.
     */
    public abstract POSingleUser readUser(long plUserID) throws Exception;

    /**
     * Liest den Einzelbenutzer mit diesem Loginnamen; null, wenn es ihn nicht gibt.
     */
    public abstract POSingleUser readUser(String pstrLoginName) throws Exception;

    /**
     * Die vorhandenen Werte einer Spalte, ohne NULL und Doppelte, sortiert.
     *
     * @param poTableColumn {Tabelle, Spalte, ...}, z.B. PODBInterfaceNativeCommon.T_USER_FREE1_CAT
     */
    public abstract Vector<String> getExistentValues(String[] poTableColumn) throws Exception;

    /**
     * Die eigenen Einstellungen des Benutzers (Schlüssel = ID der Einstellung).
     */
    public abstract HashMap<Long, POAppProperty> readApplicationProperties(long plUserID) throws Exception;

    /**
     * Setzt die Werte als eigene Einstellungen des Benutzers.
     */
    public abstract void writeApplicationProperties(List<POAppProperty> poProperties, long plUserID) throws Exception;

    /**
     * Schreibt die Werte aller Anwendungs-Einstellungen ({@link de.eltevio.planout.common.Visualisierung.JPOInterface#getPropertyInstance()}).
     */
    public abstract void writeApplicationProperties() throws Exception;

    /**
     * Die möglichen Verantwortlichen (Benutzer): ihre ID (als Integer) auf ihr Listenelement.
     */
    public abstract Map<Integer, OCListElement> readResponsibleMap() throws Exception;

    /**
     * ID des Benutzers (nicht der Gruppe) mit diesem Loginnamen, -1 wenn es ihn nicht gibt; merkt
     * ihn für {@link #checkDBUserPwd(String)}.
     */
    public abstract long checkDBUser(String pstrUser) throws SQLException;

    /**
     * true, wenn das Passwort das des zuletzt mit {@link #checkDBUser(String)} gefundenen Benutzers ist.
     */
    public abstract boolean checkDBUserPwd(String pstrPwd) throws SQLException;

    /**
     * Die Ini-Einträge des Benutzers (Spalten ini_section, ini_key, ini_value, nach Abschnitt
     * sortiert); der Aufrufer schließt das Statement.
     */
    public abstract ResultSet getIniValueForUser(long plUserID) throws SQLException;

    /**
     * Ersetzt die Ini-Einträge des Benutzers durch die der Map (Abschnitt → Map Schlüssel → Wert).
     *
     * @return "" wenn geschrieben
     */
    public abstract String setIniValueForUser(long plUserID, String pstrUser, Dictionary<?, ?> poIniMap) throws SQLException;

    /**
     * Datenbank-Benutzer, mit dem sich die Clients des Benutzers verbinden: das Schema kennt keine
     * eigenen DB-Konten je Benutzer, also der der Serververbindung.
     */
    public String readDBUserName(long plUserID) {
        return null == getDBData() || null == getDBData().getDBInfo() ? null : getDBData().getDBInfo().mUser;
    }

    /**
     * Passwort zu {@link #readDBUserName(long)}.
     */
    public String readDBPassword(long plUserID) {
        return null == getDBData() || null == getDBData().getDBInfo() ? null : getDBData().getDBInfo().mPwd;
    }

    /**
     * Die Projekte als Kurzinfo; piSelectType 0 = Projekte, 1 = Vorlagen, 2 = beide.
     */
    public abstract Vector<JPOProjectShortInfo> getProjectList(PDProjectSearch poSearch, int piSelectType) throws Exception;

    /**
     * Die Kurzinfo des Projekts, zu dem der Vorgang gehört; null für einen unbekannten Vorgang.
     */
    public abstract JPOProjectShortInfo getProjectForTask(Integer piTaskID) throws Exception;

    /**
     * Die gespeicherte Ansicht des Projekts (T_VIEW); null, wenn es keine hat.
     */
    public abstract de.eltevio.planout.common.dataObject.POViewShortInfo readProjectView(long plProjectID) throws Exception;

    /**
     * Alle gespeicherten Ansichten (T_VIEW), nach ID.
     */
    public abstract Vector<de.eltevio.planout.common.dataObject.POViewShortInfo> readMultiProjectList() throws Exception;

    /**
     * Die IDs der Projekte, die die Ansicht zeigt.
     */
    public abstract Vector<Long> readViewProjects(String pstrViewID) throws Exception;

    /**
     * Speichert die Ansicht (T_VIEW) mit den Projekten für den Benutzer; ohne (numerische) ID als
     * neue Ansicht.
     *
     * @return die ID der Ansicht
     */
    public abstract String writeView(String pstrViewID, long plUserID, java.util.Collection<Long> poProjectIDs) throws Exception;

    /**
     * Die ID des Projekts mit der externen ID (Nummer ID_NO); -1, wenn es keines gibt.
     */
    public abstract long getProjectForExternalID(String pstrExternalID) throws Exception;

    /**
     * IDs der Vorgänge, auf denen die Ressource zwischen den Tagen plFromDay (einschließlich) und
     * plToDay (ausschließlich; Tage seit 1970) Belastung hat.
     */
    public abstract Vector<Integer> readProcessForResource(long plFromDay, long plToDay, long plResID) throws Exception;

    /**
     * Alle Merkmalsbalken-Definitionen mit ihren Merkmalen, nach ID.
     */
    public abstract Hashtable<Long, POCharacteristicBar> readCharacteristicBarDef() throws Exception;

    /**
     * Schreibt die Merkmalsbalken-Definition mit ihren Merkmalen (ID 0: neu, die ID wird gesetzt).
     */
    public abstract void writeCharacteristicBarDef(POCharacteristicBar poCB) throws Exception;

    /**
     * Löscht die Merkmalsbalken-Definition mit ihren Merkmalen.
     */
    public abstract void deleteCharacteristicBarDef(POCharacteristicBar poCB) throws Exception;

    /**
     * Beginnt eine Transaktion (bis {@link #commit()} oder {@link #rollback()}).
     */
    public abstract void openTransaction() throws SQLException;

    public abstract void commit() throws SQLException;

    public abstract void rollback() throws SQLException;

    /**
     * Füllt den Kalenderpuffer der Anwendung (Clients): lädt alle Arbeitskalender neu. Der Server
     * liest seine Kalender selbst aus der Datenbank.
     */
    public void readCalendar() {
        Object loDelegate = de.eltevio.planout.common.Visualisierung.JPOInterface.getInstance().getBufferDelegate();
        if (loDelegate instanceof de.eltevio.planout.common.util.clientbuffer.POClientBufferDelegate) {
            ((de.eltevio.planout.common.util.clientbuffer.POClientBufferDelegate) loDelegate).reloadAllWorkcalendars();
        }
    }

    /**
     * Setzt den Änderungsstand (UPDATEDBY = angemeldeter Benutzer, UPDATEDON = jetzt) der Zeile
     * der Tabelle, deren ID-Spalte piID enthält, z.B. T_RES/RES_ID nach dem Speichern der
     * Ressource.
     */
    public abstract void updateStatus(JPOInterfaceResource poObject, String pstrTable, String pstrIDColumn, int piID) throws SQLException;

    public String getLastError() {
        return ms_lastError;
    }

    public long getSessionID() {
        return ml_sessionID;
    }

    public void setSessionID(long plSessionID) {
        ml_sessionID = plSessionID;
    }
}
