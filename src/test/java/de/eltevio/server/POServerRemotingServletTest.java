package de.eltevio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.DB.PODbConnectionParams;
import de.eltevio.server.config.IPODbConfigService;
import de.eltevio.server.config.PODbConfigService;
import de.eltevio.server.config.POJndiDbConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * Ein einfacher Java-Aufrufer erreicht die Server-Beans über HTTP-Invoker und /remoting/*
 * (POServerRemotingServlet mit WEB-INF/remoting-servlet.xml), der Server-Kontext ist Eltern-Kontext.
 */
class POServerRemotingServletTest {

    private POTestServer moServer;
    private POServerRemotingServlet moServlet;
    private HttpServer moHttp;

    @BeforeEach
    void setUp() throws Exception {
        moServer = new POTestServer().install();
        MockServletContext loContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        loContext.setContextPath("/planout");
        moServlet = new POServerRemotingServlet();
        moServlet.init(new MockServletConfig(loContext, "remoting"));

        // HTTP vor dem Servlet, wie Tomcat: /planout/remoting/<Pfad>
        moHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moHttp.createContext("/planout/remoting/", poExchange -> {
            MockHttpServletRequest loReq = new MockHttpServletRequest(loContext, poExchange.getRequestMethod(),
                    poExchange.getRequestURI().getPath());
            loReq.setContextPath("/planout");
            loReq.setServletPath("/remoting");
            loReq.setPathInfo(poExchange.getRequestURI().getPath().substring("/planout/remoting".length()));
            loReq.setContentType(poExchange.getRequestHeaders().getFirst("Content-Type"));
            loReq.setContent(IOUtils.toByteArray(poExchange.getRequestBody()));
            MockHttpServletResponse loResp = new MockHttpServletResponse();
            try {
                moServlet.service(loReq, loResp);
            } catch (Exception ex) {
                loResp.setStatus(500);
            }
            byte[] loBody = loResp.getContentAsByteArray();
            poExchange.sendResponseHeaders(loResp.getStatus(), loBody.length == 0 ? -1 : loBody.length);
            try (OutputStream loOut = poExchange.getResponseBody()) {
                loOut.write(loBody);
            }
        });
        moHttp.start();
    }

    @AfterEach
    void tearDown() {
        moHttp.stop(0);
        moServlet.destroy();
        moServer.uninstall();
    }

    private String url(String pstrService) {
        return "http://127.0.0.1:" + moHttp.getAddress().getPort() + "/planout/remoting/" + pstrService;
    }

    private <T> T proxy(Class<T> poInterface) {
        HttpInvokerProxyFactoryBean loFactory = new HttpInvokerProxyFactoryBean();
        loFactory.setServiceUrl(url(poInterface.getSimpleName()));
        loFactory.setServiceInterface(poInterface);
        loFactory.afterPropertiesSet();
        return poInterface.cast(loFactory.getObject());
    }

    private static ClassPathXmlApplicationContext contextWithDbConfigService() {
        ClassPathXmlApplicationContext loContext = POTestServer.emptyContext();
        loContext.getBeanFactory().registerSingleton("PODbConfigService", new PODbConfigService());
        return loContext;
    }

    private int status(String pstrService) throws Exception {
        HttpURLConnection loCon = (HttpURLConnection) new URL(url(pstrService)).openConnection();
        loCon.setRequestMethod("POST");
        return loCon.getResponseCode();
    }

    @Test
    void dbConfigServiceAnswersOverHttpInvoker() {
        moServer.setTestContext(contextWithDbConfigService());
        POJndiDbConfig.applyConnectionParams(moServer, new PODbConnectionParams("jdbc:derby:memory:remoting;create=true", "planout",
                "geheim", "org.apache.derby.jdbc.EmbeddedDriver", ""));

        PODbConnectionParams loParams = proxy(IPODbConfigService.class).getConnectionParams();
        assertTrue(loParams.getUrl().startsWith("jdbc:derby://"), loParams.getUrl());
        assertEquals("org.apache.derby.jdbc.ClientDriver", loParams.getDriver());
        assertEquals("planout", loParams.getUser());

        // neu gestarteter Server-Kontext: der Exporter-Kontext folgt ihm
        moServer.getApplicationContext().close();
        moServer.setTestContext(contextWithDbConfigService());
        assertEquals("planout", proxy(IPODbConfigService.class).getConnectionParams().getUser());
    }

    @Test
    void refusals() throws Exception {
        // ohne Server-Kontext: 503
        assertEquals(503, status("IPODbConfigService"));
        assertThrows(RemoteAccessException.class, () -> proxy(IPODbConfigService.class).getConnectionParams());

        // unbekannter Dienst: 404; Dienst, dessen Server-Bean fehlt: 500
        moServer.setTestContext(POTestServer.emptyContext());
        assertEquals(404, status("IPOGibtEsNicht"));
        assertEquals(500, status("IPODbConfigService"));
    }
}
