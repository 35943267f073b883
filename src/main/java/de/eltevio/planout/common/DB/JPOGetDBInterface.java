/*
 * Holds the application's single shared database interface in static fields and creates it on
 * first use. It replaces the interface when a liveness check fails. Creation runs the
 * application's factory, loads the connection data, connects with the client number from the ini
 * settings, then initialises. The shared field is set only after every step has succeeded. Every
 * public method is synchronized on the class, so creation, reconnect and deletion never overlap,
 * and deletion also clears the application's own reference.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.Printf;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse, welche es ermöglichen sollte, verschiedene(!) Datenbanken
 * anzusprechen.
 * 
 */
public class JPOGetDBInterface {
    private static final Logger LOG = LoggerFactory.getLogger(JPOGetDBInterface.class);

    /**
     * Null until a creation attempt has fully succeeded, and set back to null by deleteDBInstance.
     */
    protected static JPODataInterface moDBInstance = null;

    private static PODBData moDBData = null;

    /**
     * Liefert das DBInterface, unabhängig von der aktuellen Datenbank.
     * 
     * @return DBInterface
     */
    public static synchronized JPODataInterface getDBInstance() throws Exception {
        // A live instance is returned unchanged; a dead one is deleted and created again, and a
        // failed creation shows up as an exception here.
        if (moDBInstance == null) {
            createDBInstance();
        } else if (!isDBInstanceAlive(moDBInstance)) {
            LOG.warn("Vorhandene DB-Instanz ist nicht mehr gültig. Reconnect wird durchgeführt.");
            reconnectDBInstance();
        }
        return moDBInstance;
    }

    /**
     * Erzeugt die Instanz und verbindet sich zur Datenbank.
     */
    private static void createDBInstance() throws Exception {
        LOG.debug(JPOMessages.getString("p_com_GetDBInterf_erzeugeDBinstanz"));
        // The application's factory picks the concrete interface class.
        final JPODataInterface loDBInstance = JPOInterface.getInstance().factoryDBInstance();

        // Verbindung zur Datenbank herstellen
        if (0 != connectToDB(loDBInstance)) {
            try {
                loDBInstance.close();
            } catch (Exception ex) {
                LOG.warn("Fehler beim Schließen der DB-Instanz nach fehlgeschlagenem Connect.", ex);
            }
            // Resets the shared state so that the next call to getDBInstance tries a fresh
            // creation.
            deleteDBInstance();
            throw new Exception(JPOMessages.getString("e_Verbindungsaufbau_fehlgeschlagen"));
        }

        // Datenbank initialisieren; moDBInstance wird erst danach gesetzt
        try {
            // Initialisation and postConnect run on the local instance, so no other caller ever
            // sees a connected but uninitialised interface.
            JPOInterface.getInstance().initDBInstance(loDBInstance);
            loDBInstance.getDBData().postConnect();
        } catch (Exception ex) {
            try {
                loDBInstance.close();
            } catch (Exception closeEx) {
                LOG.warn("Fehler beim Schließen der DB-Instanz nach fehlgeschlagener Initialisierung.", closeEx);
            }
            deleteDBInstance();
            throw ex;
        }

        moDBInstance = loDBInstance;

        if (moDBData != null && moDBData.getDBInfo() != null) {
            final DPIDBInfo loDBInfo = moDBData.getDBInfo();
            // The password is masked with one '*' per character, so a six-character password is
            // logged as six asterisks and only its length shows.
            final StringBuilder lstrBuf = new StringBuilder(loDBInfo.mPwd.length());
            for (int i = 0; i < loDBInfo.mPwd.length(); i++) {
                lstrBuf.append('*');
            }
            LOG.info(Printf.format(JPOMessages.getString("i_Datenbankverbindung") + "\n\tURL: %s\n\tUser: %s\n\tPasswort: %s\n\tSessionID: %s",
                    new String[] { loDBInfo.mDriver, loDBInfo.mUrl, loDBInfo.mUser, lstrBuf.toString(), Long.toString(moDBInstance.getSessionID()) }));
        }

        // Den JavaFrame Titel entsprechend upaten
        JPOInterface.getInstance().refreshFrameTitles();

    }

    /**
     * Any exception from the liveness check counts as a dead connection.
     */
    private static boolean isDBInstanceAlive(JPODataInterface poDBInstance) {
        if (poDBInstance == null) {
            return false;
        }
        try {
            return poDBInstance.isConnectionAlive();
        } catch (Exception ex) {
            LOG.warn("Fehler bei der Validierung der DB-Instanz.", ex);
            return false;
        }
    }

    /**
     * Löscht das DB-Objekt.
     */
    public static synchronized void deleteDBInstance() {
        if (null != moDBInstance) {
            try {
                // The instance is closed before postDisconnect runs, and both steps only log their
                // errors, so the reset below always happens.
                moDBInstance.close();
            } catch (Exception ex) {
                LOG.warn("Fehler beim Schließen der DB-Instanz.", ex);
            }
            try {
                if (moDBInstance.getDBData() != null) {
                    moDBInstance.getDBData().postDisconnect();
                }
            } catch (Exception ex) {
                LOG.warn("Fehler bei postDisconnect().", ex);
            }
        }
        moDBInstance = null;
        moDBData = null;
        JPOInterface.getInstance().clearDBInstance();
    }

    public static synchronized boolean isConnected() {
        return (moDBInstance != null && isDBInstanceAlive(moDBInstance));
    }

    /**
     * Löscht das DB-Objekt und erzeugt es erneut.
     * @throws Exception
     */
    public static synchronized void reconnectDBInstance() throws Exception {
        deleteDBInstance();
        createDBInstance();
    }

    /**
     * Stellt sicher, dass eine gültige Verbindung besteht.
     * @throws Exception 
     */
    public static synchronized void reconnectDBInstanceNoDisconnect() throws Exception {
        // Unlike reconnectDBInstance, this keeps a live connection and only rebuilds a dead one.
        getDBInstance();
    }

    /**
     * Verbindet sich zur Datenbank.
     * 
     * @param poDBInstance
     *        DB-Interface
     * @return 0: Verbindung aufgebaut, -1: Fehler
     */
    private static int connectToDB(JPODataInterface poDBInstance) {
        int liReturn = 0;
        String lstrTemp = "";
        int liMandant = 0;

        LOG.debug(JPOMessages.getString("p_com_GetDBInterf_Verbindungsdaten"));
        // The DB data is reloaded from the application on every connect attempt, so changed
        // settings take effect on reconnect.
        getDBInfo();

        if (null != moDBData && null != moDBData.getDBInfo()) {
            // Nur das erzeugte PODBData oder ein Kind kann das JPODBInterfaceZ bedienen
            if (poDBInstance instanceof JPODBInterfaceZ) {
                // Only subclasses of JPODBInterfaceZ receive the DB data here; other interface
                // classes must get driver and URL some other way.
                poDBInstance.setDBData(moDBData);
            }

            // Default mandant setzen
            lstrTemp = JPOInterface.getInstance().readIniMap("sets_mandant");
            try {
                // The ini value sets_mandant must be a whole number; anything else, including a
                // missing value, shows an error dialog and aborts the connect.
                liMandant = Integer.parseInt(lstrTemp);
            } catch (Exception ex) {
                lstrTemp = JPOMessages.getString("e_kein_mandant") + "\n" + JPOMessages.getString("mb_DBverbindung_nicht_hergestellt");
                LOG.error(lstrTemp, ex);
                JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), lstrTemp, JOptionPane.ERROR_MESSAGE);
                return -1;
            }

            boolean lbRet;
            try {
                final DPIDBInfo loInfo = moDBData.getDBInfo();
                LOG.info("JDBC connect starting: driver={}, url={}, user={}", loInfo.mDriver, loInfo.mUrl, loInfo.mUser);
                final long t0 = System.nanoTime();
                lbRet = poDBInstance.connect(loInfo.mUser, loInfo.mPwd, liMandant, null, null);
                // Elapsed nanoseconds are divided by one million to give milliseconds, so
                // 250,000,000 ns is logged as 250 ms.
                LOG.info("JDBC connect finished in {} ms, ok={}", ((System.nanoTime() - t0) / 1_000_000), lbRet);
            } catch (Exception ex) {
                LOG.error("Fehler beim Verbinden zur DB.", ex);
                return -1;
            }

            // Wenn man ein fehler gekriegt hat
            if (!lbRet) {
                // A false result shows a dialog with the interface's last error text and returns
                // -1; an exception only logs and returns -1, with no dialog.
                JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),
                        JPOMessages.getString("mb_DBverbindung_nicht_hergestellt") + "\n" + poDBInstance.getLastError(), JOptionPane.ERROR_MESSAGE);
                liReturn = -1;
            }
        } else {
            // Missing DB data or DB info also gives -1, silently.
            liReturn = -1;
        }
        return liReturn;
    }

    /**
     * Liefert die Datenbankinformationen.
     */
    private static void getDBInfo() {
        moDBData = JPOInterface.getInstance().getDBData();
    }
}
