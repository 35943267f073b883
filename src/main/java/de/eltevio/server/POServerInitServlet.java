/*
 * Boots the server when the servlet container initialises this servlet and shuts it down on
 * destroy. init() sets system properties for the local host name, the context path and a Jython
 * cache and module path, logs environment details, splits a context parameter into startup
 * arguments and hands them to PO2ServerApplication.bootServer in headless mode, then initialises the
 * Office 365 mail factory. destroy() stops the server's dispatcher, destroys the application
 * context and releases the database instance (which stops the Derby network server).
 */
package de.eltevio.server;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.util.POOSSupport;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.server.office365.MailServiceFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse initialisiert den Web-Server.
 */
public class POServerInitServlet extends HttpServlet {
    private static final Logger LOG = LoggerFactory.getLogger(POServerInitServlet.class);

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.GenericServlet#init()
     */
    @Override
    public void init() throws ServletException {
        super.init();
        JOCErrorHandler.mbDeactivateMessages = true;
        ServletContext ctx = getServletContext();

        try {
            System.setProperty("localhost.name", InetAddress.getLocalHost().getHostName());
            // An empty context path means the root application and is stored as "ROOT"; otherwise
            // the leading slash is dropped, so "/planout" becomes "planout".
            System.setProperty("servlet.context.path", ctx.getContextPath().isEmpty() ? "ROOT" : ctx.getContextPath().substring(1));
        } catch (UnknownHostException e) {
            LOG.error("Unexpected error", e);
        }

        String logConfig = ctx.getInitParameter("log4jConfigLocation");
        if (logConfig == null || logConfig.trim().isEmpty()) {
            logConfig = "/WEB-INF/planout-log4j.properties";
        }
        if (!new File(logConfig).isAbsolute()) {
            logConfig = ctx.getRealPath(logConfig);
        }

        LOG.info("==============================================");
        LOG.info("PLANOUT Server WebApp Startup");
        LOG.info("ContextPath      : " + ctx.getContextPath());
        LOG.info("RealPath /       : " + ctx.getRealPath("/"));
        LOG.info("RealPath web.xml : " + ctx.getRealPath("/WEB-INF/web.xml"));
        LOG.info("ServerInfo       : " + ctx.getServerInfo());

        List<String> loArguments = new Vector<String>();
        String lstrDBString = ctx.getInitParameter("de.oc.po.server.startup");
        if (lstrDBString != null && !lstrDBString.trim().isEmpty()) {
            // Arguments are split on single spaces only, so no argument can contain a space; a
            // missing or blank parameter boots with no arguments.
            StringTokenizer loTok = new StringTokenizer(lstrDBString, " ");
            while (loTok.hasMoreTokens()) {
                String loTmpArg = loTok.nextToken();
                loArguments.add(loTmpArg);
            }
        }

        try {
            StringBuffer loPythonPath = new StringBuffer();
            System.setProperty("python.cachedir", this.getServletContext().getRealPath("/WEB-INF/lib/cachedir"));

            // The classpath root comes first, followed by every entry in WEB-INF/lib, each
            // followed by ";" on Windows and ":" on macOS or Linux.
            String lstrSeparator = !POOSSupport.isOSX() && !POOSSupport.isLinux() ? ";" : ":";
            loPythonPath.append(new File(this.getClass().getClassLoader().getResource("").toURI()).getAbsolutePath() + lstrSeparator);

            File loLibDir = new File(this.getServletContext().getRealPath("/WEB-INF/lib"));
            if (loLibDir.exists()) {
                File[] loFiles = loLibDir.listFiles();
                for (File loOneFile : loFiles) {
                    loPythonPath.append((loOneFile.getAbsolutePath() + lstrSeparator));
                }
            }

            System.setProperty("python.path", loPythonPath.toString());
        } catch (Exception ex) {
            // A failure only prints a trace; startup continues without python.path.
            ex.printStackTrace();
        }

        String runtime = System.getProperty("planout.runtime", "client");
        String cfg = System.getProperty("log4j.configuration.file");

        LOG.info("PLANOUT runtime mode : " + runtime);
        LOG.info("Log4j config file   : " + cfg);
        LOG.info("user.dir            : " + System.getProperty("user.dir"));
        LOG.info("catalina.base       : " + System.getProperty("catalina.base"));
        LOG.info("=================================================");

        // Must be set before bootServer so the server starts without a graphical interface.
        POSInterface.IS_HEADLESS = true; // Wir initialisieren den Server headless
        PO2ServerApplication.bootServer(loArguments.toArray(new String[0]));

        // Nach dem Boot: er hat die Einstellungen aus T_SERVER_SETTING (office365) in die
        // Server-Properties übernommen.
        try {
            MailServiceFactory.initWithServerConfig(ctx);
        } catch (IllegalStateException ex) {
            LOG.warn("Office365-Mail nicht konfiguriert: " + ex.getMessage());
        }
    }

    @Override
    public void destroy() {
        try {
            PO2ServerApplication loServer = (PO2ServerApplication) PO2ServerApplication.getInstance();
            if (loServer != null) {
                try {
                    // Stopping the dispatcher first means no work is dispatched into a context
                    // that is being destroyed; if stopping fails, the context is still destroyed.
                    if (loServer.getDispatcher() != null) {
                        loServer.getDispatcher().stop();
                    }
                } catch (Exception ex) {
                    LOG.warn("Dispatcher stop during shutdown failed", ex);
                }
                loServer.destroyContext();
                // gibt die DB-Instanz frei; postDisconnect beendet den Derby-Netzwerkserver
                JPOGetDBInterface.deleteDBInstance();
            }
        } catch (Exception ex) {
            LOG.warn("PLANOUT server shutdown failed", ex);
        }
        super.destroy();
    }
}
