/*
 * Runs MailServlet on Spring mock servlet objects against a local GraphStandIn server, which
 * serves as both the login and the Graph API address. start() resets the ServerConfigManager
 * singleton, moves the server properties file into a temp directory, writes the office365
 * settings, reloads MailServiceFactory and initializes the servlet. stop() stops the server and
 * resets the singleton again, so later tests build a fresh one. Each test posts the form through
 * post() and compares the server's list of sent mails before and after, so the two tests do not
 * depend on each other's order.
 */
package de.eltevio.server.office365;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.eltevio.server.config.POServerPropertiesStore;
import de.eltevio.server.config.ServerConfigManager;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPart;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import standin.graph.GraphStandIn;

/**
 * Das Formular /office365/mail sendet über den Graph-Stand-in (Adressen aus office365.graph-url und
 * office365.login-url) eine HTML-Mail mit Anhang und weist Absender außerhalb der Domäne ab.
 */
class MailServletTest {

    @TempDir
    static Path moDir;

    private static GraphStandIn moGraph;
    private static MockServletContext moContext;
    private static MailServlet moServlet;

    /** ServerConfigManager ist ein Singleton seines ersten ServletContext: für diesen Test neu. */
    private static void resetServerConfigManager() throws Exception {
        // Nulls the static 'instance' field by reflection; for a static field, Field.set ignores
        // the target, hence the null.
        Field loField = ServerConfigManager.class.getDeclaredField("instance");
        loField.setAccessible(true);
        loField.set(null, null);
    }

    @BeforeAll
    static void start() throws Exception {
        // getUrl() of this server is used for both login-url and graph-url below.
        moGraph = new GraphStandIn(0).start();
        // The properties path is set before the config manager is created.
        System.setProperty(POServerPropertiesStore.PROP_CONFIG_PATH, moDir.resolve("planout-server.properties").toString());
        Files.createDirectories(moDir.resolve("WEB-INF"));
        Files.write(moDir.resolve("WEB-INF/web.xml"), "<web-app/>".getBytes(StandardCharsets.UTF_8));
        // The 'file:' prefix makes the DefaultResourceLoader resolve resource paths, such as the
        // web.xml written above, inside moDir.
        moContext = new MockServletContext("file:" + moDir, new DefaultResourceLoader());
        moContext.setContextPath("/planout");
        // Resetting before getInstance ensures the singleton is built for this context and not one
        // left by an earlier test.
        resetServerConfigManager();
        ServerConfigManager loCfg = ServerConfigManager.getInstance(moContext);
        loCfg.setValue("office365", "from", "planout@firma.example");
        loCfg.setValue("office365", "client-id", "app-1");
        loCfg.setValue("office365", "client-secret", "geheim");
        loCfg.setValue("office365", "tenant-id", "tenant-1");
        loCfg.setValue("office365", "login-url", moGraph.getUrl());
        // The Graph base is the login address plus /v1.0.
        loCfg.setValue("office365", "graph-url", moGraph.getUrl() + "/v1.0");
        // The factory is reloaded only after every setting is written.
        MailServiceFactory.reload(moContext);
        moServlet = new MailServlet();
        moServlet.init(new MockServletConfig(moContext, "office365mail"));
    }

    @AfterAll
    static void stop() throws Exception {
        moGraph.stop();
        resetServerConfigManager();
        System.clearProperty(POServerPropertiesStore.PROP_CONFIG_PATH);
    }

    private static MockHttpServletRequest post(String pstrFrom, MockPart poFile) throws Exception {
        // The path includes the context path set on the request.
        MockHttpServletRequest loReq = new MockHttpServletRequest(moContext, "POST", "/planout/office365/mail");
        loReq.setContextPath("/planout");
        loReq.setContentType("multipart/form-data");
        loReq.addParameter("from", pstrFrom);
        loReq.addParameter("to", "kunde@example.org");
        loReq.addParameter("subject", "Projektplan");
        loReq.addParameter("body", "<h1>Plan</h1><p>im Anhang</p>");
        // With null, the request carries no file part.
        if (poFile != null) {
            loReq.addPart(poFile);
        }
        MockHttpServletResponse loResp = new MockHttpServletResponse();
        moServlet.service(loReq, loResp);
        // Every post, whether it succeeds or fails, must forward to mailtest.jsp. The outcome is
        // left in the 'message' or 'error' request attribute, which is why the request is
        // returned.
        assertEquals("/WEB-INF/jsp/mailtest.jsp", loResp.getForwardedUrl());
        return loReq;
    }

    @Test
    void formSendsHtmlMailWithAttachment() throws Exception {
        MockPart loFile = new MockPart("file", "plan.txt", "Vorgang A: 1.-5.".getBytes(StandardCharsets.UTF_8));
        loFile.getHeaders().setContentType(MediaType.TEXT_PLAIN);
        // Counting before and after keeps the check independent of mails sent by other tests to
        // the same server.
        int liBefore = moGraph.getSent().size();
        MockHttpServletRequest loReq = post("planout@firma.example", loFile);
        assertNull(loReq.getAttribute("error"));
        assertEquals("Mail erfolgreich versendet von: planout@firma.example an: kunde@example.org", loReq.getAttribute("message"));

        assertEquals(liBefore + 1, moGraph.getSent().size());
        // The new mail sits at index liBefore, the first one after the earlier ones.
        GraphStandIn.SentMail loSent = moGraph.getSent().get(liBefore);
        assertEquals("planout@firma.example", loSent.user);
        JsonNode loMessage = loSent.body.path("message");
        assertEquals("Projektplan", loMessage.path("subject").asText());
        assertEquals("HTML", loMessage.path("body").path("contentType").asText());
        assertEquals("<h1>Plan</h1><p>im Anhang</p>", loMessage.path("body").path("content").asText());
        assertEquals("kunde@example.org", loMessage.path("toRecipients").path(0).path("emailAddress").path("address").asText());
        JsonNode loAttachment = loMessage.path("attachments").path(0);
        assertEquals("plan.txt", loAttachment.path("name").asText());
        assertEquals("text/plain", loAttachment.path("contentType").asText());
        // Graph carries contentBytes as Base64, so decoding must give back the bytes of the
        // uploaded part.
        assertEquals("Vorgang A: 1.-5.", new String(Base64.getDecoder().decode(loAttachment.path("contentBytes").asText()), StandardCharsets.UTF_8));
    }

    @Test
    void senderOutsideDomainIsRefused() throws Exception {
        int liBefore = moGraph.getSent().size();
        MockHttpServletRequest loReq = post("jemand@example.org", null);
        assertEquals("Ungültige Absenderadresse: jemand@example.org", loReq.getAttribute("error"));
        assertNull(loReq.getAttribute("message"));
        // An unchanged count shows the refused request sent nothing to the server.
        assertEquals(liBefore, moGraph.getSent().size());
    }
}
