/*
 * Abstract servlet base for configuration pages. init caches the servlet context and the real
 * filesystem path of WEB-INF/web.xml. The class offers two ways to make the container reload this
 * web application: through the platform JMX server, or over HTTP through the container's manager
 * text interface. Subclasses read the cached values through getCtx and getWebXmlPath, which stay
 * null until init has run.
 */
package de.eltevio.server.config;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public abstract class BaseConfigServlet extends HttpServlet {
    private Path webXmlPath;
    private ServletContext ctx;

    @Override
    public void init() throws ServletException {
        ctx = getServletContext();
        // Pfad zu web.xml
        webXmlPath = Paths.get(ctx.getRealPath("/WEB-INF/web.xml"));
    }

    /**
     * Effective {@code server.properties} path (same rules as {@link POServerPropertiesStore}).
     */
    protected Path getServerConfigPath() {
        return POServerPropertiesStore.resolvePath();
    }

    /** @deprecated use {@link #getServerConfigPath()} */
    @Deprecated
    protected Path getServerIniPath() {
        return getServerConfigPath();
    }

    /**
     * Reload context via JMX: invoke MBean operation "reload"
     */
    public void reloadContextJmx() throws Exception {
        // JMX: App neu laden
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        String cp = getCtx().getContextPath(); // z. B. "/application"
        // The context path fills an MBean name pattern that matches any host; for example,
        // "/application" gives Catalina:type=Context,host=*,context=/application.
        Set<ObjectName> names = mbs.queryNames(
                new ObjectName("Catalina:type=Context,host=*,context=" + cp), null);
        // No match throws, so a failed lookup never passes silently as a successful reload.
        if (names.isEmpty()) {
            throw new IllegalStateException("Context MBean not found");
        }
        // Every matching context, one per host, gets "reload" invoked with no arguments.
        for (ObjectName on : names) {
            mbs.invoke(on, "reload", null, null);
        }
    }

    /**
     * Build URL and send GET with Basic-Auth credentials. Input credentials from webapp init param "planout.manager.credentials". Input
     * GET-Parameter: path
     */
    public void reloadContextHttp(HttpServletRequest req) throws IOException {
        // Hol Creds aus init param
        String creds = getCtx().getInitParameter("planout.manager.credentials");

        String scheme = req.getScheme();         // "http"
        String host   = req.getLocalAddr();      // "127.0.0.1"
        if (host.indexOf(':') >= 0) {
            host = "[" + host + "]";
        }
        int    port   = req.getLocalPort();      // Tomcat-Port
        // The root context has an empty path, which is sent to the manager as "/".
        String path   = req.getContextPath().isEmpty() ? "/" : req.getContextPath();

        String url = String.format("%s://%s:%d/manager/text/reload?path=%s",
                scheme, host, port, path);

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
        // The init parameter is Base64-encoded as it stands, so it must already hold the
        // user:password form that Basic authentication expects.
        c.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder()
                        .encodeToString(creds.getBytes(StandardCharsets.UTF_8)));
        // getResponseCode sends the request. The integer division lets only 2xx through: 200/100 =
        // 2 passes, while 401/100 = 4 throws.
        if (c.getResponseCode() / 100 != 2) {
            throw new IOException("Reload failed");
        }
        c.getInputStream().close();
        } finally {
            c.disconnect();
        }
    }

    public Path getWebXmlPath() {
        return webXmlPath;
    }

    public ServletContext getCtx() {
        return ctx;
    }
}
