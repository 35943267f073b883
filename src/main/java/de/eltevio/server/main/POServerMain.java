/*
 * Spring service that fronts the server-side API, mostly by delegating to the static singletons
 * POSInterface, JPOInterface and JPOGetDBInterface and to the injected license, lock, user and
 * messaging managers and DAO. After injection, a daemon thread samples JVM heap usage once a
 * second, keeps a newest-first history of at most 1000 samples and publishes a copy through the
 * messaging manager; shutdown clears the run flag and interrupts that thread. Login grants a
 * license and then assembles login information, while logout frees the client's locks before
 * releasing its license. The timer user is kept in the ini map under "timer_user", and several
 * methods are stubs returning true.
 */
package de.eltevio.server.main;

import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POAppProperty2;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.dataObject.POStatusElement;
import de.eltevio.planout.common.dataObject.POStatusMapper;
import de.eltevio.planout.common.dataObject.POUserProperty2;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.common.util.POOSSupport;
import de.eltevio.planout.common.util.POProfileFinder;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.dataObject.PO2Status;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.planout.python.userexit.ServerCreateCustomLicenseProperties;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.licensemanager.IPOLicenseManager;
import de.eltevio.server.lockmanager.IPOLockmanager;
import de.eltevio.server.messaging.IPOMessagingManager;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Serverinternes Hauptobjekt für die gesamte serverseitige Java-API.
 */
@Service
public class POServerMain extends POBaseService {

	private static final Logger LOG = LoggerFactory.getLogger(POServerMain.class);

	@Autowired
	private IPOLicenseManager moLicenseManager;
	@Autowired
	private IPOMessagingManager moMessagingManager;
	@Autowired
	private IPOUsermanager moUsermanager;
	@Autowired
	private IPOLockmanager moLockmanager;

	/**
	 * Loop condition of the memory thread; only destroy sets it to false.
	 */
	private boolean mbThreadRun = true;
	/**
	 * Created in initService, so it is null until then, which is why destroy checks for null.
	 */
	private Thread moMemoryStatusThread;
	/**
	 * Source of application and user properties for getAllAppProperties, getSystemUserProperties,
	 * saveSystemUserProperties and createLoginInformations.
	 */
	@Autowired
	private IPOAbstractServerDAO moDao;

	/**
	 * KONTSTRUKTOR Java-API für den HTTP-Server
	 */
	public POServerMain() {
		LOG.debug(JPOMessages.getString("POServerMain.PO_srv_main_erzeugt"));
	}

	@PostConstruct
	private void initService() {
		// Sendet jede Sekunde den Speicherverlauf (max. 1000 Einträge, neueste zuerst)
		moMemoryStatusThread = new Thread(() -> {
			// History local to the thread and changed only by it; a shallow clone is sent each
			// second so the receiver gets a snapshot rather than the live list.
			Vector<POServerMemoryStatus> loVector = new Vector<>();
			while (mbThreadRun) {
				try {
					long llMax = Runtime.getRuntime().totalMemory();
					long llFree = Runtime.getRuntime().freeMemory();
					// Each value is converted to MiB separately with integer division, e.g. total
					// 536870912 bytes and free 209715200 bytes give liMax 512 and liCur 512 - 200
					// = 312; truncation can make liCur differ from the exact used MiB by one.
					int liMax = (int) (llMax / 1024L / 1024L);
					int liCur = liMax - (int) (llFree / 1024L / 1024L);
					int liAbsMax = (int) (Runtime.getRuntime().maxMemory() / 1024L / 1024L);

					POServerMemoryStatus loS = new POServerMemoryStatus(liMax, liCur, liAbsMax);
					// The newest sample goes to index 0; once an insert brings the size to 1001,
					// the oldest entry at the end is removed, so the list never exceeds 1000.
					loVector.insertElementAt(loS, 0);
					if (loVector.size() > 1000) {
						loVector.remove(loVector.size() - 1);
					}
					moMessagingManager.sendObjectMessage("PlanoutServerMemory", (Vector) loVector.clone());
				} catch (Exception ex) {
					// Only the message is logged and the loop continues, so one failed send does
					// not stop the monitoring.
					LOG.error(ex.getMessage());
				} finally {
					try {
						// Sleeping in finally keeps the one-second pace even after an exception,
						// so a repeatedly failing send does not spin.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt from destroy ends the loop at once instead of waiting for
						// the next flag check; the interrupt status is restored before leaving.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}, "PLANOUT-MemoryStatus");

		// As a daemon, the thread does not keep the JVM alive if destroy is never called.
		moMemoryStatusThread.setDaemon(true);
		moMemoryStatusThread.start();
	}

	@PreDestroy
	private void destroy() {
		// The flag is cleared before interrupting, so the thread exits whether it is sleeping or
		// in the middle of an iteration.
		mbThreadRun = false;
		if (moMemoryStatusThread != null) {
			moMemoryStatusThread.interrupt();
		}
	}

	/**
	 * Returns all profiles
	 */
	public List<POProfileFinder.ProfileInfo> getProfileInfos() throws Exception {
		return POProfileFinder.findProfiles();
	}

	/**
	 * Daten für den Kontext neu einlesen
	 */
	public void restartContext() {
		LOG.warn(JPOMessages.getString("POServerMain.Sprint_Kontext_wird_gestartet"));

		((PO2ServerApplication) POSInterface.getInstance()).restartContext();

		LOG.debug(JPOMessages.getString("POServerMain.Sprint_Kontext_gestartet"));
	}

	/**
	 * Prüft ob der Server bereits gestartet ist.
	 */
	public boolean isServerStartet() {
		return ((POSInterface) POSInterface.getInstance()).isServerStarted();
	}

	/**
	 * Ohne Funktion, liefert immer true.
	 */
	public boolean startServer() throws Exception {
		return true;
	}

	/**
	 * Ohne Funktion.
	 */
	public void stopServer() throws Exception {


	}

	/**
	 * Holt die Informationen bez. der Software des Servers
	 */
	public POServerSoftwareInformations getServerSoftwareInformation() {

		POServerSoftwareInformations loInfo = new POServerSoftwareInformations();

		loInfo.appName = JPOInterface.mstrApplication.getVisibleName();

		// Datenbankdaten auslesen
		PODBData loData = JPOInterface.getInstance().getDBData();

		// Abgreifen der Daten für den Server
		loInfo.DBInfo = loData.getDBInfoShortString();
		loInfo.DBMS = loData.getDBMSName();

		// Versionsinformationen der Datenbank (Freigabe bzw.tatsächliches Schema für diese)

		try {
			// If the database version cannot be read, a localized message takes its place, so the
			// information object is still returned.
			loInfo.DBVersion = JPOGetDBInterface.getDBInstance().getDBVersion().toString();
		} catch (Exception ex) {
			// Mitteilung, dass keine Datenbank-Version verfügbar ist.
			loInfo.DBVersion = JPOMessages.getString("POServerMain.Keine_DB_Verb");
		}

		// Taken verbatim as a string from the ini map; it is not parsed or checked.
		loInfo.rmiPort = POSInterface.getInstance().readIniMap("sets_rmi_port");
		// Versions-Informationen der Software
		loInfo.softwareVersion = JPOInterface.getInstance().getVersionApp().toString();

		return loInfo;
	}

	/**
	 * Liefert alle registrierten RMI-Server-Namen
	 */
	public List<String> getRMIList() {
		return ((POSInterface) POSInterface.getInstance()).getRMIList();
	}

	/**
	 * Liefert die StatusMap einer Sprint Anwendung
	 */
	public List<PO2Status> getTaskStatusList() {
		List<PO2Status> loRet = new Vector<>();

		// Real die Status holen
		JPOInterface.getAppExt().getStatusMapping().getStatusMap();

		// Builds one PO2Status per status-map entry: the key is cast to Number as the internal ID,
		// the value is cast to POStatusElement for the name, and the external ID comes from the
		// mapping for the internal long.
		for (Object loKey : JPOInterface.getAppExt().getStatusMapping().getStatusMap().keySet()) {

			PO2Status loStatus = new PO2Status();

			Number loInternal = (Number) loKey;

			String lstrNam = ((POStatusElement) JPOInterface.getAppExt().getStatusMapping().getStatusMap().get(loKey)).getName();

			long llExt = JPOInterface.getAppExt().getStatusMapping().getExternalStatus(loInternal.longValue());

			loStatus.setExternalID(llExt);
			loStatus.setInternalID(loInternal.longValue());
			loStatus.setName(lstrNam);
			loRet.add(loStatus);
		}

		return loRet;
	}

	/**
	 * Holt alle Informationen bez. der RMI-Schnittstelle
	 */
	public PORMIConnectionInformations getRMIConnectionInformation() {

		PORMIConnectionInformations loInfo = new PORMIConnectionInformations();

		// Both values are plain ini-map strings; nothing here checks that the registry is
		// reachable.
		loInfo.mstrPort = POSInterface.getInstance().readIniMap("sets_rmi_port");
		loInfo.mstrRMIServer = POSInterface.getInstance().readIniMap("sets_last_rminame");
		return loInfo;
	}

	/**
	 * Ohne Prüfung, liefert immer true.
	 */
	public boolean checkRMIRegistry() {
		return true;
	}

	/**
	 * Ohne Funktion, liefert immer true.
	 */
	public boolean changeRMISettings(PORMIConnectionInformations poInfos) throws Exception {
		return true;
	}

	/**
	 * Login-Routine über den Server (HTTP) zur Rückgabe der Login-Informationen
	 */
	public POServerLoginInformations loginClient(String pstrUsername, String pstrPassword, String pstrClietName, String pstrApplication) throws Exception {
		// The license is granted before any login data is built, so a failing grant stops the
		// login; every exception is logged and rethrown to the caller.
		try {
			// Logins vorbereiten

			long loID = moLicenseManager.grantLicence(pstrClietName, pstrUsername, "FLEX - Frontend", pstrApplication).getClientID();

			// The client ID from the license grant is added afterwards, because
			// createLoginInformations does not know it.
			POServerLoginInformations loInfos = createLoginInformations(pstrApplication, pstrUsername);
			loInfos.setClientID(loID);
			return loInfos;

		} catch (Exception e) {
			LOG.error("Unexpected error", e);
			throw e;
		}
	}

	public List<POAppProperty2> getAllAppProperties() throws Exception {
		return moDao.readAllApplicationProperties();
	}

	public Object getSystemUserProperties() throws Exception {

		// Index 0 holds all application properties and index 1 the properties of the server's
		// current user, read through JPOInterface rather than from a parameter.
		Object[] loRet = new Object[2];

		// Veränderte Anwendungs-Einstellungen
		loRet[0] = getAllAppProperties();

		// Benutzerspezifische Eigenschaften
		loRet[1] = moDao.getUserProperties(JPOInterface.getInstance().getActUser().getID());

		return loRet;
	}

	public List<POUserProperty2> saveSystemUserProperties(List<POUserProperty2> data) throws Exception {

		// After saving, the application properties are read again from the database so the cached
		// values include the change.
		List<POUserProperty2> loP = moDao.saveUserProperties(data);
		JPOGetDBInterface.getDBInstance().readApplicationProperties();

		JPOInterface.getPropertyInstance().get("pro_PrintDefaultWidth");
		return loP;
	}

	public POServerLoginInformations createLoginInformations(String pstrApplication, String pstrUsername) throws Exception {
		// Any failure in the main steps is logged and yields null instead of an exception;
		// failures while reading the license text or custom properties are only logged and leave
		// those fields unset or with the set's current contents.
		try {

			POServerLoginInformations loInfos = new POServerLoginInformations();

			// Daten für das Login eines Clients vorbereiten

			// Anwendungs-Name
			loInfos.setApplicationName(pstrApplication);

			// Build-Version
			loInfos.setBuildVersion(String.valueOf(JPOInterface.getInstance().getVersionApp().getBuild()));

			// Backend-Version
			loInfos.setServerVersion(JPOInterface.getInstance().getVersionApp().toStringDB());

			// Datenbank-Version
			loInfos.setDatabaseVersion(JPOGetDBInterface.getDBInstance().getDBVersion().toString());

			// Loginname
			loInfos.setLoginUser(pstrUsername);
			
			// Benutzerobjekt des Loginnamens
			loInfos.setLoginUserObject(moUsermanager.findSingleUser(moUsermanager.getIDByLoginName(pstrUsername)));

			// Daten über den Lizenznehmer
			POLicenseData loData = moLicenseManager.getLicenseData();
			// Licensee details are copied field by field from the license manager's data.
			loInfos.setLicenseeCity(loData.getOrt());
			loInfos.setLicenseeMail(loData.getEmail());
			loInfos.setLicenseeName(loData.getFirma());
			loInfos.setLicenseePhone(loData.getTelefon());
			loInfos.setLicenseeStreet(loData.getStrasse());

			// Benutzereinstellungen
			loInfos.setApplicationProperties(moDao.getUserProperties(JPOInterface.getInstance().getActUser().getID()));

			// ServerUserID (damit weiß der Client, mit welchem User der Server
			// eingeloggt ist.

			loInfos.setServerUserID(JPOInterface.getInstance().getActUserID());

			// Lizenztext
			try {
				// The license text is loaded from a classpath resource; if that fails, the text is
				// left unset.
				InputStream loStream = this.getClass().getResourceAsStream("/de/eltevio/planout/license.txt_de");
				String lstrLicInfo = IOUtils.toString(loStream);
				loInfos.setLicenseText(lstrLicInfo);
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
			}

			//Customspezifische Userberechtigungen burchsichern
			Set<String> loCustomProps = new HashSet<>();
			try {
				// The user exit fills the passed set; if it throws, whatever was already added is
				// still stored.
				new ServerCreateCustomLicenseProperties(loCustomProps).execute();
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
			}

			loInfos.setCustomProperties(loCustomProps);
			return loInfos;
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			return null;
		}

	}

	/**
	 * Liefert den aktuelle User für den Timer.
	 */
	public long getServerUser() {
		// Aktuellen Benutzer für den Timer ermitteln.
		return Long.parseLong(POSInterface.getInstance().readIniMap("timer_user"));
	}

	/**
	 * Setzt den aktuelle User für den Timer.
	 */
	public void setServerUser(long plUserID) throws Exception {
		try {
			// The user manager only checks that the ID exists; the user object set as active is
			// read separately from the database.
			POSingleUser2 loUser = moUsermanager.findSingleUser(plUserID);
			// Wenn nun nicht null, dann den Benutzer auf aktuellen Benutzer setzen
			if (null != loUser) {
				// The ini value is written and persisted right away, so the choice takes effect at
				// once and is also written to the file.
				POSInterface.getInstance().setActUser((POSingleUser) JPOGetDBInterface.getDBInstance().readUser(plUserID));
				POSInterface.getInstance().writeIniMap("timer_user", String.valueOf(plUserID));
				POSInterface.getInstance().writeAlwaysToIniFile();
			} else {
				// kein Serverbenutzer: der Server arbeitet wieder als __SYSTEM__ (wie nach dem Start)
				POSInterface.getInstance().setActUser(POSInterface.getInstance().getUser("__SYSTEM__"));
				// 0 is stored as the marker for the system user, so a later getServerUser returns
				// 0 in this case.
				POSInterface.getInstance().writeIniMap("timer_user", String.valueOf(0));
				POSInterface.getInstance().writeAlwaysToIniFile();
			}
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			throw ex;
		}
	}

	/**
	 * Liefert die administrativen Status in Form der Status-Map
	 */
	public HashMap<String, String> getAdminStatus() {
		// Keys are the status IDs as decimal strings, e.g. status 5 becomes "5"; the iterator's
		// elements are cast to Long.
		HashMap<String, String> loMapping = new HashMap<>();
		POStatusMapper loMapper = JPOInterface.getAppExt().getAdminStatusMapping();
		Iterator<?> loIter = loMapper.getInternalStatusIterator();
		while (loIter.hasNext()) {
			Long loId = (Long) loIter.next();
			loMapping.put(String.valueOf(loId), loMapper.getStausText(loId));
		}

		return loMapping;

	}

	/**
	 * Lädt verschiedene Konfigurationen für den FlexClient
	 */
	public HashMap<String, Object> loadFlexClientConfiguration() {
		// Only this one property is exported; if it is not defined, the client gets an empty map.
		POAppProperty loMinUnitProp = JPOInterface.getPropertyInstance().get(POApplicationProperties.PROP_INITAPP_USEFLEXTRANSITIONS);
		HashMap<String, Object> loMapping = new HashMap<>();
		if (null != loMinUnitProp) {
			loMapping.put(POApplicationProperties.PROP_INITAPP_USEFLEXTRANSITIONS, loMinUnitProp.getBoolValue());
		}
		return loMapping;
	}

	/**
	 * Meldet einen einzelnen Benutzer wieder ab (um eine Lizenz wieder
	 * freizugeben)
	 */
	public void logoutClient(long plClientID) throws Exception {
		try {
			// The client's locks are freed first; if unlocking throws, the license is not released
			// and the exception is logged and rethrown.
			moLockmanager.unlockAll(plClientID);
			moLicenseManager.releaseLicence(plClientID);
			return;
		} catch (Exception eex) {
			LOG.error("Unexpected error", eex);
			throw eex;
		}
	}

	/**
	 * Liest die aktuellen Versionsinformationen vom Update-Server.
	 */
	public POServerUpdateNotification requestUpdatesInformations() throws Exception {
		try {
			// Reads an XML version descriptor over HTTP; any network or parse error is logged and
			// rethrown.
			URL u = new URL("http://updates.example/currentversion.xml");
			URLConnection uc = u.openConnection();
			SAXBuilder bui = new SAXBuilder();
			// Keine externen Entitäten oder DTDs laden
			bui.setFeature("http://xml.org/sax/features/external-general-entities", false);
			bui.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			bui.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = bui.build(uc.getInputStream());

			// If either path does not match, the result is null and the getValue call below
			// throws, which is then logged and rethrown.
			Attribute loFromMin = (Attribute) XPath.selectSingleNode(doc, "PLANOUT/FROM_MINIMUM_VERSION/@value");
			Attribute loToVersion = (Attribute) XPath.selectSingleNode(doc, "PLANOUT/TO_VERSION/@value");

			String lstrFrom = loFromMin.getValue();
			String lstrToVersion = loToVersion.getValue();

			// Both strings go through OCSWVersion.parse and are returned in its toString form.
			OCSWVersion loSWVersionFrom = OCSWVersion.parse(lstrFrom);
			OCSWVersion loSWVersionTo = OCSWVersion.parse(lstrToVersion);
			JPOInterface.getInstance().getVersionApp();

			POServerUpdateNotification loNotif = new POServerUpdateNotification();
			loNotif.setMinVersionFrom(loSWVersionFrom.toString());
			loNotif.setVersionTo(loSWVersionTo.toString());

			return loNotif;
		} catch (Exception e) {
			LOG.error("Unexpected error", e);
			throw e;
		}
	}

	/**
	 * Erzwingt die Garbage-Collection
	 */

	public void runGarbageCollection() {
		// System.gc only asks the JVM to collect; it does not guarantee that collection happens.
		System.gc();
	}

	/**
	 * Liefert true, wenn es sich um eine Freeware-Lizenz handelt.
	 */

	public boolean isFreewareLicense() {
		return JPOInterface.getInstance().isFreewareLicense();
	}

	/**
	 * Ohne Funktion, liefert immer true.
	 */
	public boolean lock() {
		return true;
	}

	public String readLogFile() throws Exception {
		// Backslashes become slashes, so the path is built the same way on every platform before
		// the log subdirectory and file name are added.
		String lstrPlanout = POOSSupport.getPlanoutApplicationDirectory().getAbsolutePath().replace("\\", "/") + "/log/";

		String lstrPlanoutLogDirectory = lstrPlanout + "planout.log";

		// The whole file is read into memory before any lines are dropped.
		List<?> loLines = IOUtils.readLines(new FileReader(lstrPlanoutLogDirectory));
		StringBuffer loReturn = new StringBuffer();

		// Im Prinzip nur die letzten 1000 Zeilen der Logdatei ausgeben
		int liStart = 0;

		if (loLines.size() >= 1000) {
			liStart = loLines.size() - 1000;
		}

		for (int i = liStart; i < loLines.size(); i++) {
			// Each line is followed by "\n", so the result ends with a newline whenever the file
			// has at least one line.
			loReturn.append(loLines.get(i).toString() + "\n");
		}

		return loReturn.toString();
	}

	public String getUsedLibrarys() throws Exception {
		return JPOInterface.getInstance().getUsedLibrarys();
	}
}
