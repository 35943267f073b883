/*
 * Tests POFlexResLoaderServlet with mock servlet objects over a temporary web-app directory. setUp
 * writes two files under res and a web.xml under WEB-INF, roots a MockServletContext with context
 * path /planout at that directory and initialises the servlet. get builds a GET for a path below
 * the context and runs it through service. The tests check served content and headers, that
 * traversal and WEB-INF paths in several spellings give an empty 404, and that a missing file
 * gives 404.
 */
package de.eltevio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Der Ressourcen-Lader liefert Dateien der Web-Anwendung und weist ".." und WEB-INF ab.
 */
class POFlexResLoaderServletTest {

    @TempDir
    Path moWebapp;

    private MockServletContext moContext;
    private POFlexResLoaderServlet moServlet;

    @BeforeEach
    void setUp() throws Exception {
        Files.createDirectories(moWebapp.resolve("res"));
        Files.createDirectories(moWebapp.resolve("WEB-INF"));
        Files.write(moWebapp.resolve("res/logo.txt"), "hallo".getBytes(StandardCharsets.UTF_8));
        Files.write(moWebapp.resolve("res/po.translation"), "eigen=1".getBytes(StandardCharsets.UTF_8));
        Files.write(moWebapp.resolve("WEB-INF/web.xml"), "<web-app/>".getBytes(StandardCharsets.UTF_8));
        // The "file:" prefix makes DefaultResourceLoader resolve the base as a file URL, so
        // resources come from the temporary directory and not from the classpath.
        moContext = new MockServletContext("file:" + moWebapp, new DefaultResourceLoader());
        moContext.setContextPath("/planout");
        moServlet = new POFlexResLoaderServlet();
        moServlet.init(new MockServletConfig(moContext, "flexres"));
    }

    private MockHttpServletResponse get(String pstrPath) throws Exception {
        // The URI includes the context path, which is also set on the request, so the servlet sees
        // the same split as under a container.
        MockHttpServletRequest loReq = new MockHttpServletRequest(moContext, "GET", "/planout" + pstrPath);
        loReq.setContextPath("/planout");
        MockHttpServletResponse loResp = new MockHttpServletResponse();
        moServlet.service(loReq, loResp);
        return loResp;
    }

    @Test
    void servesFileFromWebapp() throws Exception {
        MockHttpServletResponse loResp = get("/res/logo.txt");
        assertEquals(200, loResp.getStatus());
        assertEquals("hallo", loResp.getContentAsString());
        assertEquals("attachment; filename=logo.txt", loResp.getHeader("Content-Disposition"));

        // Read as ISO-8859-1. The served translation starts with the file's own line and then
        // carries further keys such as srv_web_config_title, so it is more than a copy of the
        // file.
        String lstrTranslation = get("/res/po.translation").getContentAsString(StandardCharsets.ISO_8859_1);
        assertTrue(lstrTranslation.startsWith("eigen=1\n"));
        assertTrue(lstrTranslation.contains("srv_web_config_title="));
    }

    @Test
    void refusesParentPathAndWebInf() throws Exception {
        // Four spellings: a dot-dot segment, WEB-INF directly, lower case, and backslash
        // separators. Each must give 404 with an empty body.
        for (String lstrPath : new String[] { "/res/../WEB-INF/web.xml", "/WEB-INF/web.xml", "/web-inf/web.xml", "/res/..\\WEB-INF\\web.xml" }) {
            MockHttpServletResponse loResp = get(lstrPath);
            assertEquals(404, loResp.getStatus(), lstrPath);
            assertEquals(0, loResp.getContentAsByteArray().length, lstrPath);
        }
    }

    @Test
    void missingFileIsNotFound() throws Exception {
        assertEquals(404, get("/res/fehlt.txt").getStatus());
    }
}
