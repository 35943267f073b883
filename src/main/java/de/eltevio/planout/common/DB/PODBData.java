/*
 * Describes one target database system: abstract accessors for host, port, user, password,
 * database and Hibernate dialect, plus the settings that vary by DBMS, such as alias syntax,
 * isolation level and error-code mapping. The constructor loads the settings at once from the
 * application's ini map through the subclass's initIniMap, so each subclass must be able to read
 * its settings before its own constructor body runs. factoryDBInterface produces the matching data
 * interface. The connection code calls postConnect after initialisation and postDisconnect after
 * closing.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.JPOCryptoObject;
import de.eltevio.planout.common.dialog.POBaseDialogOkCancel;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.exception.POUnexpectedException;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse enthält alle wesentlichen Daten die bedingt sind, durch das Ziel
 * DB-System.
 * 
 */
public abstract class PODBData {
    public static final String ODBC = "odbc";

    public static final String ORACLE = "oracle";

    public static final String DB2 = "db2";

    public static final String URL = "url";

    public static final String DERBY_SERVER = "derby_server";

    public static final String DERBY_CLIENT = "derby_client";

    public static final String MS_SQL_SERVER = "mssqlserver";

    public static final String POSTGRESQL = "postgresql";

    private static final Logger LOG = LoggerFactory.getLogger(PODBData.class);

    /**
     * Unteranwendungsfenster, in dem das Optionspanel angezeigt wird.
     */
    private class PODialogDBPanel extends POBaseDialogOkCancel {
        /**
         * Records whether the dialog was closed with OK; both buttons then hide it rather than
         * dispose it.
         */
        boolean mbIsOk = false;

        public PODialogDBPanel(Frame frame, String title, boolean modal) {
            super(frame, title, modal);
            try {
                jbInit();
            } catch (Exception e) {// Tu nichts
            }
        }

        public PODialogDBPanel(Dialog dlg, String title, boolean modal) {
            super(dlg, title, modal);
            try {
                jbInit();
            } catch (Exception e) {// Tu nichts
            }
        }

        @Override
        protected void jButtonOk_actionPerformed(ActionEvent e) {
            mbIsOk = true;
            hide();
        }

        @Override
        protected void jButtonCancel_actionPerformed(ActionEvent e) {
            mbIsOk = false;
            hide();
        }
    }

    /**
     * Diese Map enthält die Übersetzungstabelle, die im Fehlerfall
     * from the JDBC error code into the internal PO-Error code transformiert.
     */
    protected HashMap moErrorCodes = new HashMap();

    /**
     * Name des Datenbanksystems.
     */
    protected String mstrDBMS = "";

    /**
     * Referenz auf das Interface.
     */
    protected JPOInterface moInterface = JPOInterface.getInstance();

    /**
     * Konstruktor: wird benoetigt, um das IniFile lesen zukoennen.
     */
    public PODBData(JPOInterface poInterface, JPOIniInterface poIniSink) {
        // A null ini sink is rejected with an exception before any settings are read.
        if (null == poIniSink) {
            final UnsupportedOperationException loEx = new UnsupportedOperationException("Instantiation of a PODBData without an application not allowed!");
            LOG.error("Unexcepted error", loEx);
            throw loEx;
        }
        // This runs the subclass's override from the superclass constructor, before the subclass's
        // own field initialisers; values a field initialiser sets there are overwritten
        // afterwards.
        initIniMap(poIniSink);
    }

    /**
     * Leer; nur für API-Kompatibilität.
     */
    public void showOptionPanel(Window poParent) {
    }

    /**
     * Initialisiert die sink Map entsprechend.
     * 
     * @param poIniSink
     *        IniSink
     */
    public final void initIniMap(JPOIniInterface poIniSink) {
        // Always reads from the application's global ini map, not from a map the caller passes in.
        initIniMap(poIniSink, JPOInterface.getInstance().getIniMap());
    }

    /**
     * Initialisiert die sink Map entsprechend.
     * 
     * @param poIniSink
     *        IniSink
     * @param map
     *        IniMap
     */
    public abstract void initIniMap(JPOIniInterface poIniSink, Dictionary<String, String> map);

    /**
     * Export aller IniWerte.
     * 
     * @param poIniSink
     *        IniSink
     */
    public abstract void exportIniMap(JPOIniInterface poIniSink);

    /**
     * Exportiert das aktuelle Passwort in ein Crypto Objekt.
     * 
     * @return Crypto Objekt mit dem aktuellen Passwort
     */
    public abstract JPOCryptoObject exportIniPwd();

    /**
     * Liefert {@link DPIDBInfo}.
     * 
     * @return DPIDBInfo
     */
    public abstract DPIDBInfo getDBInfo();

    /**
     * Diese Funktion liefert eine Kurzbeschreibung der Datenbankverbindung.
     * 
     * @return Kurzbeschreibung der Datenbankverbindung
     */
    public abstract String getDBInfoShortString();

    /**
     * Testet, ob alle zum Verbinden benötigten Daten vorhanden sind.
     * 
     * @return true, wenn alle Daten vorhanden sind
     */
    public abstract boolean isConnectDataComplete();

    /**
     * Löscht alle Verbindungsdaten.
     */
    public abstract void clearConnectData();

    /**
     * Liefert einen Ausdruck fuer das Datum sys date.
     * 
     * @return String
     */
    public abstract String getDBComputeTimeString();

    /**
     * Konversion Command fuer Int nach String.
     * 
     * @param psValue
     * @return String
     */
    public abstract String getDBConversionIntToString(String psValue);

    /**
     * Liefert den Ausdruck für ein Tabellen-Alias.
     * 
     * @return Kommando, welches als Alias verwendet werden soll
     */
    public String getDBTableAliasCommand() {
        // Subclasses override this for databases that use a different table alias syntax.
        return " as ";
    }

    /**
     * Transfomiert eine SQLException in eine entsprechende PO-Ausnahme.
     * 
     * @param loEx
     *        Zu transformierende Ausnahme
     * @return entsprechende POException Instanz
     */
    public POException convertSQLException(SQLException loEx) {
        try {
            // For example, if the map held the key 942L with the value 5, error code 942 would
            // become an exception with internal ID 5. Codes that are not mapped give ID 0.
            final Number loInternalID = (Number) moErrorCodes.get((long) loEx.getErrorCode());
            if (null != loInternalID) {
                return new POUnexpectedException(loInternalID.longValue(), loEx.getLocalizedMessage());
            } else {
                return new POUnexpectedException(0l, loEx.getLocalizedMessage());
            }
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            // A failure during lookup, such as a map value that is not a Number, also falls back
            // to ID 0 with the original message.
            return new POUnexpectedException(0l, loEx.getLocalizedMessage());
        }
    }

    /**
     * Liefert den Namen des DBMS.
     * 
     * @return Name des DBMS
     */
    public String getDBMSName() {
        return mstrDBMS;
    }

    /**
     * Wird nach dem Verbindungsaufbau gerufen.
     * 
     * @throws POException
     */
    public void postConnect() throws POException {
    }

    /**
     * Wird beim Trennen der Verbindung gerufen.
     */
    public void postDisconnect() {
    }

    /**
     * Erzeugt passendes {@link JPODataInterface} für Datenbankanbindung.<br>
     * Dieses Interface muss der Applikation zurückgegeben werden.
     * 
     * @return Instanz, um mit einer DB zu kommunizieren
     */
    public abstract JPODataInterface factoryDBInterface();

    /**
     * Liefert die Vorgabe zur Transaction Isolation des JDBC Treibers.
     * 
     * @return Default Wert für die Transaction Isolation
     */
    public int getTransactionIsolationDefault() {
        // JPODBInterfaceZ.connect reads this when it opens the connection; subclasses can override
        // it to choose another JDBC isolation level.
        return MDatabase.TRANSACTION_READ_COMMITTED;
    }

    public abstract void setUsername(String string);

    public abstract String getUsername();

    public abstract String getPassword();

    public abstract void setPassword(String string);

    public abstract String getHost();

    public abstract void setHost(String string);

    public abstract String getDatabase();

    public abstract void setDatabase(String string);

    public abstract String getPort();

    public abstract void setPort(String string);

    public abstract String getHibernateDialect();

    public abstract void setSavePwd(boolean savePwd);

}
