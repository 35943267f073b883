/*
 * Client-side base that connects a desktop client to the server and keeps it connected.
 * postInitialize loads extra jars from the classpath root and picks the database type when there
 * is no INI file. It then calls serverConnect, pulls the database settings from the server, and
 * checks that a system calendar and users exist. serverConnect builds the Spring client context
 * from INI values, registers the client, and checks the client ID, versions and license. It also
 * starts a heartbeat every 10 seconds, the messaging client and the lock listener. Any failure
 * during connect or the startup checks shows a message and ends the process. moClientData is set
 * by serverConnect and read by the getters under this object's lock.
 */
package de.eltevio.planout.poClient;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.ClassLoaderUtil;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBDataDerbyClient;
import de.eltevio.planout.common.DB.PODBDataMSSQLServer;
import de.eltevio.planout.common.DB.PODBDataODBC;
import de.eltevio.planout.common.DB.PODBDataOracle;
import de.eltevio.planout.common.DB.PODBDataURL;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POLockManagerClient;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.exception.POFatalException;
import de.eltevio.planout.common.gui.dialog.POAboutDialog;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POMessagingClient;
import de.eltevio.planout.common.util.clientbuffer.IPOInterfaceBufferDelegate;
import de.eltevio.planout.common.util.clientbuffer.POClientBufferDelegate;
import de.eltevio.planout.common.util.clientbuffer.POClientDataBuffer;
import de.eltevio.planout.license.POClientData;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.server.main.IPOServerMainInterfaceLegacy;

import java.awt.Frame;
import java.io.File;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class POAppClientBase extends JPOInterface
{

    private static final Logger   LOG                = LoggerFactory.getLogger(POAppClientBase.class);

    /**
     * Set by createClientContext and reset to null there when building or the echo check fails, so
     * it never holds a context that could not reach the server.
     */
    private ClassPathXmlApplicationContext   moContext            = null;

    /**
     * Filled by registerClient in serverConnect; until then getClientID and getLicenceOwnerName
     * cannot read from it.
     */
    private volatile POClientData            moClientData;

    private POMessagingClient                moMessagingClient;

    /**
     * A single-thread scheduler that runs the heartbeat tasks scheduled by serverConnect.
     */
    private ScheduledExecutorService         moHearBeatExecutor   = Executors.newScheduledThreadPool(1);

    /**
     * The heartbeat scheduled by the first serverConnect; a reconnect keeps it (it beats with the
     * current client ID).
     */
    private ScheduledFuture<?>               moHeartBeat;

    public POAppClientBase(POApplicationExtension poAppExtension)
    {
        super(poAppExtension);
    }

    // ---------------------------------------------------------------------------
    /**
     * Erzeugt den Spring-Clientkontext für den angegebenen Server und prüft die Verbindung.
     *
     * @throws Exception Der Kontext konnte nicht erzeugt oder der Server nicht erreicht werden.
     */
    public void createClientContext(long port, String context, String serverhost) throws Exception
        // ---------------------------------------------------------------------------
    {
        try
        {

            // Host, port and context are passed as JVM-wide system properties before the context
            // is built; every later call overwrites them.
            System.setProperty("po.server.host", serverhost);
            System.setProperty("po.server.http.port", String.valueOf(port));
            System.setProperty("po.server.http.context", context);

            if (null != moContext)
                moContext.close();
            moContext = new ClassPathXmlApplicationContext("applicationContextClient.xml");
            // After start, the echo call on the legacy server-main bean checks that the server can
            // be reached before the context is kept.
            moContext.start();
            ((IPOServerMainInterfaceLegacy) moContext.getBean(IPOServerMainInterfaceLegacy.class)).echo();

        }
        catch (Exception ex)
        {
            moContext = null;
            throw ex;
        }
    }

    public POClientData getClientData()
    {
        return moClientData;
    }

    public ClassPathXmlApplicationContext getContext()
    {
        return moContext;
    }

    @Override
    public void writeAlwaysToIniFile()
    {

        super.writeAlwaysToIniFile();

        // Writes CONTEXT into section SERVER after the base class has written its own settings.
        moIni.setSetting("SERVER", "CONTEXT", readIniMap("CONTEXT"));

    }

    // --------------------------------------------------------------------
    /**
     * Methode wird zum verbinden des Clients mit dem PLANOUT Server aufgerufen.
     *
     * @throws POException
     */
    public void serverConnect() throws POException
        // --------------------------------------------------------------------
    {
        try
        {
            // Long.parseLong fails on an empty or non-numeric RMIPORT; like every failure here,
            // that ends up in the outer catch and ends the process.
            String lstrPort = readIniMap("RMIPORT");
            String lstrConext = readIniMap("CONTEXT");
            // -- SERVER_LISTE
            String lstrHostName = readIniMap("SERVER_LISTE");

            createClientContext(Long.parseLong(lstrPort), lstrConext, lstrHostName);

            // --Client beim Server anmelden
            moClientData = getBeanAccess().getMainManager().registerClient(mstrApplication.getName(), getActUserName(),
                    InetAddress.getLocalHost().getHostName(), "");

            String lstrTemp = null;
            // The visualizer is refused under a freeware license with code 57.
            if (mstrApplication.getName().equals(OCApplicationType.PO2_VISUALIZER.getName()) && JPOInterface.getInstance().isFreewareLicense())
            {
                lstrTemp = JPOMessages.getString("p_Client_Visualizer_Freeware");
                throw new POFatalException(57L, lstrTemp);
            }
            // An ID of 0 or no reply counts as not registered (code 57), and a negative ID as an
            // internal error (code 58).
            if (moClientData == null || moClientData.getClientID() == 0)
            {
                lstrTemp = JPOMessages.getString("p_Client_nicht_angemeldet");
                throw new POFatalException(57L, lstrTemp);
            }
            if (moClientData.getClientID() < 0)
            {
                lstrTemp = JPOMessages.getString("p_Client_nicht_intern_Fehler");
                throw new POFatalException(58L, lstrTemp);
            }

            // The first beat runs at once, then every 10 seconds at a fixed rate.
            if (null == moHeartBeat)
                moHeartBeat = moHearBeatExecutor.scheduleAtFixedRate(new ClientHeartBeat(), 0, 10, TimeUnit.SECONDS);

            // Fails with code 104 when the database version is older than the application version.
            if (moClientData.getDBVersion().compareTo(getVersionApp()) < 0)
            {
                lstrTemp = JPOMessages.getString("p_po2_ACB_startProg1") + "\n" + JPOMessages.getString("p_po2_ACB_startProg2");
                throw new POFatalException(104L, lstrTemp);
            }

            // One exception object serves both version checks below, so a mismatch of version or
            // of build gives the same code 150.
            POFatalException loVersionEx = new POFatalException(150L,
                    JPOMessages.getString("POAppClientBase.Clientversion_inkompatible_mit_Serverversion"));

            if (moClientData.getServerVersion().compareTo(getVersionApp()) != 0)
            {
                throw loVersionEx;
            }

            // check build number after
            if (moClientData.getServerVersion().getBuild() != getVersionApp().getBuild())
            {
                throw loVersionEx;
            }

            getLicenseManager().readLicenseFromLicenseData(moClientData.getLicenseData());

            try
            {
                Properties loPropers = moClientData.moContextProperties;

                String lstrURL = loPropers.getProperty("java.naming.provider.url");
                lstrURL = lstrURL.substring(0, lstrURL.lastIndexOf("/") + 1) + lstrHostName + lstrURL.substring(lstrURL.lastIndexOf(":"), lstrURL.length());
                loPropers.put("java.naming.provider.url", lstrURL);

                // A failure in building the messaging client is only logged; the connect goes on
                // and moMessagingClient keeps its previous value.
                POMessagingClient loOldClient = moMessagingClient;
                moMessagingClient = new POMessagingClient(loPropers);
                // Die Broker-Verbindung der vorigen Anmeldung (und mit ihr ihr Sperren-Listener)
                // schließt ein eigener Thread: ein Listener darauf kann gerade auf diesen Neuaufbau
                // warten. Der Datenpuffer hört danach auf der neuen.
                if (null != loOldClient)
                {
                    new Thread(loOldClient::close, "POMessagingClientClose").start();
                    POClientDataBuffer.listenAgain();
                }
            }
            catch (Exception e)
            {
                LOG.error("Unexpected error", e);
            }
            ((POLockManagerClient)moContext.getBean(POLockManagerClient.class)).startListening();
        }
        // in jedem Fall wird der Fehler angezeigt und die Anwendung beendet
        catch (Exception e)
        {
            // Any failure in the connect sequence is shown over the splash window and then ends
            // the process with -1, so callers never see a half-connected client.
            LOG.error("Unexpected error", e);
            JOptionPane.showMessageDialog(moSplash, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
    }

    // --------------------------------------------------------------------
    /**
     * Methode wird zum trennen der Verbindung mit dem PLANOUT Server aufgerufen.
     */
    public void serverDisconnect()
        // --------------------------------------------------------------------
    {
        // Logs out only when a main manager is available; a logout error is logged and does not
        // stop the shutdown.
        if (getBeanAccess().getMainManager() != null)
        {
            try
            {
                getBeanAccess().getMainManager().logoutClient(getClientID());
            }
            catch (Exception ex1)
            {
                LOG.error(JPOMessages.getString("p_po2_ACB_errorLogout"), ex1);
            }
        }
    }

    @Override
    protected void cleanUpApplication()
    {
        serverDisconnect();
    }

    /**
     * Liefert die ID des Clients
     *
     * @return Client ID
     */
    @Override
    public long getClientID()
    {
        long clientID;
        // Reads the ID under this object's lock, the same lock used for the license owner name.
        synchronized (this)
        {
            clientID = moClientData.getClientID();
        }
        return clientID;
    }

    // -----------------------------------------------------------------------------------------------------
    /**
     * Liefert den Firmennamen der Lizenz.
     *
     * @return Firmenname.
     */
    @Override
    public String getLicenceOwnerName()
        // -----------------------------------------------------------------------------------------------------
    {
        String firma;
        synchronized (this)
        {
            firma = moClientData.getLicenseData().getFirma();
        }
        return firma;
    }

    /**
     * Lädt zusätzliche Jar-Dateien aus dem Anwendungsverzeichnis, bestimmt die Datenbankdaten,
     * verbindet den Client mit dem Server und prüft, ob Systemkalender und Benutzer vorhanden sind.
     */
    @Override
    public void postInitialize()
    {
        // --------------------------------------------------------------------
        super.postInitialize();

        try
        {
            // simple stellt das Anwendungsverzeichnis dar - Alle Ressourcen liegen unterhalb von "/" im classpath
            File loFile = new File(this.getClass().getResource("/").toURI());
            if (null != loFile)
            {
                // jetzt befinden wir uns im Anwendungsverzeichnis
                for (File loOneFile : loFile.listFiles())
                {
                    // alle Jar-Dateien ausser planout.jar und ocdjt.jar nachladen
                    if (loOneFile.getName().toLowerCase().endsWith(".jar") &&
                            !loOneFile.getName().toLowerCase().equals("planout.jar") &&
                            !loOneFile.getName().toLowerCase().equals("ocdjt.jar"))
                    {
                        try
                        {
                            // laden

                            ClassLoaderUtil.addFile(loOneFile);
                        }
                        catch (Exception ex)
                        {
                            // A jar that fails to load is logged, and the loop goes on with the
                            // remaining files.
                            LOG.error(ex.getMessage());
                        }
                    }
                }

            }
        }
        catch (Exception ex)
        {
            LOG.error("Unexpected error", ex);
        }

        // -----------------------------------------------------------------------------------
        // keine Ini-Datei: Datenbanktyp aus den Einstellungen bestimmen
        // -----------------------------------------------------------------------------------
        if (!moIni.isIniFile())
        {
            // Datenbank initialisieren
            // --> wir prüfen auf ODBC, Oracle, URL, Derby-Client, MSSQL Server
            String dbTyp = moIni.getSetting("DBInformation", "DBInformation", "");
            if (dbTyp.equalsIgnoreCase("odbc"))
                setDBData(new PODBDataODBC(this, moIni));
            else if (dbTyp.equalsIgnoreCase("oracle"))
                setDBData(new PODBDataOracle(this, moIni));
            else if (dbTyp.equalsIgnoreCase("url"))
            {
                setDBData(new PODBDataURL(this, moIni));
            }
            // Derby/JavaDB client in der Client Datenbank(DatenbankServer)
            else if (dbTyp.equalsIgnoreCase("derby_client"))
                setDBData(new PODBDataDerbyClient(this, moIni));
            else if (dbTyp.equalsIgnoreCase("mssqlserver"))
                setDBData(new PODBDataMSSQLServer(this, moIni));
        }

        try
        {
            // serverConnect ends the process on its own failures, so applyDbConfigFromServer runs
            // only once a working client context exists.
            serverConnect();
            // DB-Konfig vom Server beziehen. Erst hier funktioniert
            // der Server-Zugriff, deshalb nachgeschaltet.
            applyDbConfigFromServer();
        }
        catch (POException e)
        {
            LOG.error("Unexpected error", e);

        }
        // -----------------
        // wir überprüfen, ob im Backend der Systemkalender und ein durchführender Benutzer existieren
        // damit PLANOUT nicht unkontrolliert anstürzt, wenn es von diesen fehlt
        // -----------------
        try
        {
            // gibt es den Systemkalender -- oder nicht???
            PO2WorkCalendar2 loSysCal = getBeanAccess().getCalendarManager().getSystemCalendar();
            // Either a missing system calendar or a user count of 0 shows the combined error text
            // and ends the process with code 1.
            long liUserCount = getBeanAccess().getUserManager().getUserCount();
            if ((null == loSysCal) || (liUserCount == 0))
            {
                // und wieder einmal Fehlermeldung ausgeben
                JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(),
                        JPOMessages.getString("POAppClientBase.Serveranwendung") +
                                JPOMessages.getString("POAppClientBase.Serveranwendung2") +
                                JPOMessages.getString("POAppClientBase.Serveranwendung3") +
                                JPOMessages.getString("POAppClientBase.Serveranwendung4") +
                                JPOMessages.getString("POAppClientBase.Serveranwendung5") +
                                JPOMessages.getString("POAppClientBase.Serveranwendung6"),
                        JOptionPane.ERROR_MESSAGE);
                // beenden
                System.exit(1);
            }
            // ok - Systemkalender vorhanden
            DEFAULT_CALENDAR = loSysCal.getID();
        }
        catch (Exception exx)
        {
            // interne Fehlermeldung wird durch diesen Block verdeckt!!! --> deswegen diese Ausgabe
            Exception loExWrap =
                    new Exception(
                            JPOMessages.getString("POAppClientBase.Kommunikation_srv_Anwendung") +
                                    JPOMessages.getString("POAppClientBase.Kommunikation_srv_Anwendung2") +
                                    exx.getMessage(), exx);
            // Any exception in these checks is logged, shown wrapped with a readable prefix, and
            // then ends the application through exitApp and System.exit(1).
            LOG.error("Unexpected error", exx);
            JOCErrorHandler.displayException(loExWrap);

            // Anwendung beenden
            // ACHTUNG - ziehmlich heftig
            exitApp();
            System.exit(1);
        }
    }

    /**
     * Übernimmt die Datenbank-Verbindungsparameter vom Server, sofern ein Clientkontext besteht.
     */
    protected void applyDbConfigFromServer()
    {
        try
        {
            // Without a client context there is no server to ask, so the local settings stay as
            // they are.
            if (moContext == null)
                return;
            de.eltevio.server.config.IPODbConfigService svc = getBeanAccess().getDbConfigService();
            de.eltevio.planout.common.DB.PODbConnectionParams cp = svc.getConnectionParams();
            de.eltevio.server.config.POJndiDbConfig.applyConnectionParams(this, cp);
            LOG.info("Client DB config loaded from server: {}", cp);
        }
        catch (Exception ex)
        {
            // A failure is only a warning; the client keeps the database settings it already has.
            LOG.warn("Could not load DB config from server – using local INI/args if present: {}", ex.toString());
        }
    }

    @Override
    public POAboutDialog factoryAboutBox(final Frame poParent)
    {
        POAboutDialog poAbout = super.factoryAboutBox(poParent);

        try
        {
            // The license panel is filled only after a successful registration; the expiry value
            // is turned into a Date and formatted as a long date in the default locale.
            if (moClientData != null)
            {
                POLicenseData loLicense = moClientData.getLicenseData();
                poAbout.setLicenseName(loLicense.getFirma());
                poAbout.setLicenseSteet(loLicense.getStrasse());
                poAbout.setLicensePLZCity(loLicense.getOrt());
                poAbout.setLicenseEmail(loLicense.getEmail());
                poAbout.setLicensePhone(loLicense.getTelefon());
                poAbout.setLicenseValidity(SimpleDateFormat.getDateInstance(DateFormat.LONG).format(new Date(loLicense.getAblauf())));
                poAbout.setLoginName(getActUser().getPTSLoginName());
                poAbout.setDBVersion(JPOGetDBInterface.getDBInstance().getDBVersion());
            }
            else
            {
                poAbout.setLicensePanelVisible(false); // clientdata sind nicht gesetzt (!!!)
            }

            // The user's long name is set whether or not client data is present.
            if (getActUser() != null)
                poAbout.setUserName(getActUser().getLongName());
        }
        catch (Exception ex)
        {
            LOG.error("Unexpected error", ex);
        }

        return poAbout;
    }

    public POMessagingClient getMessagingClient()
    {
        return moMessagingClient;
    }

    /* (non-Javadoc)
     * @see de.eltevio.planout.common.Visualisierung.JPOInterface#getBufferDelegate()
     */
    @Override
    public IPOInterfaceBufferDelegate getBufferDelegate()
    {
        // The client always uses the shared POClientBufferDelegate instance and not a Spring bean.
        return POClientBufferDelegate.getInstance();
    }

    /**
     * Runs on the heartbeat scheduler thread. When the server answers false, the client reconnects
     * like the ClientReconnectAspect, unless another thread has done so since this beat.
     * Exceptions are caught so that a failed beat does not cancel the next scheduled runs.
     */
    class ClientHeartBeat implements Runnable
    {
        /*
         * (non-Javadoc)
         * @see java.lang.Runnable#run()
         */

        @Override
        public void run()
        {
            try
            {

                POClientData loConnection = getClientData();
                boolean beat = getBeanAccess().getMainManager().clientHeartBeat(loConnection.getClientID());
                if (!beat)
                    ClientReconnectAspect.reconnect(POAppClientBase.this, loConnection);

            }
            catch (Exception e)
            {
                LOG.error("Unexpected error", e);
            }

        }

    }

}
