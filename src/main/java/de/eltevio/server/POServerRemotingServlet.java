package de.eltevio.server;

import de.eltevio.planout.common.Visualisierung.JPOInterface;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.HttpRequestHandler;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Nimmt die HTTP-Invoker-Aufrufe der Clients an (gemappt auf /remoting/*). Die Exporter stehen in
 * /WEB-INF/&lt;servlet-name&gt;-servlet.xml, einem Kontext, dessen Eltern-Kontext der Spring-Kontext
 * des Servers ist (beim Boot gebaut, {@link JPOInterface#getApplicationContext()}); die Bean heißt
 * wie der Pfad nach /remoting, z.B. "/IPOServerMainInterfaceLegacy". Startet der Server seinen
 * Kontext neu, wird der Exporter-Kontext beim nächsten Aufruf mit dem neuen Eltern-Kontext neu
 * gebaut.
 */
@SuppressWarnings("serial")
public class POServerRemotingServlet extends HttpServlet {
    private static final Logger LOG = LoggerFactory.getLogger(POServerRemotingServlet.class);

    private XmlWebApplicationContext moContext = null;

    @Override
    public void init() throws ServletException {
        super.init();
        try {
            if (getContext() == null) {
                LOG.warn("Server-Kontext fehlt noch, Remoting startet beim ersten Aufruf");
            }
        } catch (Exception ex) {
            LOG.error("Remoting-Kontext konnte nicht gebaut werden", ex);
        }
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        XmlWebApplicationContext loContext = getContext();
        if (null == loContext) {
            resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "PLANOUT-Server nicht gestartet");
            return;
        }
        String lstrName = req.getPathInfo();
        if (null == lstrName || !loContext.containsBean(lstrName)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        loContext.getBean(lstrName, HttpRequestHandler.class).handleRequest(req, resp);
    }

    /**
     * Der Exporter-Kontext zum aktuellen Server-Kontext; null, solange der Server keinen aktiven
     * Kontext hat.
     */
    private synchronized XmlWebApplicationContext getContext() {
        JPOInterface loApp = JPOInterface.getInstance();
        ConfigurableApplicationContext loServer = null == loApp ? null : loApp.getApplicationContext();
        if (null == loServer || !loServer.isActive()) {
            return null;
        }
        if (null == moContext || moContext.getParent() != loServer) {
            if (null != moContext) {
                moContext.close();
            }
            XmlWebApplicationContext loNew = new XmlWebApplicationContext();
            loNew.setServletContext(getServletContext());
            loNew.setServletConfig(getServletConfig());
            loNew.setNamespace(getServletName() + "-servlet");
            loNew.setParent(loServer);
            loNew.refresh();
            moContext = loNew;
            LOG.info("Remoting-Kontext gebaut: {}", String.join(", ", loNew.getBeanDefinitionNames()));
        }
        return moContext;
    }

    @Override
    public synchronized void destroy() {
        if (null != moContext) {
            moContext.close();
            moContext = null;
        }
        super.destroy();
    }
}
