/*
 * Checks POServerClientNameServlet with a mock request and response. A caller at the loopback
 * address gets the server's own host name back, and a remote host that does not resolve makes
 * service throw ServletException.
 */
package de.eltevio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Das Servlet nennt dem Client seinen Rechnernamen; ein lokaler Aufrufer heißt wie der Server.
 */
class POServerClientNameServletTest {

    @Test
    void answersCallersHostName() throws Exception {
        MockHttpServletRequest loReq = new MockHttpServletRequest("GET", "/clientname");
        // A loopback address, so the expected answer is the local machine's name.
        loReq.setRemoteHost("127.0.0.1");
        MockHttpServletResponse loResp = new MockHttpServletResponse();
        new POServerClientNameServlet().service(loReq, loResp);
        assertEquals(InetAddress.getLocalHost().getHostName(), loResp.getContentAsString());
    }

    @Test
    void unknownHostFails() {
        MockHttpServletRequest loReq = new MockHttpServletRequest("GET", "/clientname");
        // The .invalid top-level domain is reserved and never resolves, so the name lookup must
        // fail.
        loReq.setRemoteHost("planout-nohost.invalid");
        assertThrows(ServletException.class, () -> new POServerClientNameServlet().service(loReq, new MockHttpServletResponse()));
    }
}
