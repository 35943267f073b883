/*
 * Drives the backup configuration servlet against a server properties file in a temporary
 * directory, chosen through a system property before the servlet is initialised. One test walks a
 * GET, two POSTs and a re-read of the written file, so it checks both what the page shows and what
 * reached disk.
 */
package de.eltevio.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Die Backup-Seite zeigt die Schlüssel von databasebackup und speichert sie in die Server-Properties.
 */
class PlanoutDbConfigServletTest {

    @TempDir
    static Path moDir;

    private static PlanoutDbConfigServlet moServlet;
    private static MockServletContext moContext;

    @BeforeAll
    static void setUp() throws Exception {
        // Set before the servlet is created so that its properties store writes into the temporary
        // directory.
        System.setProperty(POServerPropertiesStore.PROP_CONFIG_PATH, moDir.resolve("planout-server.properties").toString());
        Files.createDirectories(moDir.resolve("WEB-INF"));
        Files.write(moDir.resolve("WEB-INF/web.xml"), "<web-app/>".getBytes(StandardCharsets.UTF_8));
        // The mock servlet context is rooted at the temporary directory with its minimal web.xml,
        // resolved through a default resource loader.
        moContext = new MockServletContext("file:" + moDir, new DefaultResourceLoader());
        moContext.setContextPath("/planout");
        moServlet = new PlanoutDbConfigServlet();
        moServlet.init(new MockServletConfig(moContext, "dbconfig"));
    }

    @AfterAll
    static void tearDown() {
        System.clearProperty(POServerPropertiesStore.PROP_CONFIG_PATH);
    }

    private MockHttpServletRequest request(String pstrMethod) {
        // The request URI is the context path /planout followed by the servlet's own path.
        MockHttpServletRequest loReq = new MockHttpServletRequest(moContext, pstrMethod, "/planout/planout/db-config/edit");
        loReq.setContextPath("/planout");
        return loReq;
    }

    @Test
    @SuppressWarnings("unchecked")
    void savedValuesAreSeenAfterReload() throws Exception {
        MockHttpServletRequest loGet = request("GET");
        MockHttpServletResponse loResp = new MockHttpServletResponse();
        moServlet.service(loGet, loResp);
        assertEquals("/WEB-INF/jsp/db-config.jsp", loResp.getForwardedUrl());
        // The GET fills backupSection with the five keys of the databasebackup section.
        assertEquals(5, ((Map<String, String>) loGet.getAttribute("backupSection")).size());

        MockHttpServletRequest loPost = request("POST");
        loPost.addParameter("time", "3600000");
        loPost.addParameter("directory", "/var/backup/planout");
        // Both sent keys are written and the page reports a save and reload.
        moServlet.service(loPost, new MockHttpServletResponse());
        assertEquals("Konfiguration gespeichert und neu geladen.", loPost.getAttribute("message"));

        // eine fehlende Angabe lässt den Wert stehen, eine leere löscht ihn
        MockHttpServletRequest loPost2 = request("POST");
        loPost2.addParameter("directory", "");
        // The time parameter is absent here and only directory is sent, empty.
        moServlet.service(loPost2, new MockHttpServletResponse());

        // A separate store on a copy of the file, so the values below come from disk and not from
        // the servlet's memory; load must follow the copy because the store is created before the
        // copy exists.
        POServerPropertiesStore loReloaded = POServerPropertiesStore.forPath(moDir.resolve("copy.properties"));
        Files.copy(moDir.resolve("planout-server.properties"), moDir.resolve("copy.properties"));
        loReloaded.load();
        // The time value from the first POST survived the second POST, which did not send it.
        assertEquals("3600000", loReloaded.getValue("databasebackup", "time"));
        // The empty directory parameter is stored as an empty string.
        assertEquals("", loReloaded.getValue("databasebackup", "directory"));
        // The page after the second POST still shows the time value saved by the first.
        assertEquals("3600000", ((Map<String, String>) loPost2.getAttribute("backupSection")).get("time"));
    }
}
