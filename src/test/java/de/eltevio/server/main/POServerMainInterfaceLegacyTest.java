/*
 * Drives the server's main remote interface the way a client would, through a proxy from
 * POTestRemoting, against a Spring context in which the project, element, history, exchange and
 * user managers are replaced by recording dynamic proxies and the two project triggers are
 * lambdas. start() starts the test broker, points the license directory at a class-wide temp
 * folder, registers the replacements before the context is refreshed, installs POTestServer with
 * that context and points the database at an in-memory Derby instance; stop() undoes this in
 * reverse. The recorders and triggers all append to the shared CALLS list, so tests compare exact
 * call sequences. clear() resets that list, the refusal flag and the user count before each test,
 * and licence() sets the license each test needs.
 */
package de.eltevio.server.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODbConnectionParams;
import de.eltevio.planout.common.dataObject.PODBUser;
import de.eltevio.planout.common.exception.POAbortProjectDeleteException;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.license.POClientData;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.server.POTestRemoting;
import de.eltevio.server.POTestServer;
import de.eltevio.server.config.POJndiDbConfig;
import de.eltevio.server.config.POLicenseFileLocation;
import de.eltevio.server.element.IElementManager;
import de.eltevio.server.exchangemanager.IPOExchangeManager;
import de.eltevio.server.historymanager.IPOHistoryManager;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.licensemanager.POTestLicence;
import de.eltevio.server.lockmanager.POLockmanager;
import de.eltevio.server.messaging.POTestBroker;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Die Aufgaben des Server-Hauptdienstes, aufgerufen wie von einem Client über HTTP-Invoker
 * (/remoting/IPOServerMainInterfaceLegacy). Die Lizenz setzt der Test selbst.
 */
class POServerMainInterfaceLegacyTest {

    @TempDir
    static Path moLicenseDir;

    /** Aufrufe der Manager von Schritt 5, die der Test einträgt */
    private static final List<String> CALLS = new CopyOnWriteArrayList<>();
    /**
     * Used with ';create=true' in start() and without it in iniValues(), whose second JDBC
     * connection must name the same in-memory database to see the same tables.
     */
    private static final String DB_URL = "jdbc:derby:memory:maininterface";

    /** Anzahl der Benutzer, die der Benutzermanager nennt */
    private static volatile long mlUserCount = 0;
    /** vor dem Löschen: wirft dieser Trigger, bricht das Löschen ab */
    private static volatile boolean mbRefuseDelete = false;

    private static POTestServer moServer;
    private static POTestRemoting moRemoting;
    /**
     * Every test calls the server through this remote proxy, not through the service bean
     * directly.
     */
    private static IPOServerMainInterfaceLegacy moMain;

    @BeforeAll
    static void start() throws Exception {
        POTestBroker.prepare();
        System.setProperty(POLicenseFileLocation.PROP_LICENSE_DIR, moLicenseDir.toString());
        // Passing false defers refresh, so the post-processor added next can register the
        // recording singletons under these bean names before the later refresh() builds the
        // context.
        ClassPathXmlApplicationContext loContext = new ClassPathXmlApplicationContext(
                new String[] { "de/eltevio/server/main/POServerMainInterfaceLegacyTest.xml" }, false);
        loContext.addBeanFactoryPostProcessor(poFactory -> {
            poFactory.registerSingleton("projectManager", recorder(IPOProjectManager.class));
            poFactory.registerSingleton("elementManager", recorder(IElementManager.class));
            poFactory.registerSingleton("historyManager", recorder(IPOHistoryManager.class));
            poFactory.registerSingleton("exchangeManager", recorder(IPOExchangeManager.class));
            poFactory.registerSingleton("usermanager", recorder(IPOUsermanager.class));
            // Both triggers record the project ID, so triggers() can see where they run between
            // the project manager's calls.
            poFactory.registerSingleton("afterSave", (IPOAfterProjectSaveCall) poProject -> CALLS.add("afterSave " + poProject.getID()));
            poFactory.registerSingleton("beforeDelete", (IPOBeforeProjectDeleteCall) poProject -> {
                // The refusal throws before recording, so in the refusal case CALLS holds only the
                // getProject call.
                if (mbRefuseDelete) {
                    throw new POAbortProjectDeleteException("Projekt " + poProject.getID() + " wird noch gebraucht");
                }
                CALLS.add("beforeDelete " + poProject.getID());
            });
        });
        loContext.refresh();
        moServer = new POTestServer().install();
        moServer.postInitialize();
        moServer.setTestContext(loContext);
        // The cached database instance is dropped here and again in stop(), around applying this
        // class's own connection parameters.
        JPOGetDBInterface.deleteDBInstance();
        // With create=true, Derby creates the in-memory database on the first connection.
        POJndiDbConfig.applyConnectionParams(moServer, new PODbConnectionParams(DB_URL + ";create=true", "planout",
                "planout", "org.apache.derby.jdbc.EmbeddedDriver", ""));
        moRemoting = new POTestRemoting();
        moMain = moRemoting.proxy(IPOServerMainInterfaceLegacy.class);
    }

    @AfterAll
    static void stop() {
        // Tear-down runs in the reverse order of start(): remoting, database instance, server,
        // then the system property.
        moRemoting.stop();
        JPOGetDBInterface.deleteDBInstance();
        moServer.uninstall();
        System.clearProperty(POLicenseFileLocation.PROP_LICENSE_DIR);
    }

    @BeforeEach
    void clear() {
        // JUnit fixes no test order, so every piece of static state a test can change is reset
        // here.
        CALLS.clear();
        mbRefuseDelete = false;
        mlUserCount = 0;
    }

    /** Ein Manager von Schritt 5, der seine Aufrufe aufschreibt: Projekte mit der erfragten ID, 0 Benutzer. */
    private static <T> T recorder(Class<T> poType) {
        // A single JDK dynamic proxy implements the whole interface and records each non-Object
        // call as 'Type.method arg'.
        return poType.cast(Proxy.newProxyInstance(poType.getClassLoader(), new Class<?>[] { poType }, (poProxy, poMethod, poArgs) -> {
            // Object methods are answered without recording: equals and hashCode by identity,
            // toString by the simple type name, so such calls never show up in CALLS.
            if (poMethod.getDeclaringClass() == Object.class) {
                return "equals".equals(poMethod.getName()) ? poProxy == poArgs[0]
                        : "hashCode".equals(poMethod.getName()) ? System.identityHashCode(poProxy) : poType.getSimpleName();
            }
            // Only the first argument is logged, and a project is logged by its ID; a call with no
            // arguments has poArgs null and adds no suffix. For example, saveProject with project
            // 7 gives 'IPOProjectManager.saveProject 7'.
            Object loArg = null == poArgs ? null : poArgs[0] instanceof PO2Project2 ? ((PO2Project2) poArgs[0]).getID() : poArgs[0];
            CALLS.add(poType.getSimpleName() + "." + poMethod.getName() + (null == loArg ? "" : " " + loArg));
            // The triggers need a project to receive, so getProject builds one with the requested
            // ID; the first argument is cast to Long.
            if ("getProject".equals(poMethod.getName())) {
                PO2Project2 loProject = new PO2Project2();
                loProject.setID((Long) poArgs[0]);
                return loProject;
            }
            if ("getUserCount".equals(poMethod.getName())) {
                return mlUserCount;
            }
            // Methods returning primitive boolean get false because they cannot take null; all
            // others get null.
            return poMethod.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }

    /**
     * Builds license properties from alternating key and value arguments. For example,
     * licence("Lizenz.PO2", "1") gives one entry and licence() an empty license; an odd count
     * throws an ArrayIndexOutOfBoundsException on the missing value.
     */
    private static void licence(String... pstrKeyValues) {
        Properties loProps = new Properties();
        for (int i = 0; i < pstrKeyValues.length; i += 2) {
            loProps.setProperty(pstrKeyValues[i], pstrKeyValues[i + 1]);
        }
        POLicenseData loData = new POLicenseData(loProps);
        // The same data is set on the POLicensemanager bean and then read through the server's
        // license manager.
        POTestLicence.set((POLicensemanager) moServer.getApplicationContext().getBean("POLicensemanager"), loData);
        moServer.getLicenseManager().readLicenseFromLicenseData(loData);
    }

    @Test
    void echo() throws Exception {
        long llBefore = System.currentTimeMillis();
        Date loDate = moMain.echo();
        // The echoed date must lie between the clock readings taken before and after the call.
        assertTrue(loDate.getTime() >= llBefore && loDate.getTime() <= System.currentTimeMillis());
    }

    @Test
    void registerHeartbeatAndLogout() throws Exception {
        licence();
        // With an empty license, registering a PO2 client fails, and the client sees the failure
        // as a RemoteException.
        assertThrows(RemoteException.class, () -> moMain.registerClient("PO2", "anna", "pc1", "10.0.0.1:1"));

        licence("Lizenz.PO2", "1");
        POClientData loData = moMain.registerClient("PO2", "anna", "pc1", "10.0.0.1:1");
        long llID = loData.getClientID();
        // Versions are compared through toString().
        assertEquals(moServer.getVersionApp().toString(), loData.getServerVersion().toString());
        assertNotNull(loData.moContextProperties);
        assertTrue(moMain.clientHeartBeat(llID));
        // die Sperre des Clients (wie Projekt sperren) wird mit seiner Abmeldung frei
        POLockmanager loLocks = moServer.getApplicationContext().getBean(POLockmanager.class);
        // This client takes a lock, so the test can check after logout that the lock was released.
        loLocks.setLock(llID, (short) 10, 42, "anna");

        moMain.logoutClient(llID);
        assertFalse(moMain.clientHeartBeat(llID));
        // The lock is released if a different client ID can lock and unlock the same object
        // without an exception.
        loLocks.setLock(llID + 1, (short) 10, 42, "anna");
        loLocks.unlock(llID + 1, (short) 10, 42);
    }

    /**
     * Builds a login request that sets only the name and password; tests that need the ID or
     * settings fill them in themselves.
     */
    private static PODBUser user(String pstrUser, String pstrPwd) {
        PODBUser loUser = new PODBUser();
        loUser.mstrUser = pstrUser;
        loUser.mstrPwd = pstrPwd;
        return loUser;
    }

    @Test
    @SuppressWarnings("unchecked")
    void iniValues() throws Exception {
        // noch keine Benutzer angelegt: leere Einstellungen, keine Prüfung
        assertTrue(moMain.readIniValue(user("anna", "x")).mIniMap.isEmpty());

        // From here on, the user manager reports one user, so readIniValue has to check the
        // credentials.
        mlUserCount = 1;
        try (Connection loCon = DriverManager.getConnection(DB_URL, "planout", "planout");
                Statement loStmt = loCon.createStatement()) {
            // The user row is inserted directly through JDBC on a second connection to the same
            // in-memory database.
            loStmt.executeUpdate("INSERT INTO T_USER (USER_ID, USER_CLASS, PTS_LOGIN_NAME, SHORT_NAME, PASSWORD) "
                    + "VALUES (4711, 'POSingleUser2', 'anna', 'AN', 'geheim')");
        }
        // A wrong password and an unknown login are both refused with POExpectedException.
        assertThrows(POExpectedException.class, () -> moMain.readIniValue(user("anna", "falsch")));
        assertThrows(POExpectedException.class, () -> moMain.readIniValue(user("bert", "geheim")));

        PODBUser loUser = user("anna", "geheim");
        // The ID must match the inserted row; the empty string returned by writeIniValue means
        // success.
        loUser.mlUserID = 4711;
        Hashtable<String, Hashtable<String, String>> loIni = new Hashtable<>();
        loIni.put("planning", new Hashtable<>(Map.of("zoom", "3", "sheet", "gantt")));
        loUser.mIniMap = loIni;
        assertEquals("", moMain.writeIniValue(loUser));

        PODBUser loRead = moMain.readIniValue(user("anna", "geheim"));
        assertEquals(4711, loRead.mlUserID);
        assertEquals("anna", loRead.moActUser.getPTSLoginName());
        assertEquals(Map.of("zoom", "3", "sheet", "gantt"), loRead.mIniMap.get("planning"));
        // Besides the stored section, the result holds a db_derby section whose db_user_derby
        // equals the JDBC user configured in start().
        assertEquals("planout", ((Map<String, String>) loRead.mIniMap.get("db_derby")).get("db_user_derby"));
    }

    @Test
    void serverScriptNeedsScriptLicence() throws Exception {
        // scripts/ServerDefaultScript21.py liegt bereit; PO2LicenseManager gibt Skripte nicht frei
        Map<String, Serializable> loParams = new HashMap<>();
        loParams.put("a", 2);
        loParams.put("b", 3);
        licence("SCRIPTS", "1");
        // Although the license contains SCRIPTS, the expected result of the addition is null
        // rather than 5.
        assertEquals(null, moMain.runServerScript2("returnObject = add(a, b)", loParams));
    }

    @Test
    void triggers() throws Exception {
        // Expected order is load, after-save trigger, save. The second argument, 42, appears in
        // none of the recorded calls.
        moMain.callAfterProjectSaveTrigger(7L, 42L);
        assertEquals(List.of("IPOProjectManager.getProject 7", "afterSave 7", "IPOProjectManager.saveProject 7"), CALLS);

        CALLS.clear();
        moMain.callBeforeProjectDeleteTrigger(8L);
        // Before a delete, the order is load, trigger, then the history manager's own hook.
        assertEquals(List.of("IPOProjectManager.getProject 8", "beforeDelete 8", "IPOHistoryManager.callBeforeProjectDeleteTrigger 8"), CALLS);

        // ein Trigger verweigert: das Löschen bricht ab, die Historie wird nicht geschrieben
        CALLS.clear();
        mbRefuseDelete = true;
        // The abort exception reaches the caller through the remote proxy with its own type.
        assertThrows(POAbortProjectDeleteException.class, () -> moMain.callBeforeProjectDeleteTrigger(9L));
        assertEquals(Collections.singletonList("IPOProjectManager.getProject 9"), CALLS);
    }
}
