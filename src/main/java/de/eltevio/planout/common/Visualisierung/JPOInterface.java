package de.eltevio.planout.common.Visualisierung;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatchInterface;
import de.eltevio.common.dispatcher.OCDispatcher;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.exception.POFatalException;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.common.util.clientbuffer.IPOInterfaceBufferDelegate;
import de.eltevio.planout.python.userexit.AppInit;
import de.eltevio.server.config.POLicenseFileLocation;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.messaging.IPOMessagingManager;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Zentrale der laufenden Anwendung (Server oder Client). Die Unterklasse legt in ihrem getInstance
 * die eine Instanz an und ruft {@link #postInitialize()}; danach liefert {@link #getInstance()} sie
 * allen Teilen der Anwendung. Sie hält die Einstellungen (Ini-Objekt und die flache Ini-Map
 * Schlüssel → Wert), die Datenbankdaten, den angemeldeten Benutzer, den Lizenzmanager und den
 * Dispatcher, der Aktionen nacheinander ausführt.
 */
public abstract class JPOInterface {

    private static final Logger LOG = LoggerFactory.getLogger(JPOInterface.class);

    /**
     * Programmversion; das Datenbankschema (T_VERSION) muss dazu passen.
     */
    public static final String VERSION_APP = "2.14.5";

    /**
     * Vorgaben der Einstellungen, die jede Anwendung braucht: Abschnitt, Schlüssel, Wert. Sie
     * gelten, solange die Einstellungen keinen Wert haben.
     */
    private static final String[][] INI_DEFAULTS = {
        // Mandant der Datenbankverbindung (JPOGetDBInterface)
        { "settings", "sets_mandant", "1" },
        // Benutzer der zeitgesteuerten Aufgaben des Servers, 0 = keiner
        { "Anzahl der Timer", "timer_user", "0" } };

    /**
     * Die Instanz der laufenden Anwendung, gesetzt vom getInstance der Unterklasse.
     */
    protected static JPOInterface mJPOInterface = null;

    /**
     * Art der laufenden Anwendung.
     */
    public static OCApplicationType mstrApplication = null;

    /**
     * Argumente, mit denen die Anwendung gestartet wurde.
     */
    protected static String[] mstrArgs = new String[0];

    /**
     * ID des Arbeitskalenders, mit dem gerechnet wird (-99 = virtueller Kalender, 0 = noch keiner
     * gewählt).
     */
    public static long DEFAULT_CALENDAR = 0L;

    /**
     * Startbild der Clients, null wenn keines angezeigt wird (immer auf dem Server).
     */
    protected static Window moSplash = null;

    /**
     * Anwendungs-Einstellungen aus der Datenbank (T_APP_PROPERTY), gefüllt von
     * {@link JPODataInterface#readApplicationProperties()}.
     */
    private static final POApplicationProperties moProperties = new POApplicationProperties();

    protected final POApplicationExtension moAppExtension;

    /**
     * Die Einstellungen in Abschnitten; die Basis hält sie nur im Speicher.
     */
    protected JPOIniInterface moIni = new JPOIniInterface();

    /**
     * Die Einstellungen flach (Schlüssel → Wert), wie die Anwendung sie liest und schreibt.
     */
    private final Hashtable<String, String> moIniMap = new Hashtable<>();

    private volatile PODBData moDBData = null;

    /**
     * Der Lizenzmanager, angelegt beim ersten getLicenseManager.
     */
    protected JPOLicenseManager m_nLicenseManager = null;

    private volatile POSingleUser moActUser = null;

    /**
     * Die Anwendungsfenster (Clients); das aktive liefert {@link #getActiveFrame()}.
     */
    protected final List<Frame> moFrameList = new Vector<>();

    /**
     * Sperre der Oberfläche, solange der Dispatcher Aktionen abarbeitet.
     */
    private volatile boolean mbMutex = false;

    private final OCDispatcher moDispatcher = new OCDispatcher(this::releaseMutex);

    private POBeanAccess moBeanAccess = null;

    /**
     * Die geladenen Projekte und ihre Vorgänge, nach ihrer Kennung.
     */
    private final Map<PDProcessTypeID, JPOGanttProcess> moProcessBuffer = new ConcurrentHashMap<>();

    /**
     * Die Instanz der laufenden Anwendung, null vor dem getInstance der Unterklasse.
     */
    public static JPOInterface getInstance() {
        return mJPOInterface;
    }

    /**
     * Die Anwendungserweiterung der laufenden Anwendung, null ohne Anwendung.
     */
    public static POApplicationExtension getAppExt() {
        return mJPOInterface == null ? null : mJPOInterface.getAppExtension();
    }

    /**
     * Die Anwendungs-Einstellungen aus der Datenbank.
     */
    public static POApplicationProperties getPropertyInstance() {
        return moProperties;
    }

    /**
     * Prüft, ob die laufende Java-Version mindestens pdMinVersion ist (Spezifikationsversion, "1.8"
     * ergibt 1.8, "17" ergibt 17).
     */
    public static boolean checkJavaVersion(double pdMinVersion) {
        String lstrVersion = System.getProperty("java.specification.version", "0");
        double ldVersion;
        try {
            ldVersion = Double.parseDouble(lstrVersion);
        } catch (NumberFormatException ex) {
            LOG.error("Java-Version nicht lesbar: {}", lstrVersion);
            return false;
        }
        if (ldVersion < pdMinVersion) {
            String lstrText = "Java " + pdMinVersion + " oder neuer wird benötigt, gefunden: " + lstrVersion;
            LOG.error(lstrText);
            JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), lstrText, JOCErrorHandler.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Meldet den Stand des Starts (z.B. beim Anlegen der Datenbank) im Log.
     */
    public static void setSplashStatusText(String pstrText) {
        if (pstrText != null && !pstrText.isEmpty()) {
            LOG.info(pstrText);
        }
    }

    protected JPOInterface(POApplicationExtension poAppExtension) {
        moAppExtension = poAppExtension;
    }

    /**
     * Initialisiert die Anwendung nach dem Anlegen der Instanz: Einstellungen (mit Vorgaben),
     * Status-Zuordnungen, Modulkonfiguration des Lizenzmanagers und die Anwendungs-Initialisierung
     * der Benutzerskripte (AppInit).
     */
    public void postInitialize() {
        initIniMap();
        moAppExtension.initStatusValues();
        getLicenseManager().readModuleConfiguration();
        try {
            new AppInit().initApplication(mstrApplication == null ? "" : mstrApplication.getName());
        } catch (Exception ex) {
            LOG.error("AppInit fehlgeschlagen", ex);
        }
    }

    /**
     * Ergänzt fehlende Vorgaben im Ini-Objekt und überträgt alle Einstellungen in die Ini-Map.
     */
    private void initIniMap() {
        for (String[] lstrDefault : INI_DEFAULTS) {
            if (null == moIni.getSetting(lstrDefault[0], lstrDefault[1], null)) {
                moIni.setSetting(lstrDefault[0], lstrDefault[1], lstrDefault[2]);
            }
        }
        for (String lstrSection : moIni.getSections()) {
            for (String lstrKey : moIni.getKeys(lstrSection)) {
                moIniMap.put(lstrKey, moIni.getSetting(lstrSection, lstrKey, ""));
            }
        }
    }

    public POApplicationExtension getAppExtension() {
        return moAppExtension;
    }

    // ---------------------------------------------------------------------------------------
    // Einstellungen
    // ---------------------------------------------------------------------------------------

    public JPOIniInterface getIni() {
        return moIni;
    }

    /**
     * Die Ini-Map selbst (Schlüssel → Wert).
     */
    public Dictionary<String, String> getIniMap() {
        return moIniMap;
    }

    /**
     * Der Wert zum Schlüssel, "" wenn es ihn nicht gibt.
     */
    public String readIniMap(String pstrKey) {
        String lstrValue = moIniMap.get(pstrKey);
        return lstrValue == null ? "" : lstrValue;
    }

    /**
     * Setzt den Wert (null wird "").
     */
    public void writeIniMap(String pstrKey, String pstrValue) {
        moIniMap.put(pstrKey, pstrValue == null ? "" : pstrValue);
    }

    /**
     * Überträgt die Werte der Ini-Map in das Ini-Objekt, und zwar für jeden Schlüssel, den ein
     * Abschnitt des Ini-Objekts schon kennt (geheime Schlüssel ausgenommen), und schreibt die
     * Ini-Datei, falls es eine gibt.
     */
    public void writeAlwaysToIniFile() {
        for (String lstrSection : moIni.getSections()) {
            for (String lstrKey : moIni.getKeys(lstrSection)) {
                String lstrValue = moIniMap.get(lstrKey);
                if (lstrValue != null && !isSecretIniKey(lstrKey)) {
                    moIni.setSetting(lstrSection, lstrKey, lstrValue);
                }
            }
        }
        try {
            moIni.save();
        } catch (Exception ex) {
            LOG.error("Einstellungen konnten nicht gespeichert werden", ex);
        }
    }

    /**
     * true für Schlüssel, deren Wert im Ini-Objekt anders (verschlüsselt) steht als in der
     * Ini-Map; writeAlwaysToIniFile überträgt sie nicht.
     */
    protected boolean isSecretIniKey(String pstrKey) {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Datenbank
    // ---------------------------------------------------------------------------------------

    public PODBData getDBData() {
        return moDBData;
    }

    public void setDBData(PODBData poDBData) {
        moDBData = poDBData;
    }

    /**
     * Erzeugt die Datenbankschnittstelle über die Anwendungserweiterung.
     */
    public JPODataInterface factoryDBInstance() {
        return moAppExtension.factoryDBInstance();
    }

    /**
     * Initialisiert die Anwendung mit der gerade verbundenen Datenbankschnittstelle: liest die
     * Anwendungs-Einstellungen.
     */
    public void initDBInstance(JPODataInterface poData) throws Exception {
        poData.readApplicationProperties();
    }

    /**
     * Vergisst nach dem Abbau der Datenbankschnittstelle die aus ihr gelesenen
     * Anwendungs-Einstellungen.
     */
    public void clearDBInstance() {
        moProperties.clear();
    }

    /**
     * Programmversion.
     */
    public OCSWVersion getVersionApp() {
        return OCSWVersion.parse(VERSION_APP);
    }

    /**
     * Vergleicht die Schema-Version der Datenbank mit der Programmversion. Ist die Datenbank
     * älter, wird das Update-Skript db/scripts/update_&lt;DBMS&gt;_&lt;Programmversion&gt;.sql
     * ausgeführt; fehlt es oder bleibt die Datenbank danach älter, bricht die Methode mit
     * POFatalException (104) ab. Eine neuere Datenbank wird nur gemeldet.
     *
     * @param poSplash Startbild für Statustexte, null ohne
     */
    public void checkAndRunDBUpdate(OCSWVersion poAppVersion, OCSWVersion poDBVersion, String pstrDBMS,
            JPODataInterface poDB, Window poSplash) throws Exception {
        int liCompare = poDBVersion.compareTo(poAppVersion);
        if (liCompare == 0) {
            LOG.info("Datenbank-Version {} passt zur Programmversion", poDBVersion);
            return;
        }
        if (liCompare > 0) {
            LOG.warn("Datenbank-Version {} ist neuer als die Programmversion {}", poDBVersion, poAppVersion);
            return;
        }
        String lstrScript = "/db/scripts/update_" + pstrDBMS + "_" + poAppVersion.toStringDB() + ".sql";
        try (InputStream loIn = JPOInterface.class.getResourceAsStream(lstrScript)) {
            if (null == loIn) {
                throw new POFatalException(104L, "Datenbank-Version " + poDBVersion + " ist älter als die Programmversion "
                        + poAppVersion + ", Update-Skript " + lstrScript + " fehlt");
            }
            setSplashStatusText("Datenbank wird auf Version " + poAppVersion + " aktualisiert");
            poDB.executeSQLScript(loIn);
        }
        OCSWVersion loNewVersion = poDB.getDBVersion();
        if (loNewVersion.compareTo(poAppVersion) < 0) {
            throw new POFatalException(104L, "Datenbank-Version nach dem Update " + loNewVersion
                    + " ist älter als die Programmversion " + poAppVersion);
        }
        setSplashStatusText("");
    }

    /**
     * Liest alle Ressourcen aus der Datenbank; im Fehlerfall (protokolliert) eine leere Liste.
     */
    public List<JPOInterfaceResource> readAllResources() {
        try {
            Map<Long, JPOInterfaceResource> loResources = JPOGetDBInterface.getDBInstance().readAllResourcesUnsorted();
            return new ArrayList<>(loResources.values());
        } catch (Exception ex) {
            LOG.error("Ressourcen konnten nicht gelesen werden", ex);
            return new ArrayList<>();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Puffer der geladenen Projekte
    // ---------------------------------------------------------------------------------------

    /**
     * Nimmt das Projekt mit seinen Vorgängen in den Puffer auf.
     */
    public void addProject(JPOGanttProject poProject) {
        moProcessBuffer.put(poProject.getTypeID(), poProject);
        for (JPOGanttProcess loProcess : new ArrayList<>(poProject.getvProcesses())) {
            moProcessBuffer.put(loProcess.getTypeID(), loProcess);
        }
    }

    /**
     * Nimmt den Vorgang aus dem Puffer.
     */
    public void removeProcessInternal(PDProcessTypeID poID) {
        moProcessBuffer.remove(poID);
    }

    /**
     * Nimmt das Projekt aus dem Puffer, mit pbWithProcesses auch seine Vorgänge.
     */
    public void removeProject(PDProcessTypeID poID, boolean pbWithProcesses) {
        JPOGanttProcess loProject = moProcessBuffer.remove(poID);
        if (pbWithProcesses && loProject instanceof JPOGanttProject) {
            for (JPOGanttProcess loProcess : new ArrayList<>(((JPOGanttProject) loProject).getvProcesses())) {
                moProcessBuffer.remove(loProcess.getTypeID());
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Benutzer, Lizenz, Dienste
    // ---------------------------------------------------------------------------------------

    public POSingleUser getActUser() {
        return moActUser;
    }

    public void setActUser(POSingleUser poUser) {
        moActUser = poUser;
    }

    /**
     * ID des angemeldeten Benutzers, 0 ohne.
     */
    public int getActUserID() {
        POSingleUser loUser = moActUser;
        return loUser == null ? 0 : (int) loUser.getID();
    }

    /**
     * Anmeldename des angemeldeten Benutzers, ohne ihn der Name des Betriebssystem-Benutzers.
     */
    public String getActUserName() {
        POSingleUser loUser = moActUser;
        if (loUser != null && loUser.getPTSLoginName() != null) {
            return loUser.getPTSLoginName();
        }
        return System.getProperty("user.name", "");
    }

    /**
     * ID der Anwendung beim Server.
     */
    public abstract long getClientID();

    /**
     * Der Lizenzmanager; die Basis legt einen ohne Module an.
     */
    public JPOLicenseManager getLicenseManager() {
        if (null == m_nLicenseManager) {
            m_nLicenseManager = new JPOLicenseManager();
        }
        return m_nLicenseManager;
    }

    public boolean isFreewareLicense() {
        return getLicenseManager().isFreewareLicense();
    }

    /**
     * Lädt die Lizenzdatei (relativ zum Lizenzverzeichnis) in den Lizenzmanager der Anwendung;
     * eine Datei, die die Lizenzprüfung nicht annimmt, wird abgewiesen.
     *
     * @throws IOException wenn die Datei fehlt oder keine gültige Lizenz ist
     */
    public POLicenseData getL(String pstrFileName) throws IOException {
        Path loPath = Paths.get(pstrFileName);
        if (!loPath.isAbsolute()) {
            loPath = POLicenseFileLocation.resolveLicenseDir().resolve(loPath);
        }
        POLicenseData loData = new POLicenseData(POLicensemanager.getLInfo(loPath.toString()));
        getLicenseManager().readLicenseFromLicenseData(loData);
        return loData;
    }

    /**
     * Der Messaging-Manager; nur der Server hat einen, sonst null.
     */
    public IPOMessagingManager getMessagingManager() {
        return null;
    }

    /**
     * Zugriff auf gepufferte Daten (Arbeitskalender).
     */
    public abstract IPOInterfaceBufferDelegate getBufferDelegate();

    /**
     * Der Spring-Kontext der Anwendung, in dem die Dienste liegen; null ohne.
     */
    public ClassPathXmlApplicationContext getApplicationContext() {
        return null;
    }

    /**
     * Zugriff auf die Dienste (Spring-Beans) der Anwendung.
     */
    public synchronized POBeanAccess getBeanAccess() {
        if (null == moBeanAccess) {
            moBeanAccess = new POBeanAccess(this);
        }
        return moBeanAccess;
    }

    /**
     * Die Dateinamen aller Bibliotheken (jar) im Klassenpfad der Anwendung, sortiert, eine je
     * Zeile.
     */
    public String getUsedLibrarys() {
        Set<String> loNames = new TreeSet<>();
        for (ClassLoader loLoader = getClass().getClassLoader(); loLoader != null; loLoader = loLoader.getParent()) {
            if (loLoader instanceof URLClassLoader) {
                for (URL loUrl : ((URLClassLoader) loLoader).getURLs()) {
                    addJarName(loNames, loUrl.getPath());
                }
            }
        }
        for (String lstrEntry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            addJarName(loNames, lstrEntry);
        }
        return String.join("\n", loNames);
    }

    private static void addJarName(Set<String> poNames, String pstrPath) {
        if (pstrPath != null && pstrPath.toLowerCase().endsWith(".jar")) {
            poNames.add(new File(pstrPath).getName());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Fenster
    // ---------------------------------------------------------------------------------------

    /**
     * Das aktive Anwendungsfenster, sonst das erste; null ohne Fenster (Server).
     */
    public Frame getActiveFrame() {
        Frame loFirst = null;
        for (Frame loFrame : new ArrayList<>(moFrameList)) {
            if (loFrame.isActive()) {
                return loFrame;
            }
            if (loFirst == null) {
                loFirst = loFrame;
            }
        }
        return loFirst;
    }

    /**
     * Setzt die Titel der Anwendungsfenster neu: Name der Anwendung und Kurzbeschreibung der
     * Datenbankverbindung.
     */
    public void refreshFrameTitles() {
        String lstrTitle = mstrApplication == null ? "" : mstrApplication.getVisibleName();
        if (moDBData != null) {
            lstrTitle += " - " + moDBData.getDBInfoShortString();
        }
        for (Frame loFrame : new ArrayList<>(moFrameList)) {
            loFrame.setTitle(lstrTitle);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dispatcher
    // ---------------------------------------------------------------------------------------

    public OCDispatcher getDispatcher() {
        return moDispatcher;
    }

    /**
     * Stellt die Aktion in die Warteschlange des Dispatchers.
     *
     * @param pbSetMutex true: die Oberfläche bleibt gesperrt, bis der Dispatcher nichts mehr zu tun
     *                   hat
     */
    public void addTodoAction(OCDispatchInterface poAction, boolean pbSetMutex) {
        if (pbSetMutex) {
            setMutex();
        }
        moDispatcher.addTodoAction(poAction);
    }

    /**
     * Arbeitet die Aktionen des Dispatchers im aufrufenden Thread ab, bis er gestoppt wird.
     */
    public void doPolling() {
        moDispatcher.doPolling();
    }

    /**
     * Sperrt die Oberfläche, bis der Dispatcher leer ist.
     */
    public void setMutex() {
        mbMutex = true;
    }

    public boolean isMutex() {
        return mbMutex;
    }

    private void releaseMutex() {
        mbMutex = false;
    }
}
