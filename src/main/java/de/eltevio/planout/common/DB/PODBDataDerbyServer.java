/*
 * Runs Derby embedded in this JVM, opening the database by its file path and creating it if it is
 * absent. After connecting, it also starts a Derby network server on the configured host and port,
 * so that other processes can reach the same database. That server is held in one static field
 * guarded by the class lock: postConnect starts it only while the field is null and records it
 * once it answers a ping. postDisconnect shuts it down and clears the field, so a later
 * postConnect can start it again.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eingebettete Derby-Datenbank des PLANOUT-Servers. Nach dem Verbindungsaufbau startet der Server
 * den Derby-Netzwerkserver auf db_host_derby:db_port_derby, über den sich die Clients als
 * {@link PODBDataDerbyClient} verbinden.
 */
public class PODBDataDerbyServer extends PODBDataDerbyClient {
    private static final Logger LOG = LoggerFactory.getLogger(PODBDataDerbyServer.class);

    /**
     * Laufender Netzwerkserver; einer je JVM.
     */
    private static NetworkServerControl moNetworkServer = null;

    public PODBDataDerbyServer(JPOInterface poInterface, JPOIniInterface poIniSink) {
        super(poInterface, poIniSink);
        mstrDBMS = DERBY_SERVER;
    }

    /**
     * z.B. jdbc:derby:/var/planout/db;create=true
     */
    @Override
    public DPIDBInfo getDBInfo() {
        final DPIDBInfo loInfo = new DPIDBInfo();
        loInfo.mDriver = PODbmsProfile.DERBY_SERVER.getDefaultDriver();
        // Here the database setting is a path, not a name: /var/planout/db yields
        // jdbc:derby:/var/planout/db;create=true, and create=true makes Derby create the database
        // if none exists there.
        loInfo.mUrl = "jdbc:derby:" + getDatabase() + ";create=true";
        loInfo.mUser = getUsername();
        loInfo.mPwd = getPassword();
        return loInfo;
    }

    @Override
    public String getDBInfoShortString() {
        return getDatabase();
    }

    /**
     * Eingebettet genügt der Datenbankpfad.
     */
    @Override
    public boolean isConnectDataComplete() {
        return !getDatabase().isEmpty();
    }

    @Override
    public JPODataInterface factoryDBInterface() {
        return new PODBInterfaceNativeDerbyEmbedded();
    }

    @Override
    public String getHibernateDialect() {
        return PODbmsProfile.DERBY_SERVER.getHibernateDialect();
    }

    /**
     * Startet den Derby-Netzwerkserver, falls er noch nicht läuft. Ein Fehler wird nur
     * protokolliert: der Server selbst arbeitet eingebettet weiter.
     */
    @Override
    public void postConnect() {
        // The class lock is the same one postDisconnect takes, so two concurrent connects cannot
        // both start a server on the same port.
        synchronized (PODBDataDerbyServer.class) {
            if (moNetworkServer != null) {
                return;
            }
            try {
                // An empty or non-numeric port throws NumberFormatException here, which the outer
                // catch only logs.
                final int liPort = Integer.parseInt(getPort().trim());
                final NetworkServerControl loServer = new NetworkServerControl(InetAddress.getByName(getHost()), liPort);
                // antwortet schon ein fremder Netzwerkserver, gehört er uns nicht (sonst hielte ping ihn
                // für unseren und postDisconnect führe ihn herunter)
                try {
                    loServer.ping();
                    LOG.error("Derby network server not started: port {}:{} is taken by another one", getHost(), liPort);
                    return;
                } catch (Exception ex) {
                    // Port frei
                }
                loServer.start(new PrintWriter(new LogWriter(), true));
                // start() läuft asynchron: warten, bis der Server antwortet
                for (int i = 0; ; i++) {
                    try {
                        loServer.ping();
                        break;
                    } catch (Exception ex) {
                        if (i >= 50) {
                            try {
                                // The half-started server is shut down before rethrowing, so it
                                // does not keep the port while the field stays null.
                                loServer.shutdown();
                            } catch (Exception exShutdown) {
                                LOG.warn("Derby network server shutdown failed", exShutdown);
                            }
                            throw ex;
                        }
                        Thread.sleep(100);
                    }
                }
                moNetworkServer = loServer;
                LOG.info("Derby network server listening on {}:{}", getHost(), liPort);
            } catch (Exception ex) {
                // Every failure ends here, including an interrupted sleep. The field stays null,
                // so the next postConnect tries again, and the embedded connection stays usable.
                LOG.error("Derby network server could not be started on " + getHost() + ":" + getPort(), ex);
            }
        }
    }

    /**
     * Beendet den Derby-Netzwerkserver.
     */
    @Override
    public void postDisconnect() {
        synchronized (PODBDataDerbyServer.class) {
            if (moNetworkServer == null) {
                return;
            }
            try {
                moNetworkServer.shutdown();
                LOG.info("Derby network server stopped");
            } catch (Exception ex) {
                LOG.warn("Derby network server shutdown failed", ex);
            }
            // Cleared even when shutdown failed, so a later postConnect builds a new server rather
            // than keeping the old one.
            moNetworkServer = null;
        }
    }

    /**
     * Leitet die Konsolenausgabe des Netzwerkservers zeilenweise ins Log.
     */
    private static final class LogWriter extends Writer {
        /**
         * Collects the characters of the current line until a newline arrives. write and flush
         * both synchronize on the writer, so they do not interleave on it.
         */
        private final StringBuilder moLine = new StringBuilder();

        @Override
        public synchronized void write(char[] pcBuf, int piOff, int piLen) {
            for (int i = piOff; i < piOff + piLen; i++) {
                if (pcBuf[i] == '\n') {
                    flush();
                } else if (pcBuf[i] != '\r') {
                    moLine.append(pcBuf[i]);
                }
            }
        }

        @Override
        public synchronized void flush() {
            // An empty buffer, for example a flush right after a newline, produces no log entry.
            if (moLine.length() > 0) {
                LOG.info("Derby: {}", moLine);
                moLine.setLength(0);
            }
        }

        @Override
        public void close() {
            flush();
        }
    }
}
