/*
 * Tests the server settings page against an in-memory Derby database reached through a JNDI data
 * source, with a test server whose context holds only a recording mail manager. A POST writes each
 * field to T_SERVER_SETTING through POServerSettingStore, to the server's ini object and to its
 * ini map; the SMTP password is stored encrypted in the table but plain in the ini map, and a GET
 * shows stored values back in the page's panels. The tests share the database, store, server and
 * servlet, so seed puts back the three settings they change before each test.
 */
package de.eltevio.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.util.OCCrypto;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.server.POTestServer;
import de.eltevio.server.mail.IPOMailManager;
import de.eltevio.server.mail.POSMTPConfiguration;
import de.eltevio.server.office365.MailServiceFactory;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Die Seite der Server-Einstellungen: zeigen, speichern (T_SERVER_SETTING, Ini-Objekt, Ini-Map;
 * Geheimnisse verschlüsselt), speichern und Testmail senden, und was sie abweist.
 */
class PlanoutServerConfigServletTest {

    /** Testmails, die der Mailmanager des Tests erhält: Empfänger, Host, Passwort */
    private static final List<String> MAILS = new CopyOnWriteArrayList<>();

    /**
     * Static because start builds the server, store, servlet and mock context once for all tests.
     */
    private static POTestServer moServer;
    private static POServerSettingStore moStore;
    private static PlanoutServerConfigServlet moServlet;
    private static MockServletContext moContext;

    @TempDir
    static Path moDir;

    @BeforeAll
    static void start() throws Exception {
        // Points the properties store at the temporary directory, which
        // office365SettingsOutliveTheMigratedFile later writes a legacy file into.
        System.setProperty(POServerPropertiesStore.PROP_CONFIG_PATH, moDir.resolve("planout-server.properties").toString());
        // create=true makes Derby create the in-memory database on first connection.
        DriverManagerDataSource loDs = new DriverManagerDataSource("jdbc:derby:memory:servercfg;create=true", "planout", "planout");
        loDs.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        // Activates a mock JNDI environment for the JVM and binds the Derby data source under the
        // name POJndiDbConfig looks up.
        SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind(POJndiDbConfig.JNDI_DATASOURCE, loDs);
        moServer = new POTestServer().install();
        moServer.postInitialize();
        // The database singleton is dropped so that the next getDBInstance builds it from the JNDI
        // configuration applied below.
        JPOGetDBInterface.deleteDBInstance();
        // Must find the bound data source, otherwise every later step would run without the test
        // database.
        assertTrue(POJndiDbConfig.tryApplyFromJndi(moServer));
        JPOGetDBInterface.getDBInstance(); // legt das Schema an
        // The store the assertions read is on the same database the servlet writes to.
        moStore = POServerSettingStore.fromJndiOrNull();

        ClassPathXmlApplicationContext loContext = POTestServer.emptyContext();
        // A dynamic proxy stands in for the mail manager; only testConfiguration is recorded,
        // every call returns null.
        loContext.getBeanFactory().registerSingleton("POMailmanager", Proxy.newProxyInstance(IPOMailManager.class.getClassLoader(),
                new Class<?>[] { IPOMailManager.class }, (poProxy, poMethod, poArgs) -> {
                    if ("testConfiguration".equals(poMethod.getName())) {
                        // The first argument is the recipient, the second the SMTP configuration
                        // built from the saved form.
                        POSMTPConfiguration loCfg = (POSMTPConfiguration) poArgs[1];
                        MAILS.add(poArgs[0] + " " + loCfg.getSMTPHost() + " " + loCfg.getPassword());
                    }
                    return null;
                }));
        moServer.setTestContext(loContext);

        // The mock context is rooted at the project's src/main/webapp, resolved relative to the
        // working directory.
        moContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        moContext.setContextPath("/planout");
        moServlet = new PlanoutServerConfigServlet();
        moServlet.init(new MockServletConfig(moContext, "serverconfig"));
    }

    @AfterAll
    static void stop() {
        // The database singleton is dropped before the server is uninstalled and the JNDI binding
        // cleared, leaving no state for other test classes.
        JPOGetDBInterface.deleteDBInstance();
        moServer.uninstall();
        SimpleNamingContextBuilder.getCurrentContextBuilder().clear();
        System.clearProperty(POServerPropertiesStore.PROP_CONFIG_PATH);
    }

    @BeforeEach
    void seed() throws Exception {
        // Removes mails recorded by an earlier test so the assertions on MAILS see only this
        // test's calls.
        MAILS.clear();
        moStore.upsert("smtp", "smtp_host", "alt.example.org");
        // An empty stored password is the starting point for refusals and the encryption checks.
        moStore.upsert("smtp", "smtp_pass", "");
        // The stored interval is 1000 times the value shown on the page, so 60000 appears as 60.
        moStore.upsert("licenceinterval", "interval", "60000");
    }

    /**
     * Sends a request with parameters given as name, value, name, value and returns it for reading
     * the attributes the servlet set.
     */
    private MockHttpServletRequest call(String pstrMethod, String... pstrParams) throws Exception {
        MockHttpServletRequest loReq = new MockHttpServletRequest(moContext, pstrMethod, "/planout/protected/server-config/edit");
        loReq.setContextPath("/planout");
        // An odd number of arguments fails with ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pstrParams.length; i += 2) {
            loReq.addParameter(pstrParams[i], pstrParams[i + 1]);
        }
        MockHttpServletResponse loResp = new MockHttpServletResponse();
        moServlet.service(loReq, loResp);
        // Every outcome, success or error, forwards to the same JSP, so this is checked once for
        // all calls.
        assertEquals("/WEB-INF/jsp/protected/server-config.jsp", loResp.getForwardedUrl());
        return loReq;
    }

    @SuppressWarnings("unchecked")
    private static String shown(MockHttpServletRequest poReq, String pstrName) {
        for (POServerConfigUiModel.Panel loPanel : (List<POServerConfigUiModel.Panel>) poReq.getAttribute("panels")) {
            for (POServerConfigUiModel.Field loField : loPanel.getFields()) {
                if (loField.getName().equals(pstrName)) {
                    return loField.getValue();
                }
            }
        }
        return null;
    }

    private static String decrypt(String pstrStored) {
        // Decrypts a stored value with the OCCrypto singleton's own key, reading the stored text
        // as UTF-8 bytes.
        return new String(OCCrypto.getInstance().decrypt(pstrStored.getBytes(StandardCharsets.UTF_8), OCCrypto.getInstance().getKey()),
                StandardCharsets.UTF_8);
    }

    @Test
    void savedSettingsAreSeenAfterReload() throws Exception {
        // Three form fields are sent; the message counts seven saved values.
        MockHttpServletRequest loPost = call("POST", "smtp.smtp_host", "mail.example.org", "licenceinterval.interval", "30",
                "smtp.smtp_pass", "geheim");
        assertNull(loPost.getAttribute("error"));
        // drei Felder und die vier Kontrollkästchen (nicht angekreuzt: "false")
        assertEquals(JPOMessages.getString("srv_web_config_saved").replace("{0}", "7"), loPost.getAttribute("message"));

        assertEquals("mail.example.org", moStore.getValue("smtp", "smtp_host"));
        // 30 entered on the page is stored as 30 × 1000 = 30000.
        assertEquals("30000", moStore.getValue("licenceinterval", "interval"));
        String lstrStored = moStore.getValue("smtp", "smtp_pass");
        // The table holds the password encrypted, and decrypt restores the plain value.
        assertNotEquals("geheim", lstrStored);
        assertEquals("geheim", decrypt(lstrStored));
        assertEquals("mail.example.org", moServer.getIni().getSetting("smtp", "smtp_host", null));
        // The ini map gets the plain password, unlike the table.
        assertEquals("geheim", moServer.readIniMap("smtp_pass"));

        MockHttpServletRequest loGet = call("GET");
        assertEquals("mail.example.org", shown(loGet, "smtp.smtp_host"));
        // The stored 30000 is shown again as 30000 / 1000 = 30.
        assertEquals("30", shown(loGet, "licenceinterval.interval"));
        // The password field is shown empty even though a password is stored.
        assertEquals("", shown(loGet, "smtp.smtp_pass"));
    }

    @Test
    void saveAndSendTestMail() throws Exception {
        // action=testSmtp saves the fields first and then sends a test mail with the saved
        // configuration.
        MockHttpServletRequest loPost = call("POST", "action", "testSmtp", "testSmtpTo", "admin@example.org",
                "smtp.smtp_host", "mail.example.org", "smtp.smtp_pass", "geheim");
        assertEquals(JPOMessages.getString("srv_smtp_conn_text2"), loPost.getAttribute("message"));
        // The mail manager received the recipient together with the new host and the plain
        // password.
        assertEquals(List.of("admin@example.org mail.example.org geheim"), MAILS);
    }

    @Test
    void refusals() throws Exception {
        // Stores a password first so the next POST can show that an empty field keeps it.
        call("POST", "smtp.smtp_pass", "geheim");
        String lstrSecret = moStore.getValue("smtp", "smtp_pass");

        // leeres Passwort: das gespeicherte bleibt
        call("POST", "smtp.smtp_pass", "");
        assertEquals(lstrSecret, moStore.getValue("smtp", "smtp_pass"));

        // Server-Benutzer keine Zahl: Fehler, keine Erfolgsmeldung
        MockHttpServletRequest loBad = call("POST", "Anzahl der Timer.timer_user", "abc");
        // A non-numeric server user count is reported as an error and no success message is set.
        assertTrue(((String) loBad.getAttribute("error")).startsWith("Fehler: "));
        assertNull(loBad.getAttribute("message"));

        // Testmail ohne Empfänger: gespeichert, aber nichts gesendet
        MockHttpServletRequest loNoTo = call("POST", "action", "testSmtp", "smtp.smtp_host", "mail2.example.org");
        // Without a recipient the test mail is refused with an error message.
        assertEquals("Fehler: " + JPOMessages.getString("srv_conn_test_text"), loNoTo.getAttribute("error"));
        // The host was still saved before the refusal, and no mail reached the mail manager.
        assertEquals("mail2.example.org", moStore.getValue("smtp", "smtp_host"));
        assertTrue(MAILS.isEmpty());
    }

    @Test
    void keysOnlyTheCreateScriptSeedsAreSaved() throws Exception {
        // Both keys are saved from the server settings page, including one of the databasebackup
        // section.
        call("POST", "smtp.smtp_admin_mail", "admin@example.org", "databasebackup.time", "5");
        assertEquals("admin@example.org", moStore.getValue("smtp", "smtp_admin_mail"));
        assertEquals("5", moStore.getValue("databasebackup", "time"));
    }

    @Test
    void backupPagesShowWhatEitherSaved() throws Exception {
        // A second servlet, the backup page, on the same mock context and database.
        PlanoutDbConfigServlet loServlet = new PlanoutDbConfigServlet();
        loServlet.init(new MockServletConfig(moContext, "dbconfig"));
        MockHttpServletRequest loPost = new MockHttpServletRequest(moContext, "POST", "/planout/planout/db-config/edit");
        loPost.addParameter("directory", "/var/backup/planout");
        loServlet.service(loPost, new MockHttpServletResponse());
        // With a JNDI database configured, the backup page writes to T_SERVER_SETTING, not only to
        // the properties file.
        assertEquals("/var/backup/planout", moStore.getValue("databasebackup", "directory"));
        // The server settings page then shows the value the backup page saved.
        assertEquals("/var/backup/planout", shown(call("GET"), "databasebackup.directory"));

        // auf server-config gespeichert, zeigt db-config es sofort
        call("POST", "databasebackup.directory", "/srv/backup");
        // The reverse direction: the backup page shows at once what the server settings page
        // saved.
        MockHttpServletRequest loGet = new MockHttpServletRequest(moContext, "GET", "/planout/planout/db-config/edit");
        loServlet.service(loGet, new MockHttpServletResponse());
        assertEquals("/srv/backup", ((Map<?, ?>) loGet.getAttribute("backupSection")).get("directory"));
    }

    @Test
    void office365SettingsOutliveTheMigratedFile() throws Exception {
        // A legacy properties file with the four office365 keys takes the place of the store's
        // file.
        Files.write(moDir.resolve("planout-server.properties"), String.join("\n", "office365.from=planout@firma.example",
                "office365.client-id=id", "office365.client-secret=geheim", "office365.tenant-id=t1").getBytes(StandardCharsets.UTF_8));
        // The first run moves these values into T_SERVER_SETTING.
        POServerSettingBootstrap.migrateAndApply(moServer);
        // Neustart: die Datei heißt jetzt *.migrated, die Werte kommen aus T_SERVER_SETTING
        POServerPropertiesStore.getDefault().load();
        POServerSettingBootstrap.migrateAndApply(moServer);
        MailServiceFactory.initWithServerConfig(moContext);
        // The tenant ID from the migrated table still reaches the mail service configuration.
        assertEquals("t1", MailServiceFactory.currentConfig().getTenantId());
    }
}
