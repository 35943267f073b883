/*
 * Calls server beans through Spring HTTP invoker, the way a plain Java client does. Each test
 * installs a POTestServer as the running application and starts POTestRemoting in front of the
 * remoting servlet; tearDown reverses both. A test decides which beans the server holds by setting
 * a context with registered singletons. One test shows a service answering and following a context
 * swap, the other shows the refusal statuses.
 */
package de.eltevio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.DB.PODbConnectionParams;
import de.eltevio.server.config.IPODbConfigService;
import de.eltevio.server.config.PODbConfigService;
import de.eltevio.server.config.POJndiDbConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.remoting.RemoteAccessException;

/**
 * Ein einfacher Java-Aufrufer erreicht die Server-Beans über HTTP-Invoker und /remoting/*
 * (POServerRemotingServlet mit WEB-INF/remoting-servlet.xml); der Server-Kontext ist Eltern-Kontext.
 */
class POServerRemotingServletTest {

    private POTestServer moServer;
    private POTestRemoting moRemoting;

    @BeforeEach
    void setUp() throws Exception {
        moServer = new POTestServer().install();
        moRemoting = new POTestRemoting();
    }

    @AfterEach
    void tearDown() {
        moRemoting.stop();
        moServer.uninstall();
    }

    /**
     * Holds only PODbConfigService, so other server beans the service might look up are absent.
     */
    private static ClassPathXmlApplicationContext contextWithDbConfigService() {
        ClassPathXmlApplicationContext loContext = POTestServer.emptyContext();
        loContext.getBeanFactory().registerSingleton("PODbConfigService", new PODbConfigService());
        return loContext;
    }

    @Test
    void dbConfigServiceAnswersOverHttpInvoker() {
        moServer.setTestContext(contextWithDbConfigService());
        POJndiDbConfig.applyConnectionParams(moServer, new PODbConnectionParams("jdbc:derby:memory:remoting;create=true", "planout",
                "geheim", "org.apache.derby.jdbc.EmbeddedDriver", ""));

        PODbConnectionParams loParams = moRemoting.proxy(IPODbConfigService.class).getConnectionParams();
        assertTrue(loParams.getUrl().startsWith("jdbc:derby://"), loParams.getUrl());
        assertEquals("org.apache.derby.jdbc.ClientDriver", loParams.getDriver());
        assertEquals("planout", loParams.getUser());

        // neu gestarteter Server-Kontext: der Exporter-Kontext folgt ihm
        moServer.getApplicationContext().close();
        moServer.setTestContext(contextWithDbConfigService());
        assertEquals("planout", moRemoting.proxy(IPODbConfigService.class).getConnectionParams().getUser());
    }

    @Test
    void refusals() throws Exception {
        // ohne Server-Kontext: 503
        assertEquals(503, moRemoting.status("IPODbConfigService"));
        assertThrows(RemoteAccessException.class, () -> moRemoting.proxy(IPODbConfigService.class).getConnectionParams());

        // unbekannter Dienst: 404; Dienst, dessen Server-Bean fehlt: 500
        moServer.setTestContext(POTestServer.emptyContext());
        assertEquals(404, moRemoting.status("IPOGibtEsNicht"));
        // The interface is known but the context lacks its bean, so the call gives 500 rather than
        // 404.
        assertEquals(500, moRemoting.status("IPODbConfigService"));
    }
}
