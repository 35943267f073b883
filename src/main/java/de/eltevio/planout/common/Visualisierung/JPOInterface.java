package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtGanttChart;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dialog.Splash;
import de.eltevio.common.dispatcher.OCDispatchInterface;
import de.eltevio.common.dispatcher.OCDispatcher;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.common.util.OCSWVersion;
import de.eltevio.common.util.OCTree;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.Dialog.POServerLogOn;
import de.eltevio.planout.common.dataObject.PODBUser;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.dataObject.POStructureOverviewElement;
import de.eltevio.planout.common.exception.POFatalException;
import de.eltevio.planout.common.gui.dialog.POAboutDialog;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.common.util.PODataCache;
import de.eltevio.planout.common.util.POOSSupport;
import de.eltevio.planout.common.util.clientbuffer.IPOInterfaceBufferDelegate;
import de.eltevio.planout.python.userexit.AppInit;
import de.eltevio.server.config.POLicenseFileLocation;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.messaging.IPOMessagingManager;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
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
     * Die Ressourcen, die die Anwendung im Speicher hält (ID → Ressource), gefüllt von
     * {@link #readAllResources()}.
     */
    private final Map<Long, JPOInterfaceResource> moResourceBuffer = new ConcurrentHashMap<>();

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
     * Meldet den Stand des Starts (z.B. beim Anlegen der Datenbank) im Log und, solange es
     * angezeigt wird, im Startbild.
     */
    public static void setSplashStatusText(String pstrText) {
        if (pstrText != null && !pstrText.isEmpty()) {
            LOG.info(pstrText);
        }
        if (moSplash instanceof Splash) {
            ((Splash) moSplash).setStatusText(pstrText);
        }
    }

    /**
     * Zeigt das Startbild der Clients (Bild aus dem Klassenpfad, Titel); ohne Bildschirm keines.
     */
    public static void showSplash(String pstrImage, String pstrTitle) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        closeSplash();
        moSplash = new Splash(pstrImage, pstrTitle);
    }

    /**
     * Schließt das Startbild, falls eines angezeigt wird.
     */
    public static void closeSplash() {
        Window loSplash = moSplash;
        moSplash = null;
        if (loSplash instanceof Splash) {
            ((Splash) loSplash).closesplash();
        } else if (null != loSplash) {
            loSplash.dispose();
        }
    }

    /**
     * Verzeichnis der optionalen Datei client.properties (mit Trennzeichen am Ende): das
     * Arbeitsverzeichnis der Anwendung.
     */
    public static String getClientPropertiesPath() {
        return System.getProperty("user.dir") + File.separator;
    }

    /**
     * Das Verzeichnis der Anwendung im Benutzerverzeichnis (Ini-Datei, gespeicherte Anmeldung).
     */
    public static String getUserDir() {
        return POOSSupport.getPlanoutApplicationDirectory().getPath();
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
        readIni();
        initIniMap();
        moAppExtension.initStatusValues();
        getLicenseManager().readModuleConfiguration();
        try {
            new AppInit().initApplication(mstrApplication == null ? "" : mstrApplication.getName());
        } catch (Exception ex) {
            LOG.error("AppInit fehlgeschlagen", ex);
        }
        logOn();
    }

    /**
     * Name der Ini-Datei der Clients im Verzeichnis {@link #getUserDir()}.
     */
    public static final String CLIENT_INI_FILE = "planout.ini";

    /**
     * Liest die Einstellungen der Clients aus ihrer Ini-Datei (angelegt beim ersten Speichern) und
     * ergänzt die Serveradresse, falls sie fehlt: Abschnitt SERVER mit SERVER_LISTE (Rechner),
     * RMIPORT (HTTP-Port) und CONTEXT (Kontextpfad der Web-Anwendung). Der Server überschreibt
     * dies, seine Einstellungen kommen aus der Datenbank.
     */
    protected void readIni() {
        moIni = new JPOIniInterface(new File(getUserDir(), CLIENT_INI_FILE));
        String[][] lstrServerDefaults = { { "SERVER_LISTE", "localhost" }, { "RMIPORT", "8080" }, { "CONTEXT", "planout" } };
        for (String[] lstrDefault : lstrServerDefaults) {
            if (moIni.getSetting("SERVER", lstrDefault[0], "").isEmpty()) {
                moIni.setSetting("SERVER", lstrDefault[0], lstrDefault[1]);
            }
        }
    }

    /**
     * Anmeldung der Clients: zeigt den Anmeldedialog (Benutzer, Passwort, Server), übernimmt die
     * Serveradresse in die Einstellungen und lässt den Server Benutzer und Passwort prüfen
     * (readIniValue); der geprüfte Benutzer wird der angemeldete, seine Einstellungen aus der
     * Datenbank kommen in die Ini-Map. Bei Fehlern erscheint der Dialog erneut, Abbrechen beendet
     * die Anwendung. Der Server überschreibt dies (keine Anmeldung).
     */
    protected void logOn() {
        while (true) {
            POServerLogOn loDialog = new POServerLogOn(this, readIniMap("SERVER_LISTE"), readIniMap("RMIPORT"), null,
                    readIniMap("CONTEXT"), isFreewareLicense());
            loDialog.setVisible(true);
            loDialog.dispose();
            if (!loDialog.isClosingOk()) {
                exitApp();
                return;
            }
            writeIniMap("SERVER_LISTE", loDialog.getHostList());
            writeIniMap("RMIPORT", loDialog.getHTTPPort());
            writeIniMap("CONTEXT", loDialog.getContext());
            if (null == getApplicationContext()) {
                JOCErrorHandler.showMessageDialog(null, JPOMessages.getString("POServerLogOn.connectionFailed"),
                        JOCErrorHandler.ERROR_MESSAGE);
                continue;
            }
            try {
                PODBUser loUser = new PODBUser();
                loUser.mstrUser = loDialog.getUser();
                loUser.mstrPwd = loDialog.getPassword();
                loUser = getBeanAccess().getMainManager().readIniValue(loUser);
                setActUser(loUser.moActUser);
                takeUserSettings(loUser.mIniMap);
                // nur die Einstellungen: das writeAlwaysToIniFile der Clients braucht ihr Hauptfenster
                storeIniMap();
                return;
            } catch (Exception ex) {
                LOG.error("Anmeldung fehlgeschlagen", ex);
                JOCErrorHandler.showMessageDialog(null, ex.getMessage(), JOCErrorHandler.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Übernimmt die Einstellungen des Benutzers (Abschnitt → Schlüssel → Wert) in die Ini-Map; in
     * die Ini-Datei kommen sie nicht.
     */
    @SuppressWarnings("rawtypes")
    private void takeUserSettings(Dictionary poSettings) {
        if (null == poSettings) {
            return;
        }
        for (Enumeration loSections = poSettings.elements(); loSections.hasMoreElements();) {
            Object loSection = loSections.nextElement();
            if (loSection instanceof Map) {
                for (Object loEntry : ((Map) loSection).entrySet()) {
                    Map.Entry loKeyValue = (Map.Entry) loEntry;
                    writeIniMap(String.valueOf(loKeyValue.getKey()), String.valueOf(loKeyValue.getValue()));
                }
            }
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
        storeIniMap();
    }

    /**
     * Der Teil von {@link #writeAlwaysToIniFile()}, den die Clients nicht überschreiben: Ini-Map in
     * das Ini-Objekt, dann speichern.
     */
    private void storeIniMap() {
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
     * Die schon gesetzten Datenbankdaten (vom Server, aus der Ini-Datei oder der Kommandozeile),
     * null wenn es noch keine gibt.
     */
    public PODBData existsDBData() {
        return moDBData;
    }

    /**
     * Liest Datenbankdaten aus der Kommandozeile: jedes Argument "Schlüssel=Wert" kommt in die
     * Einstellungen, "DBInformation=&lt;dbms&gt;" (z.B. derby_client) in den Abschnitt DBInformation,
     * "db_&lt;name&gt;_&lt;suffix&gt;=..." in den Abschnitt db_&lt;suffix&gt;. Nennt DBInformation (aus
     * Argumenten oder Ini-Datei) ein bekanntes DBMS, werden dessen Datenbankdaten gesetzt.
     *
     * @return die gesetzten Datenbankdaten, null ohne
     */
    public PODBData readDBArgs(String[] pstrArgs) {
        for (String lstrArg : pstrArgs == null ? new String[0] : pstrArgs) {
            int liPos = lstrArg.indexOf('=');
            if (liPos <= 0) {
                continue;
            }
            String lstrKey = lstrArg.substring(0, liPos).trim();
            String lstrValue = lstrArg.substring(liPos + 1).trim();
            String lstrSection = "DBInformation";
            if (lstrKey.startsWith("db_") && lstrKey.lastIndexOf('_') > 2) {
                lstrSection = "db_" + lstrKey.substring(lstrKey.lastIndexOf('_') + 1);
            }
            moIni.setSetting(lstrSection, lstrKey, lstrValue);
            writeIniMap(lstrKey, lstrValue);
        }
        String lstrDbms = moIni.getSetting("DBInformation", "DBInformation", "");
        if (lstrDbms.isEmpty()) {
            return null;
        }
        try {
            setDBData(de.eltevio.planout.common.DB.PODbmsProfile.fromDbmsName(lstrDbms).createPODBData(this, moIni));
        } catch (IllegalArgumentException ex) {
            LOG.warn("Unbekanntes DBMS in DBInformation: {}", lstrDbms);
            return null;
        }
        return moDBData;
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
     * Räumt vor dem Beenden auf; die Clients melden sich beim Server ab.
     */
    protected void cleanUpApplication() {
    }

    /**
     * Beendet die Anwendung: räumt auf ({@link #cleanUpApplication()}), hält den Dispatcher an,
     * schließt Startbild und Fenster und beendet den Prozess.
     */
    public void exitApp() {
        try {
            cleanUpApplication();
        } catch (RuntimeException ex) {
            LOG.error("Aufräumen vor dem Beenden fehlgeschlagen", ex);
        }
        moDispatcher.stop();
        closeSplash();
        for (Frame loFrame : new ArrayList<>(moFrameList)) {
            loFrame.dispose();
        }
        System.exit(0);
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
     * Liest alle Ressourcen aus der Datenbank und nimmt die noch nicht gehaltenen in den
     * Ressourcen-Puffer auf; im Fehlerfall (protokolliert) eine leere Liste.
     */
    public List<JPOInterfaceResource> readAllResources() {
        try {
            Map<Long, JPOInterfaceResource> loResources = JPOGetDBInterface.getDBInstance().readAllResourcesUnsorted();
            loResources.forEach(moResourceBuffer::putIfAbsent);
            return new ArrayList<>(loResources.values());
        } catch (Exception ex) {
            LOG.error("Ressourcen konnten nicht gelesen werden", ex);
            return new ArrayList<>();
        }
    }

    /**
     * Die IDs aller Projekte und Vorlagen aus der Datenbank, aufsteigend.
     */
    public Set<Long> getAllProjectIds() throws Exception {
        Set<Long> loIDs = new TreeSet<>();
        for (JPOProjectShortInfo loInfo : JPOGetDBInterface.getDBInstance().getProjectList(null, 2)) {
            loIDs.add(Long.valueOf(loInfo.getID()));
        }
        return loIDs;
    }

    /**
     * Die Ressource mit der ID vom Ressourcen-Delegate; null, wenn es sie nicht gibt oder der
     * Delegate nicht erreichbar ist (protokolliert).
     */
    public JPOInterfaceResource getResource(long plResourceID) {
        return getResource(plResourceID, false);
    }

    /**
     * Die Ressource mit der ID; pbReload lädt vorher alle Ressourcen des Delegates neu.
     */
    public JPOInterfaceResource getResource(long plResourceID, boolean pbReload) {
        try {
            if (pbReload) {
                getBeanAccess().getResourceDelegate().reloadAllResources();
            }
            return getBeanAccess().getResourceDelegate().getResource(plResourceID);
        } catch (Exception ex) {
            LOG.error("Ressource " + plResourceID + " konnte nicht gelesen werden", ex);
            return null;
        }
    }

    /**
     * Die Ressource, die die Anwendung im Speicher hält und die die Vorgänge eines aus der
     * Datenbank geladenen Projekts bearbeiten (der Client: die von {@link #readAllResources()}
     * gelesenen, der Server: sein Ressourcen-Puffer); null: keine, der Lader legt eine eigene an.
     */
    public JPOInterfaceResource getBufferedResource(long plResourceID) {
        return moResourceBuffer.get(Long.valueOf(plResourceID));
    }

    /**
     * Alle Ressourcen des Ressourcen-Delegates; im Fehlerfall (protokolliert) eine leere Liste.
     */
    public List<JPOInterfaceResource> getResourceList() {
        try {
            return getBeanAccess().getResourceDelegate().getAllInterfaceResources();
        } catch (Exception ex) {
            LOG.error("Ressourcen konnten nicht gelesen werden", ex);
            return new ArrayList<>();
        }
    }

    /**
     * Der Ressourcenbaum: jede Ressource unter ihrer übergeordneten (PARENT_FK), Ressourcen ohne
     * bekannte übergeordnete als Wurzeln.
     */
    public OCTree getResourceTree() {
        Map<Long, JPOInterfaceResource> loByID = new java.util.LinkedHashMap<>();
        for (JPOInterfaceResource loResource : getResourceList()) {
            loByID.put(loResource.getID(), loResource);
        }
        OCTree loTree = new OCTree();
        for (JPOInterfaceResource loResource : loByID.values()) {
            addToResourceTree(loTree, loResource, loByID, new java.util.HashSet<Long>());
        }
        return loTree;
    }

    private static void addToResourceTree(OCTree poTree, JPOInterfaceResource poResource, Map<Long, JPOInterfaceResource> poByID,
        java.util.Set<Long> poPath) {
        if (poTree.contains(poResource) || !poPath.add(poResource.getID())) {
            return;
        }
        JPOInterfaceResource loParent = poByID.get(poResource.getParentID());
        if (loParent != null && loParent != poResource) {
            addToResourceTree(poTree, loParent, poByID, poPath);
        }
        poTree.add(poTree.contains(loParent) ? loParent : null, poResource);
    }

    // ---------------------------------------------------------------------------------------
    // Puffer der geladenen Projekte
    // ---------------------------------------------------------------------------------------

    /**
     * Nimmt das Projekt mit seinen Vorgängen in den Puffer auf. Seine gespeicherten
     * projektübergreifenden Beziehungen merkt der Zwischenspeicher wie beim Anlegen; hält ein
     * anderes Projekt dieselbe (aus der Zeit vor dem Neuladen dieses), weicht sie mit ihrer Linie.
     */
    public void addProject(JPOGanttProject poProject) {
        moProcessBuffer.put(poProject.getTypeID(), poProject);
        for (JPOGanttProcess loProcess : new ArrayList<>(poProject.getvProcesses())) {
            moProcessBuffer.put(loProcess.getTypeID(), loProcess);
        }
        for (JPOGanttRelation loRel : poProject.getRelations()) {
            if (loRel.isMultiProjectLink() && loRel.getID() > 0) {
                for (JPOGanttProject loOther : getLoadedProjects()) {
                    for (JPOGanttRelation loOld : new ArrayList<>(loOther.getRelations())) {
                        if (loOld != loRel && loOld.getID() == loRel.getID() && loOther.getRelations().remove(loOld) && loOld.getDjtRelation() != null) {
                            loOld.getDjtRelation().destroy();
                        }
                    }
                }
                PODataCache.getInstance().addLink(loRel);
            }
        }
    }

    /**
     * true, wenn das Projekt mit der ID geladen ist.
     */
    public boolean isProjectInBuffer(Long plProjectID) {
        return moProcessBuffer.get(new PDProcessTypeID(plProjectID.longValue(), JPOGanttProcess.PROCESS_TYPE_PROJECT)) instanceof JPOGanttProject;
    }

    /**
     * Das Projekt aus dem Puffer; ist es nicht geladen, lädt es die Anwendungserweiterung aus der
     * Datenbank und nimmt es in den Puffer auf. null, wenn es das Projekt nicht gibt oder das Laden
     * fehlschlägt (protokolliert).
     */
    public JPOGanttProject getProject(PDProcessTypeID poID) {
        JPOGanttProcess loBuffered = moProcessBuffer.get(poID);
        if (loBuffered instanceof JPOGanttProject) {
            return (JPOGanttProject) loBuffered;
        }
        try {
            JPOGanttProject loProject = moAppExtension.readProject(poID);
            if (null != loProject) {
                addProject(loProject);
            }
            return loProject;
        } catch (Exception ex) {
            LOG.error("Projekt " + poID + " konnte nicht geladen werden", ex);
            return null;
        }
    }

    /**
     * Ein neues, leeres Projekt der Anwendungserweiterung.
     */
    public JPOInterfaceProject factoryProject() {
        return moAppExtension.factoryProject();
    }

    /**
     * Lässt den Benutzer das Ursprungsprojekt des Projekts wählen (z.B. das Angebot, aus dem es
     * entsteht) und merkt dessen ID in der Eigenschaft ORIGIN; ohne Auswahl bleibt es ohne.
     */
    public void connectProjectToOrigin(JPOInterfaceProject poProject) {
        Object loSelection = de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispLoadProject.selectProject(false, 0);
        if (loSelection instanceof Number) {
            poProject.setProperty("ORIGIN", Long.valueOf(((Number) loSelection).longValue()));
        }
    }

    /**
     * Die geladenen Projekte (eine Kopie der Liste).
     */
    public List<JPOGanttProject> getLoadedProjects() {
        List<JPOGanttProject> loResult = new ArrayList<>();
        for (JPOGanttProcess loProcess : moProcessBuffer.values()) {
            if (loProcess instanceof JPOGanttProject) {
                loResult.add((JPOGanttProject) loProcess);
            }
        }
        return loResult;
    }

    /**
     * Alle Vorgänge (ohne Projekte) im Puffer.
     */
    public Set<JPOInterfaceProcess> getAllProcsInBuffer() {
        Set<JPOInterfaceProcess> loResult = new LinkedHashSet<>();
        for (JPOGanttProcess loProcess : moProcessBuffer.values()) {
            if (loProcess instanceof JPOInterfaceProcess) {
                loResult.add((JPOInterfaceProcess) loProcess);
            }
        }
        return loResult;
    }

    /**
     * Die IDs aller Ressourcen.
     */
    public Set<Long> getAllResourceIds() {
        Set<Long> loResult = new LinkedHashSet<>();
        for (JPOInterfaceResource loResource : getResourceList()) {
            loResult.add(loResource.getID());
        }
        return loResult;
    }

    /**
     * Verwirft das Projekt im Puffer und lädt es neu aus der Datenbank; liefert das neue (null,
     * wenn das Laden fehlschlägt).
     */
    public JPOGanttProject reloadProject(POProjectAdapter poProject) {
        removeProject(poProject.getTypeID(), true);
        return getProject(poProject.getTypeID());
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

    /**
     * Der Vorgang (Aufgabe) mit der ID aus dem Puffer; null, wenn sein Projekt nicht geladen ist.
     */
    public JPOInterfaceProcess getProcess(long plProcessID) {
        JPOGanttProcess loProcess = moProcessBuffer.get(new PDProcessTypeID(plProcessID, JPOGanttProcess.PROCESS_TYPE_TASK));
        return loProcess instanceof JPOInterfaceProcess ? (JPOInterfaceProcess) loProcess : null;
    }

    /**
     * Der Vorgang mit der ID; ist sein Projekt noch nicht geladen, wird es geladen. null für einen
     * unbekannten Vorgang.
     */
    public JPOInterfaceProcess readProcess(Integer piProcessID) {
        JPOInterfaceProcess loProcess = getProcess(piProcessID.longValue());
        if (loProcess == null) {
            try {
                JPOProjectShortInfo loInfo = JPOGetDBInterface.getDBInstance().getProjectForTask(piProcessID);
                if (loInfo != null) {
                    getProject(new PDProcessTypeID(loInfo.getID(), JPOGanttProcess.PROCESS_TYPE_PROJECT));
                    loProcess = getProcess(piProcessID.longValue());
                }
            } catch (Exception ex) {
                LOG.error("Vorgang " + piProcessID + " konnte nicht gelesen werden", ex);
            }
        }
        return loProcess;
    }

    /**
     * Die Strukturübersicht des Projekts: das Projekt (Eltern-ID 0) und seine Vorgänge mit Eltern-ID,
     * Sortiernummer, Gliederungsnummer (z.B. "1.2") und Sollterminen.
     * 
     * @throws Exception wenn es das Projekt nicht gibt
     */
    public Vector<POStructureOverviewElement> getProjectOverview(Long plProjectID) throws Exception {
        JPOGanttProject loProject = getProject(new PDProcessTypeID(plProjectID.longValue(), JPOGanttProcess.PROCESS_TYPE_PROJECT));
        if (loProject == null) {
            throw new IllegalArgumentException("Projekt " + plProjectID + " nicht gefunden");
        }
        Vector<POStructureOverviewElement> loResult = new Vector<>();
        loResult.add(createOverviewElement(loProject, 0L, ""));
        addOverviewChilds(loProject, "", loResult);
        return loResult;
    }

    private static void addOverviewChilds(JPOGanttProcess poParent, String pstrParentLabel, Vector<POStructureOverviewElement> poResult) {
        for (JPOGanttProcess loChild : poParent.getChilds()) {
            String lstrLabel = pstrParentLabel.isEmpty() ? String.valueOf(loChild.getSortNumber()) : pstrParentLabel + "." + loChild.getSortNumber();
            poResult.add(createOverviewElement(loChild, poParent.getID(), lstrLabel));
            addOverviewChilds(loChild, lstrLabel, poResult);
        }
    }

    private static POStructureOverviewElement createOverviewElement(JPOGanttProcess poProcess, long plParentID, String pstrLabel) {
        POStructureOverviewElement loElement = new POStructureOverviewElement();
        loElement.setID(poProcess.getID());
        loElement.setParentID(plParentID);
        loElement.setSortNumber(poProcess.getSortNumber());
        loElement.setShortName(poProcess.getShortName());
        loElement.setLongName(poProcess.getLongName());
        loElement.setStructureLabel(pstrLabel);
        loElement.setStartDateTarget(new java.util.Date(poProcess.getStartDate()));
        loElement.setEndDateTargt(new java.util.Date(poProcess.getEndDate()));
        return loElement;
    }

    // ---------------------------------------------------------------------------------------
    // Benutzer, Lizenz, Dienste
    // ---------------------------------------------------------------------------------------

    /**
     * Der Einzelbenutzer mit diesem Loginnamen, wie er jetzt in der Datenbank steht (auch
     * __SYSTEM__); null, wenn es ihn nicht gibt.
     */
    public POSingleUser getUser(String pstrLoginName) throws Exception {
        return JPOGetDBInterface.getDBInstance().readUser(pstrLoginName);
    }

    public POSingleUser getActUser() {
        return moActUser;
    }

    public void setActUser(POSingleUser poUser) {
        moActUser = poUser;
    }

    /**
     * Die Rolle des angemeldeten Benutzers (Einschränkungen der Oberfläche); null: keine
     * Einschränkungen.
     */
    private volatile de.eltevio.planout.common.dataObject.IPORole moActRole = null;

    public de.eltevio.planout.common.dataObject.IPORole getActRole() {
        return moActRole;
    }

    public void setActRole(de.eltevio.planout.common.dataObject.IPORole poRole) {
        moActRole = poRole;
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
     * Schreibt Anwendung, Programmversion und Laufzeitumgebung ins Log.
     */
    public void writeSystemInfoToLog() {
        Runtime loRuntime = Runtime.getRuntime();
        LOG.info("Anwendung   : {} {}", mstrApplication == null ? "" : mstrApplication.getVisibleName(), getVersionApp());
        LOG.info("Java        : {} ({}) in {}", System.getProperty("java.version"), System.getProperty("java.vm.name"),
                System.getProperty("java.home"));
        LOG.info("System      : {} {} ({}), {} Prozessor(en)", System.getProperty("os.name"), System.getProperty("os.version"),
                System.getProperty("os.arch"), Integer.valueOf(loRuntime.availableProcessors()));
        LOG.info("Speicher    : max {} MB", Long.valueOf(loRuntime.maxMemory() / (1024L * 1024L)));
        LOG.info("Verzeichnis : {}, Benutzer {}", System.getProperty("user.dir"), System.getProperty("user.name"));
    }

    /**
     * Firmenname der Lizenz; die Basis kennt keine Lizenzdaten (null), die Clients liefern ihn aus
     * den Daten ihrer Anmeldung beim Server.
     */
    public String getLicenceOwnerName() {
        return null;
    }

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
     * Der Spring-Kontext der Anwendung, in dem die Dienste liegen; null ohne. Die Basis liefert
     * den Client-Kontext ({@link #getContext()}), der Server seinen eigenen.
     */
    public ClassPathXmlApplicationContext getApplicationContext() {
        return getContext();
    }

    /**
     * Der Client-Kontext mit den Verbindungen zum Server (POAppClientBase); null ohne.
     */
    public ClassPathXmlApplicationContext getContext() {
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
     * Die Planungsfenster der Anwendung (Kopie).
     */
    public List<JPODjtFrame> getFrameList() {
        List<JPODjtFrame> loFrames = new ArrayList<>();
        for (Frame loFrame : new ArrayList<>(moFrameList)) {
            if (loFrame instanceof JPODjtFrame) {
                loFrames.add((JPODjtFrame) loFrame);
            }
        }
        return loFrames;
    }

    /**
     * Der Info-Dialog: Anwendung, Version und benutzte Bibliotheken; die Clients ergänzen
     * Benutzer und Lizenz.
     */
    public POAboutDialog factoryAboutBox(Frame poParent) {
        return new POAboutDialog(poParent, mstrApplication == null ? "" : mstrApplication.getVisibleName(), getVersionApp(),
                getUsedLibrarys());
    }

    /**
     * Das aktive Anwendungsfenster, sonst das erste; null ohne Fenster (Server).
     */
    public JPODjtFrame getActiveFrame() {
        JPODjtFrame loFirst = null;
        for (JPODjtFrame loFrame : getFrameList()) {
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
     * Legt ein neues Planungsfenster an ({@link #frameFactory}), geteilt in Gantt-Diagramm und
     * Ressourcenblatt, nimmt es in die Fensterliste auf und gibt ihm seine Größe; gezeigt wird es vom
     * Aufrufer.
     */
    public JPODjtFrame createFrameSplit() {
        JPODjtFrame loFrame = frameFactory(null);
        loFrame.createResourceSheet();
        moFrameList.add(loFrame);
        loFrame.setSize(1200, 800);
        loFrame.setLocationByPlatform(true);
        return loFrame;
    }

    /**
     * Erzeugt das Planungsfenster der Anwendung (mit dem Gantt-Diagramm, null: einem neuen).
     */
    protected JPODjtFrame frameFactory(DjtGanttChart poGanttChart) {
        return new JPODjtFrame(poGanttChart);
    }

    /**
     * Setzt bzw. löscht den Warte-Cursor in allen Planungsfenstern.
     */
    public void setWaitCursor(boolean pbWait) {
        for (JPODjtFrame loFrame : getFrameList()) {
            loFrame.setCursor(java.awt.Cursor.getPredefinedCursor(pbWait ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Nimmt das Fenster aus der Fensterliste.
     */
    public void removeFrame(Frame poFrame) {
        moFrameList.remove(poFrame);
    }

    /**
     * Setzt eine Einstellung (Abschnitt, Schlüssel, Wert) für diese Sitzung: in das Ini-Objekt und
     * die Ini-Map.
     */
    public void setProperty(String pstrSection, String pstrKey, String pstrValue) {
        moIni.setSetting(pstrSection, pstrKey, pstrValue);
        writeIniMap(pstrKey, pstrValue);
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
