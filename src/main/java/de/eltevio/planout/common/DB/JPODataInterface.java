package de.eltevio.planout.common.DB;

import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.exception.POUnexpectedException;

import java.io.IOException;
import java.sql.SQLException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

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
     * Beginnt eine Transaktion (bis {@link #commit()} oder {@link #rollback()}).
     */
    public abstract void openTransaction() throws SQLException;

    public abstract void commit() throws SQLException;

    public abstract void rollback() throws SQLException;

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
