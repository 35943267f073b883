/*
 * Boots the server side of the application and serves as its single server instance. getInstance
 * lazily builds the shared instance and runs postInitialize once. bootServer then goes step by
 * step: it logs the runtime, checks the Java version, takes database settings from JNDI, opens the
 * primary JDBC connection, overlays settings from the database, ensures a port setting, builds the
 * Spring context, reads resources, starts a polling thread, may start the server bean, and finally
 * logs a summary. The Spring context in moContext is where the license manager, messaging manager
 * and buffer delegate are looked up.
 */
package de.eltevio.planout.po2.server;

import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.util.clientbuffer.IPOInterfaceBufferDelegate;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.PO2LicenseManager;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.server.bufferdelegate.POBufferDelegate;
import de.eltevio.server.licensemanager.IPOLicenseManager;
import de.eltevio.server.main.POServerMain;
import de.eltevio.server.messaging.IPOMessagingManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PO2ServerApplication extends POSInterface
{
    private static final Logger LOG = LoggerFactory.getLogger(PO2ServerApplication.class);

    /**
     * Stays null until restartContext or startContext builds it; the bean getters return null or
     * fail while it is null.
     */
    private ClassPathXmlApplicationContext moContext = null;

    // ====================================================================

    public PO2ServerApplication(POApplicationExtension poAppExtension)
    {
        super(poAppExtension);
    }

    /**
     * Shared across all callers of bootServer; it is set before any boot work and reset to false
     * on the JNDI and JDBC failure paths, so a later call can retry the boot.
     */
    private static volatile boolean started = false;
    public static JPOInterface getInstance()
    {
        // Only the first call builds the instance and runs postInitialize on it; later calls
        // return the stored shared instance unchanged.
        if (mJPOInterface == null)
        {
            mstrApplication = OCApplicationType.POSERVER;

            mJPOInterface = new PO2ServerApplication(new PO2AppExtension());
            mJPOInterface.postInitialize();
        }
        return mJPOInterface;
    }

    @Override
    // --------------------------------------------------------------------
    /**
     * Initialisiert die Datenbankinstanz auf dem Server.
     *
     * @throws Exception
     */
    public void initDBInstance(JPODataInterface poData) throws Exception
    // --------------------------------------------------------------------
    {
        super.initDBInstance(poData);
    }

    // --------------------------------------------------------------------
    @Override
    /**
     * Liefert den Lizenzmanager aus dem Spring-Kontext oder null, wenn kein
     * Kontext vorhanden ist.
     */
    public IPOLicenseManager getLicenseServer()
    // --------------------------------------------------------------------
    {
        // Looks the bean up by the name "POLicensemanager" on every call, so it sees the current
        // context after a restartContext.
        if (null != moContext)
            return (IPOLicenseManager) moContext.getBean("POLicensemanager");
        return null;
    }

    // ---------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see de.eltevio.planout.common.Visualisierung.JPOInterface#getMessagingManager()
     */
    @Override
    public IPOMessagingManager getMessagingManager()
    // ---------------------------------------------------------------------------
    {
        if (null != moContext)
            return (IPOMessagingManager) moContext.getBean("POMessagingManager");
        return null;
    }

    // -----------------------------------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see de.eltevio.planout.common.Visualisierung.JPOInterface#getClientID()
     */
    @Override
    public long getClientID()
    // -----------------------------------------------------------------------------------------------------
    {
        // Always returns the fixed value -99, whatever state the server is in.
        return -99;
    }

    // --------------------------------------------------------------------
    /*
     * Wenn das Boot nicht erfolgreich war, wird das Tomcat-Prozess NICHT
     * herunterfahren (System.exit), damit die anderen Apps weiter laufen.
     */
    public static void bootServer(String[] pstrArgs)
    // --------------------------------------------------------------------
    {
        // A second call made after a boot has started or succeeded only logs and returns, so the
        // context and the polling thread are never created twice.
        if (started)
        {
            LOG.info("PLANOUT server already started – skipping");
            return;
        }
        started = true;

        long bootStartedNanos = System.nanoTime();

        LOG.info("=== PLANOUT Server Boot ===");
        LOG.info("Java      : " + System.getProperty("java.version"));
        LOG.info("Vendor    : " + System.getProperty("java.vendor"));
        LOG.info("OS        : " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
        LOG.info("User      : " + System.getProperty("user.name"));
        LOG.info("===========================");

        de.eltevio.server.config.POConfigLocationsBanner.logResolvedLocations();

        // When the version check fails, the method returns here without calling logBootFinished.
        if (JPOInterface.checkJavaVersion(1.5) == false)
        {
            return;
        }

        // Arguments and the application type are stored before getInstance, so postInitialize on a
        // new instance already sees them.
        mstrArgs = pstrArgs;
        mstrApplication = OCApplicationType.POSERVER;

        POSInterface loInterface = (POSInterface) de.eltevio.planout.po2.server.PO2ServerApplication.getInstance();
        loInterface.writeSystemInfoToLog();

        // Datenbank-Zugang muss aus JNDI kommen (Tomcat Resource jdbc/planout).
        // Ohne konfiguriertes JNDI-DataSource bricht der Boot mit klarer Fehlermeldung ab.
        boolean jndiOk = de.eltevio.server.config.POJndiDbConfig.tryApplyFromJndi(loInterface);
        // Without a JNDI DataSource the boot stops before any database or Spring work, and the
        // flag is cleared so the boot can be retried.
        if (!jndiOk)
        {
            LOG.error("JNDI DataSource java:comp/env/jdbc/planout is required. Configure Tomcat Resource jdbc/planout "
                    + "– server.ini fallback was removed. PLANOUT boot aborted (Tomcat process kept running).");
            started = false;
            logBootFinished(bootStartedNanos, false, "JNDI DataSource missing");
            return;
        }

        // Check the primary JDBC connection before the Spring context is started.
        try
        {
            LOG.info("Opening primary JDBC connection (JPOGetDBInterface)…");
            long tDb = System.nanoTime();
            // Called only to open and check the connection; the result is dropped, and any
            // exception aborts the boot with the flag cleared.
            JPOGetDBInterface.getDBInstance();
            // Nanoseconds are turned into milliseconds by integer division, e.g. 250_400_000 ns /
            // 1_000_000 = 250 ms.
            LOG.info("Primary JDBC connection ready ({} ms)", Long.valueOf((System.nanoTime() - tDb) / 1_000_000L));
        }
        catch (Exception e2)
        {
            LOG.error("Primary JDBC connection failed – PLANOUT server boot aborted "
                    + "(Tomcat process kept running). Fix jdbc/planout and restart.", e2);
            started = false;
            logBootFinished(bootStartedNanos, false, "Primary JDBC connection failed: " + e2.getMessage());
            return;
        }

        // Servereinstellungen aus der Datenbank migrieren und übernehmen.
        // Fehler blockieren den Boot NICHT.
        try
        {
            // A failed settings overlay is only logged; the boot goes on with whatever settings
            // are already loaded.
            de.eltevio.server.config.POServerSettingBootstrap.migrateAndApply(loInterface);
        }
        catch (Exception e)
        {
            LOG.error("Server settings DB overlay failed", e);
        }


        // An empty setting is replaced by "8085" and written back, so later reads of
        // "sets_rmi_port" see the same value that is logged as the HTTP port.
        String lstrRMIPort = loInterface.readIniMap("sets_rmi_port");
        if (lstrRMIPort.length() == 0)
        {
            lstrRMIPort = "8085";
            loInterface.writeIniMap("sets_rmi_port", lstrRMIPort);
        }

        LOG.info("HTTP Port: " + lstrRMIPort);

        LOG.info("Starting Spring application context…");
        long tCtx = System.nanoTime();
        ((PO2ServerApplication) loInterface).restartContext();
        LOG.info("Spring application context ready ({} ms)", Long.valueOf((System.nanoTime() - tCtx) / 1_000_000L));

        JPOInterface.getInstance().readAllResources();

        Thread loCalDispatcherThread = new Thread()
        {
            @Override
            public void run()
            {
                // Runs doPolling on its own daemon thread, so this thread does not keep the JVM
                // alive.
                JPOInterface.getInstance().doPolling();
            }
        };
        loCalDispatcherThread.setDaemon(true);
        loCalDispatcherThread.setName("PLANOUT-Dispatcher");
        loCalDispatcherThread.start();

        // When auto-start is on, the "POServerMain" bean is started; its failure is logged with
        // the stack trace, and the boot is reported as failed.
        boolean lbBootOk = true;
        String lstrBootDetail = "HTTP port " + lstrRMIPort;
        if (mbAutoStart == true)
        {
            try
            {
                // Server starten
                ((POServerMain) ((PO2ServerApplication) loInterface).getApplicationContext().getBean("POServerMain"))
                        .startServer();
            }
            catch (Exception e)
            {
                LOG.error(e.getMessage(), e);
                lbBootOk = false;
                lstrBootDetail = "Server start failed: " + e.getMessage();
            }
        }

        JPOInterface.getInstance().writeAlwaysToIniFile();

        logBootFinished(bootStartedNanos, lbBootOk, lstrBootDetail);
    }

    private static void logBootFinished(long bootStartedNanos, boolean success, String detail)
    {
        // Example: 3_456_000_000 ns gives 3456 ms and 3.456 s, printed as "3.5" because the ROOT
        // locale always uses a dot as the decimal mark.
        long elapsedMs = (System.nanoTime() - bootStartedNanos) / 1_000_000L;
        double elapsedSec = elapsedMs / 1000.0;
        if (success)
        {
            LOG.info("=== PLANOUT server fully started ===");
            LOG.info("  Status   : OK ({})", detail);
            LOG.info("  Duration : {} ms ({} s)", Long.valueOf(elapsedMs), String.format(java.util.Locale.ROOT, "%.1f", Double.valueOf(elapsedSec)));
            LOG.info("====================================");
        }
        else
        {
            LOG.error("=== PLANOUT server boot FAILED ===");
            LOG.error("  Reason   : {}", detail);
            LOG.error("  Duration : {} ms ({} s)", Long.valueOf(elapsedMs), String.format(java.util.Locale.ROOT, "%.1f", Double.valueOf(elapsedSec)));
            LOG.error("==================================");
        }
    }

    // ---------------------------------------------------------------------------
    @Override
    /**
     * besorgt die Referenz auf den Lisenzmanager
     *
     */
    public JPOLicenseManager getLicenseManager()
    // ---------------------------------------------------------------------------
    {
        // Creates the PO2LicenseManager on first use and keeps it in the inherited field for later
        // calls.
        if (null == m_nLicenseManager)
            m_nLicenseManager = new PO2LicenseManager();

        return m_nLicenseManager;
    }

    public ClassPathXmlApplicationContext getApplicationContext()
    {
        return moContext;
    }

    // ---------------------------------------------------------------------------

    public void resetIniMap(Map<String, Map<String, String>> pmpNewMap)
    // ---------------------------------------------------------------------------
    {

    }

    @Override
    public IPOInterfaceBufferDelegate getBufferDelegate()
    {
        // The bean is looked up by the simple class name "POBufferDelegate" and needs a context
        // that has already been built.
        return (POBufferDelegate) getApplicationContext().getBean(POBufferDelegate.class.getSimpleName());
    }

    public void restartContext()
    {

        // An existing context is destroyed before a new one is built from the same file, so its
        // beans are shut down rather than left running beside the new ones.
        if (null == moContext)
            moContext = new ClassPathXmlApplicationContext("applicationContext.xml");
        else
        {
            moContext.destroy();
            moContext = null;
            moContext = new ClassPathXmlApplicationContext("applicationContext.xml");
        }
    }

    /**
     * Starts the Spring application context if not already running.
     * Errors while building the context are logged.
     */
    public void startContext()
    {
        try
        {
            // Builds a context only if none exists; a failure is logged and moContext stays null.
            if (null == moContext)
                moContext = new ClassPathXmlApplicationContext("applicationContext.xml");
        }
        catch (Exception ex)
        {
            LOG.error("Unexpected error", ex);
        }
    }

    /**
     * Closes the Spring application context.
     */
    public void destroyContext()
    {
        // Does nothing when no context exists; a failure during destroy is logged, not thrown.
        if (null != moContext)
        {
            try
            {
                moContext.destroy();
                LOG.debug(de.eltevio.planout.common.language.JPOMessages
                        .getString("PO2ServerApplication.AContext_zerstoert"));
            }
            catch (Exception ex)
            {
                LOG.error(de.eltevio.planout.common.language.JPOMessages
                        .getString("PO2ServerApplication.AContext_nicht_zerstoert"), ex);
            }
            moContext = null;
        }
    }
}
