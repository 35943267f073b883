package de.eltevio.planout.poServer;

import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.server.config.POServerSettingBootstrap;
import de.eltevio.server.licensemanager.IPOLicenseManager;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Die Serveranwendung: läuft in der Web-Anwendung (ohne Oberfläche, {@link #IS_HEADLESS}), hält ihre
 * Einstellungen in der Datenbank (T_SERVER_SETTING) und ihre Dienste im Spring-Kontext der
 * Unterklasse (PO2ServerApplication).
 */
public abstract class POSInterface extends JPOInterface {

    private static final Logger LOG = LoggerFactory.getLogger(POSInterface.class);

    /**
     * true, wenn der Server ohne Oberfläche läuft (in der Web-Anwendung); vor dem Start zu setzen.
     */
    public static boolean IS_HEADLESS = false;

    /**
     * true: der Start ruft startServer der Bean POServerMain. Ohne Oberfläche, von der aus der
     * Server gestartet werden könnte, startet er immer selbst.
     */
    protected static boolean mbAutoStart = false;

    public POSInterface(POApplicationExtension poAppExtension) {
        super(poAppExtension);
    }

    /**
     * Das Startbild; der Server zeigt keines (null).
     */
    public static Window getSplash() {
        return moSplash;
    }

    @Override
    public void postInitialize() {
        mbAutoStart = IS_HEADLESS;
        super.postInitialize();
    }

    /**
     * Die Einstellungen des Servers kommen aus der Datenbank (POServerSettingBootstrap), nicht aus
     * einer Ini-Datei.
     */
    @Override
    protected void readIni() {
    }

    /**
     * Der Server meldet sich nicht an.
     */
    @Override
    protected void logOn() {
    }

    /**
     * Schreibt Laufzeitumgebung und Programmversion ins Log.
     */
    public void writeSystemInfoToLog() {
        Runtime loRuntime = Runtime.getRuntime();
        LOG.info("Anwendung   : {} {}", mstrApplication == null ? "" : mstrApplication.getVisibleName(), getVersionApp());
        LOG.info("Java        : {} ({}) in {}", System.getProperty("java.version"), System.getProperty("java.vm.name"),
                System.getProperty("java.home"));
        LOG.info("System      : {} {} ({}), {} Prozessor(en)", System.getProperty("os.name"), System.getProperty("os.version"),
                System.getProperty("os.arch"), Integer.valueOf(loRuntime.availableProcessors()));
        LOG.info("Speicher    : max {} MB, belegt {} MB", Long.valueOf(loRuntime.maxMemory() / (1024L * 1024L)),
                Long.valueOf((loRuntime.totalMemory() - loRuntime.freeMemory()) / (1024L * 1024L)));
        LOG.info("Verzeichnis : {}", System.getProperty("user.dir"));
        LOG.info("Ohne GUI    : {}", Boolean.valueOf(IS_HEADLESS));
    }

    /**
     * true, solange der Spring-Kontext des Servers läuft.
     */
    public boolean isServerStarted() {
        ClassPathXmlApplicationContext loContext = getApplicationContext();
        return null != loContext && loContext.isActive();
    }

    /**
     * Die Namen, unter denen Clients den Server erreichen: der Kontextpfad der Web-Anwendung (der
     * Nachfolger der RMI-Namen), leer solange er nicht gesetzt ist.
     */
    public List<String> getRMIList() {
        List<String> loNames = new ArrayList<>();
        String lstrContext = System.getProperty("servlet.context.path");
        if (lstrContext != null && !lstrContext.isEmpty()) {
            loNames.add(lstrContext);
        }
        return loNames;
    }

    /**
     * Der Lizenzmanager des Servers (Spring-Bean); die Unterklasse liefert ihn aus ihrem Kontext,
     * ohne Kontext null.
     */
    public IPOLicenseManager getLicenseServer() {
        return null;
    }

    /**
     * Freeware ist der Server, wenn die Lizenz seines Lizenzmanagers vom Typ Freeware ist.
     */
    @Override
    public boolean isFreewareLicense() {
        IPOLicenseManager loLicenseServer = getLicenseServer();
        POLicenseData loData = loLicenseServer == null ? null : loLicenseServer.getLicenseData();
        return null != loData && JPOLicenseManager.LICENSE_TYPE_FREEWARE.equalsIgnoreCase(loData.getLicenseType());
    }

    /**
     * Auf dem Server bearbeiten die Vorgänge geladener Projekte die Ressourcen des
     * Ressourcen-Puffers (mit Typ, Eigenschaften, Kapazität und Belastungen, wie die Berichte sie
     * lesen); null ohne Ressourcen-Delegate oder ohne die Ressource darin.
     */
    @Override
    public JPOInterfaceResource getBufferedResource(long plResourceID) {
        try {
            return getBeanAccess().getResourceDelegate().getResource(plResourceID);
        } catch (Exception ex) {
            LOG.debug("Ressource {} nicht im Ressourcen-Puffer: {}", plResourceID, ex.toString());
            return null;
        }
    }

    /**
     * Überträgt die Einstellungen ins Ini-Objekt und speichert sie in T_SERVER_SETTING.
     */
    @Override
    public void writeAlwaysToIniFile() {
        super.writeAlwaysToIniFile();
        POServerSettingBootstrap.persistFromInterface(this);
    }

    /**
     * Passwörter stehen im Ini-Objekt verschlüsselt, in der Ini-Map im Klartext (die Schlüssel von
     * POServerSettingBootstrap.isEncryptedSecretKey).
     */
    @Override
    protected boolean isSecretIniKey(String pstrKey) {
        return POServerSettingBootstrap.isEncryptedSecretKey(pstrKey);
    }
}
