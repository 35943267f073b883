/*
 * Checks the server boot against JNDI in four ordered steps: with nothing bound under the data
 * source name, and then with a data source that cannot connect, bootServer leaves the server with
 * no application context. With a fresh embedded Derby database it starts the context, seeds the
 * settings and the system calendar, and the servlet's destroy then disconnects the database. All
 * steps share the static temporary directory, the system properties and the activated JNDI builder
 * set up once before them.
 */
package de.eltevio.planout.po2.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Boots the server as POServerInitServlet does, with java:comp/env/jdbc/planout bound to an
 * embedded Derby database. The boot is a JVM-wide singleton, so the failing boots run first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PO2ServerApplicationBootTest {

    /**
     * Tests 2 and 3 bind their data source under this name; test 1 leaves it unbound.
     */
    private static final String JNDI_NAME = "java:comp/env/jdbc/planout";

    /**
     * Static, so JUnit creates one directory for the whole class, and the Derby files written in
     * test 3 are still there for test 4.
     */
    @TempDir
    static Path moDir;

    private static SimpleNamingContextBuilder moJndi;

    @BeforeAll
    static void setUp() throws Exception {
        // The server config file, the license directory and the user home all resolve inside the
        // temporary directory.
        System.setProperty("planout.server.config", moDir.resolve("planout-server.properties").toString());
        System.setProperty("planout.license.dir", moDir.resolve("license").toString());
        System.setProperty("user.home", moDir.toString());
        // Installs an empty in-memory JNDI context as the JVM-wide initial context, so bindings
        // made by the tests are what bootServer sees.
        moJndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
    }

    @AfterAll
    static void tearDown() {
        ((PO2ServerApplication) PO2ServerApplication.getInstance()).destroyContext();
        moJndi.deactivate();
    }

    /**
     * Derby creates the database under planoutdb on the first connection, because the create
     * attribute is set.
     */
    private static EmbeddedDataSource derby() {
        EmbeddedDataSource loDs = new EmbeddedDataSource();
        loDs.setDatabaseName(moDir.resolve("planoutdb").toString());
        loDs.setCreateDatabase("create");
        loDs.setUser("planout");
        return loDs;
    }

    @Test
    @Order(1)
    void bootStopsWithoutJndiDataSource() {
        PO2ServerApplication.bootServer(new String[0]);
        // No binding exists yet, so the lookup fails and the boot stops before any context is
        // built.
        assertNull(((PO2ServerApplication) PO2ServerApplication.getInstance()).getApplicationContext());
    }

    @Test
    @Order(2)
    void bootStopsWhenTheConnectionFails() {
        EmbeddedDataSource loBroken = derby();
        // Points at a database that does not exist and clears the create attribute, so Derby
        // refuses the connection instead of creating it.
        loBroken.setDatabaseName(moDir.resolve("missing").toString());
        loBroken.setCreateDatabase(null);
        // Test 3 binds the same name again, which replaces this data source.
        moJndi.bind(JNDI_NAME, loBroken);
        PO2ServerApplication.bootServer(new String[0]);
        assertNull(((PO2ServerApplication) PO2ServerApplication.getInstance()).getApplicationContext());
    }

    @Test
    @Order(3)
    void bootCreatesSchemaAndSettingsAndStartsTheContext() throws Exception {
        DataSource loDs = derby();
        moJndi.bind(JNDI_NAME, loDs);
        PO2ServerApplication.bootServer(new String[0]);

        PO2ServerApplication loServer = (PO2ServerApplication) PO2ServerApplication.getInstance();
        assertNotNull(loServer.getApplicationContext());
        // 8085 is the value a fresh database receives for the RMI port setting.
        assertEquals("8085", loServer.readIniMap("sets_rmi_port"));
        // fresh database: the start created the system calendar and calculates with it
        PO2WorkCalendar2 loSystem = loServer.getBufferDelegate().getSystemCalendar();
        assertNotNull(loSystem);
        assertEquals(loSystem.getID(), JPOInterface.DEFAULT_CALENDAR);
        assertNotNull(JPOInterface.getAppExt().getWorkCalendar().getDayObject(new Date()).getDate());
        assertFalse(JPOInterface.getPropertyInstance().get("pro_useVirtualCalendar").getBoolValue());
        // Reads the settings table directly over JDBC, so the seeded _meta rows are checked
        // independently of the server's own access code.
        try (Connection loCon = loDs.getConnection();
                PreparedStatement loStmt = loCon.prepareStatement(
                        "SELECT COUNT(*) FROM T_SERVER_SETTING WHERE SECTION = ?")) {
            loStmt.setString(1, "_meta");
            try (ResultSet loRs = loStmt.executeQuery()) {
                assertTrue(loRs.next());
                assertTrue(loRs.getInt(1) > 0);
            }
        }
    }

    @Test
    @Order(4)
    void stopReleasesTheDatabase() {
        // A new servlet is never initialised here; its destroy acts on the server singleton that
        // test 3 started.
        new de.eltevio.server.POServerInitServlet().destroy();
        assertFalse(de.eltevio.planout.common.DB.JPOGetDBInterface.isConnected());
    }
}
