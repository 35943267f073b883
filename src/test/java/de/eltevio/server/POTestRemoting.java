/*
 * Puts one servlet of the web app behind a real HTTP listener on a free loopback port, and turns
 * each exchange into mock servlet request and response objects. The constructor initialises the
 * servlet with a MockServletContext rooted at src/main/webapp, creates one shared session and
 * registers a handler under /planout plus the servlet path. url builds addresses for that
 * listener; proxy, clientContext and status use them as a client would. stop frees the port and
 * destroys the servlet.
 */
package de.eltevio.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.io.IOUtils;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * HTTP vor dem POServerRemotingServlet (oder einem anderen Servlet der Web-App), wie Tomcat es unter
 * /planout/remoting/* aufruft (Web-App aus src/main/webapp); {@link #proxy(Class)} ist der Aufrufer
 * eines Clients.
 */
public class POTestRemoting {

    private final HttpServlet moServlet;
    private final String mstrServletPath;
    /**
     * The JDK's built-in HTTP server; its port is assigned when it is created.
     */
    private final HttpServer moHttp;

    public POTestRemoting() throws IOException, ServletException {
        // Default: POServerRemotingServlet under the name "remoting", mapped to /remoting.
        this(new POServerRemotingServlet(), "remoting", "/remoting");
    }

    /**
     * Dasselbe vor einem anderen Servlet der Web-App, gemappt auf pstrServletPath/*.
     */
    public POTestRemoting(HttpServlet poServlet, String pstrServletName, String pstrServletPath) throws IOException, ServletException {
        moServlet = poServlet;
        mstrServletPath = pstrServletPath;
        // A relative path, so the web app is found relative to the working directory of the test
        // run.
        MockServletContext loContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        loContext.setContextPath("/planout");
        moServlet.init(new MockServletConfig(loContext, pstrServletName));
        // eine HTTP-Sitzung für alle Aufrufe, wie bei einem Client mit seinem Sitzungs-Cookie
        MockHttpSession loSession = new MockHttpSession(loContext);

        // Port 0 lets the system pick a free port; backlog 0 uses the system default.
        moHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Registered with a trailing slash, so only paths below the servlet path reach this
        // handler.
        moHttp.createContext("/planout" + pstrServletPath + "/", poExchange -> {
            String lstrPath = poExchange.getRequestURI().getPath();
            MockHttpServletRequest loReq = new MockHttpServletRequest(loContext, poExchange.getRequestMethod(), lstrPath);
            loReq.setContextPath("/planout");
            loReq.setSession(loSession);
            loReq.setServletPath(pstrServletPath);
            // pathInfo is what follows the context and servlet path. For example,
            // /planout/remoting/IPODbConfigService gives /IPODbConfigService.
            loReq.setPathInfo(lstrPath.substring(("/planout" + pstrServletPath).length()));
            loReq.setContentType(poExchange.getRequestHeaders().getFirst("Content-Type"));
            loReq.setContent(IOUtils.toByteArray(poExchange.getRequestBody()));
            MockHttpServletResponse loResp = new MockHttpServletResponse();
            try {
                moServlet.service(loReq, loResp);
            } catch (Exception ex) {
                LoggerFactory.getLogger(POTestRemoting.class).error("Aufruf {} fehlgeschlagen", lstrPath, ex);
                loResp.setStatus(500);
            }
            byte[] loBody = loResp.getContentAsByteArray();
            // -1 tells HttpServer there is no body. Otherwise the exact length is sent; an empty
            // 404 body, for example, gives -1.
            poExchange.sendResponseHeaders(loResp.getStatus(), loBody.length == 0 ? -1 : loBody.length);
            try (OutputStream loOut = poExchange.getResponseBody()) {
                loOut.write(loBody);
            }
        });
        moHttp.start();
    }

    public String url(String pstrService) {
        return "http://127.0.0.1:" + moHttp.getAddress().getPort() + "/planout" + mstrServletPath + "/" + pstrService;
    }

    /**
     * Der HTTP-Invoker-Proxy eines Clients für diese Schnittstelle (Pfad = ihr einfacher Name).
     */
    public <T> T proxy(Class<T> poInterface) {
        HttpInvokerProxyFactoryBean loFactory = new HttpInvokerProxyFactoryBean();
        // The last path segment is the interface's simple name, so the servlet must expose
        // services under those names.
        loFactory.setServiceUrl(url(poInterface.getSimpleName()));
        loFactory.setServiceInterface(poInterface);
        // Builds the proxy that getObject returns.
        loFactory.afterPropertiesSet();
        return poInterface.cast(loFactory.getObject());
    }

    /**
     * Der Spring-Kontext eines Desktop-Clients (applicationContextClient.xml) für diesen Server,
     * mit den Systemeigenschaften, die POAppClientBase.createClientContext setzt.
     */
    public ClassPathXmlApplicationContext clientContext() {
        // These system properties stay set after the call and affect the whole JVM.
        System.setProperty("po.server.host", "127.0.0.1");
        System.setProperty("po.server.http.port", String.valueOf(moHttp.getAddress().getPort()));
        System.setProperty("po.server.http.context", "planout");
        return new ClassPathXmlApplicationContext("applicationContextClient.xml");
    }

    /**
     * HTTP-Status eines leeren POST auf den Pfad.
     */
    public int status(String pstrService) throws IOException {
        HttpURLConnection loCon = (HttpURLConnection) new URL(url(pstrService)).openConnection();
        loCon.setRequestMethod("POST");
        // No body is written; getResponseCode sends the request and returns the status, including
        // 4xx and 5xx, without reading content.
        return loCon.getResponseCode();
    }

    public void stop() {
        // The listener stops at once, without delay, before the servlet is destroyed, so no
        // request is still being handled by it.
        moHttp.stop(0);
        moServlet.destroy();
    }
}
