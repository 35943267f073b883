/*
 * Writes the host name of the calling client as the plain-text response body, resolving the remote
 * host through InetAddress. A loopback caller, meaning the client runs on the server machine, is
 * reported under the server's own host name instead of "localhost". Any failure is logged and
 * rethrown as a ServletException.
 */
package de.eltevio.server;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einfaches Servlet, dass den Client-Namen zurückgibt.
 */
public class POServerClientNameServlet extends HttpServlet {

    /** Serial */
    private static final long serialVersionUID = -4388589322238248722L;
    private static final Logger LOG = LoggerFactory.getLogger(POServerClientNameServlet.class);

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        try {
            String lstrHost = "";
            // getRemoteHost may already be a name or only an IP literal; getByName accepts both.
            InetAddress loAddress = InetAddress.getByName(req.getRemoteHost());
            if (loAddress.isLoopbackAddress()) {
                lstrHost = InetAddress.getLocalHost().getHostName();
            } else {
                // A reverse lookup that fails returns the IP text instead of throwing.
                lstrHost = loAddress.getHostName();
            }
            LOG.info("Client identifiziert als: " + lstrHost);
            resp.getWriter().write(lstrHost);
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw new ServletException(ex);
        }
    }
}
