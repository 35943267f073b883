/*
 * Drives BlazeDS remoting against a fully booted server from the AMF client side, the way the Flex
 * front end does. start binds a Derby data source under JNDI, boots the server and puts a
 * MessageBrokerServlet behind a POTestRemoting HTTP listener. Every test then opens its own
 * AMFConnection to the amf channel, and stop tears down the listener, the server context and JNDI.
 * One server and one database serve all test methods. License state lives in the server's license
 * manager bean, so the tests that log in set it first through licence.
 */
package de.eltevio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.licensemanager.POTestLicence;
import de.eltevio.server.messaging.POTestBroker;
import de.eltevio.server.visualizer.IPOVisualizerDelegate;

import flex.messaging.MessageBrokerServlet;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import flex.messaging.messages.AbstractMessage;
import flex.messaging.messages.AcknowledgeMessage;
import flex.messaging.messages.CommandMessage;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.util.UUIDUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Das Flex-Frontend erreicht die Server-Dienste über BlazeDS (MessageBrokerServlet unter
 * /messagebroker/*, AMF-Kanal, Remoting-Ziele aus WEB-INF/flex) vor einem gebooteten Server; die
 * Lizenz setzt der Test selbst.
 */
class POFlexRemotingTest {

    @TempDir
    static Path moDir;

    private static SimpleNamingContextBuilder moJndi;
    private static POTestRemoting moBroker;
    /**
     * One connection per test, opened in connect and closed in close.
     */
    private AMFConnection moCon;

    @BeforeAll
    static void start() throws Exception {
        POTestBroker.prepare();
        System.setProperty("planout.server.config", moDir.resolve("planout-server.properties").toString());
        System.setProperty("planout.license.dir", moDir.resolve("license").toString());
        moJndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        EmbeddedDataSource loDs = new EmbeddedDataSource();
        loDs.setDatabaseName(moDir.resolve("planoutdb").toString());
        loDs.setCreateDatabase("create");
        loDs.setUser("planout");
        // Bound before bootServer, so the server finds its data source while booting.
        moJndi.bind("java:comp/env/jdbc/planout", loDs);
        PO2ServerApplication.bootServer(new String[0]);
        moBroker = new POTestRemoting(new MessageBrokerServlet(), "MessageBrokerServlet", "/messagebroker");
    }

    @AfterAll
    static void stop() {
        // The HTTP front stops first, so no call reaches a server whose context is being
        // destroyed.
        moBroker.stop();
        ((PO2ServerApplication) PO2ServerApplication.getInstance()).destroyContext();
        moJndi.deactivate();
    }

    @BeforeEach
    void connect() throws Exception {
        moCon = new AMFConnection();
        // Results arrive as maps and lists instead of server classes, which is why the tests cast
        // results to Map and List.
        moCon.setInstantiateTypes(false);
        moCon.connect(moBroker.url("amf"));
    }

    @AfterEach
    void close() {
        moCon.close();
    }

    /**
     * null takes the license away. Any other value becomes the Lizenz.PO2 property of a new
     * license on the running server's POLicensemanager bean; for example "1" gives Lizenz.PO2=1.
     */
    private static void licence(String pstrCount) {
        Properties loProps = new Properties();
        loProps.setProperty("Lizenz.PO2", String.valueOf(pstrCount));
        POTestLicence.set((POLicensemanager) JPOInterface.getInstance().getApplicationContext().getBean("POLicensemanager"),
                null == pstrCount ? null : new POLicenseData(loProps));
    }

    /** Der Weg des README: Java-AMF-Client, Login mit planout/planout, zwei weitere Aufrufe. */
    @Test
    void readmeExample() throws Exception {
        licence(null);
        // Without a license, login fails with a server status. Its data is a map whose rootCause
        // map carries the message text.
        ServerStatusException loRefused = assertThrows(ServerStatusException.class,
                () -> moCon.call("POServerMain.loginClient", "planout", "planout", "flexhost", "PO2"));
        assertEquals("Keine Lizenz vorhanden.", ((Map<?, ?>) ((Map<?, ?>) loRefused.getData()).get("rootCause")).get("message"));

        // Same call as above, now with a license for one client; it must succeed and return a
        // positive client id.
        licence("1");
        Map<?, ?> loLogin = (Map<?, ?>) moCon.call("POServerMain.loginClient", "planout", "planout", "flexhost", "PO2");
        assertEquals("planout", loLogin.get("loginUser"));
        assertTrue(((Number) loLogin.get("clientID")).longValue() > 0);
        assertEquals("", loLogin.get("licenseText"));

        Map<?, ?> loSoftware = (Map<?, ?>) moCon.call("POServerMain.getServerSoftwareInformation");
        assertEquals("derby_server", loSoftware.get("DBMS"));
        assertEquals(loLogin.get("databaseVersion"), loSoftware.get("DBVersion"));
        List<?> loStatus = (List<?>) moCon.call("POServerMain.getTaskStatusList");
        // The task status list has exactly one entry for each entry in the server's status
        // mapping.
        assertEquals(JPOInterface.getAppExt().getStatusMapping().getStatusMap().size(), loStatus.size());

        // Logs out with the id that login returned, since the server is shared by the later tests.
        moCon.call("POServerMain.logoutClient", loLogin.get("clientID"));
    }

    /** Ergebnisse mit Eigenschaften ohne Setter: die Visualizer-Konfiguration, die Seiten eines Reports. */
    @Test
    void readOnlyPropertiesComeBack() throws Exception {
        // Registers the visualizer client and its config directly on the server bean, then reads
        // them back over AMF.
        IPOVisualizerDelegate loVisualizer = JPOInterface.getInstance().getApplicationContext().getBean(IPOVisualizerDelegate.class);
        loVisualizer.registerVisualizerClient(1, "flexhost", List.of("PO2"));
        Properties loConfig = new Properties();
        loConfig.setProperty("view", "7");
        loVisualizer.setVisualizerConfig("flexhost", "PO2", loConfig);
        Map<?, ?> loShortInfo = (Map<?, ?>) moCon.call("POVisualizerDelegate.getCurrentVisualizerConfig", "flexhost");
        assertEquals("PO2", loShortInfo.get("appName"));
        assertEquals("7", ((Map<?, ?>) loShortInfo.get("configProperties")).get("view"));

        // die Parameter wie ein Flex-Client sie schickt: ein Objekt
        Map<?, ?> loPrint = (Map<?, ?>) moCon.call("POReportManager.createReport", "Analytik.jasper", new ASObject());
        List<?> loPages = (List<?>) loPrint.get("pages");
        // The report must come back with exactly one page, and that page with at least one
        // element.
        assertEquals(1, loPages.size());
        assertTrue(((List<?>) ((Map<?, ?>) loPages.get(0)).get("elements")).size() > 0);
    }

    /**
     * Every message gets a new UUID as its id. The DSId header names the client session, and "nil"
     * asks the broker for a new one. Sending to target "null" passes the message object itself
     * instead of a Destination.operation name.
     */
    private AcknowledgeMessage send(AbstractMessage poMsg, String pstrDSId) throws Exception {
        poMsg.setMessageId(UUIDUtils.createUUID());
        poMsg.setHeader("DSId", pstrDSId);
        return (AcknowledgeMessage) moCon.call("null", poMsg);
    }

    /**
     * Wraps an operation of POServerMain and its arguments into a RemotingMessage, sent under the
     * given DSId.
     */
    private AcknowledgeMessage call(String pstrDSId, String pstrOperation, Object... poArgs) throws Exception {
        RemotingMessage loMsg = new RemotingMessage();
        loMsg.setDestination("POServerMain");
        loMsg.setOperation(pstrOperation);
        loMsg.setBody(poArgs);
        return send(loMsg, pstrDSId);
    }

    /**
     * Wie ein Flex-Client: der Ping des Kanals bringt die DSId, mit ihr finden spätere Aufrufe
     * (getClientID) den angemeldeten Client.
     */
    @Test
    void flexClientKeepsItsClientID() throws Exception {
        licence("1");
        // The ping goes out without a session; the acknowledgement's DSId header carries the id
        // the broker assigned, and every later call reuses it.
        String lstrDSId = (String) send(new CommandMessage(CommandMessage.CLIENT_PING_OPERATION), "nil").getHeader("DSId");
        Object loClientID = ((Map<?, ?>) call(lstrDSId, "loginClient", "planout", "planout", "flexhost", "PO2").getBody()).get("clientID");
        try {
            // getClientID, resolved through the DSId alone, must match the id from login.
            assertEquals(((Number) loClientID).longValue(), ((Number) call(lstrDSId, "getClientID").getBody()).longValue());
        } finally {
            // Logs out even when the assertion fails, so the shared server does not keep the
            // client.
            call(lstrDSId, "logoutClient", loClientID);
        }
    }
}
