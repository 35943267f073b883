/*
 * Drives the license servlet with Spring mock requests against a license manager that reads and
 * writes a temporary directory. setUp points the license directory property at that directory
 * before the manager's initService runs, puts the manager into an otherwise empty XML context, and
 * constructs a TestServerApplication so the servlet finds that context through the application
 * singleton. tearDown undoes the singleton, the context and the property, so none of them leaks
 * into later test classes.
 */
package de.eltevio.server.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.server.licensemanager.POLicenseinformations;
import de.eltevio.server.licensemanager.POLicensemanager;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Lizenzseite: GET zeigt "keine Lizenz", POST speichert die vier Namenslisten.
 */
class LicenseServletTest {

    /** Serverinstanz des Tests mit einem Kontext, der nur den Lizenzmanager enthält. */
    static class TestServerApplication extends PO2ServerApplication {
        /**
         * The context handed to the servlet in place of the real application's context.
         */
        private final ClassPathXmlApplicationContext moTestContext;

        /**
         * Passes null to the superclass and then stores itself in the inherited static
         * mJPOInterface, so the instance becomes globally visible as soon as it is constructed and
         * stays so until clear runs.
         */
        TestServerApplication(ClassPathXmlApplicationContext poContext) {
            super(null);
            moTestContext = poContext;
            mJPOInterface = this;
        }

        /**
         * Returns the test context, which holds nothing but the license manager registered in
         * setUp.
         */
        @Override
        public ClassPathXmlApplicationContext getApplicationContext() {
            return moTestContext;
        }

        /**
         * Resets the static singleton; without this a later test would still see this test's
         * context.
         */
        static void clear() {
            mJPOInterface = null;
        }
    }

    @TempDir
    Path moDir;

    private ClassPathXmlApplicationContext moContext;
    private LicenseServlet moServlet;

    @BeforeEach
    void setUp() throws Exception {
        // Must be set before the manager is created, so initService reads the empty temporary
        // directory and finds no license.
        System.setProperty(POLicenseFileLocation.PROP_LICENSE_DIR, moDir.toString());
        POLicensemanager loManager = new POLicensemanager();
        loManager.initService();
        moContext = new ClassPathXmlApplicationContext();
        // The context is refreshed empty; the manager is then added as a finished singleton under
        // the name POLicensemanager.
        moContext.refresh();
        moContext.getBeanFactory().registerSingleton("POLicensemanager", loManager);
        // The object is not kept: its constructor registers it as the application singleton.
        new TestServerApplication(moContext);
        moServlet = new LicenseServlet();
        // The servlet context root is the temporary directory, given as a file: location.
        moServlet.init(new MockServletConfig(new MockServletContext("file:" + moDir)));
    }

    @AfterEach
    void tearDown() {
        TestServerApplication.clear();
        moContext.close();
        System.clearProperty(POLicenseFileLocation.PROP_LICENSE_DIR);
    }

    @Test
    void getShowsNoLicence() throws Exception {
        MockHttpServletRequest loReq = new MockHttpServletRequest("GET", "/protected/license/edit");
        // A message left in the session, as after an upload, must be shown once on the next GET.
        loReq.getSession().setAttribute("uploadMessage", "hochgeladen");
        MockHttpServletResponse loResp = new MockHttpServletResponse();
        moServlet.service(loReq, loResp);

        assertEquals("/WEB-INF/jsp/protected/license.jsp", loResp.getForwardedUrl());
        POLicenseinformations loInfos = (POLicenseinformations) loReq.getAttribute("licenseInfos");
        assertFalse(loInfos.isLicenseLoaded());
        assertEquals("none", loInfos.getSource());
        // With no license loaded the user list attribute is the empty string, not null.
        assertEquals("", loReq.getAttribute("fullUserLicense"));
        assertEquals("hochgeladen", loReq.getAttribute("message"));
        // The session message is removed after being copied to the request, so it is shown only
        // once.
        assertNull(loReq.getSession().getAttribute("uploadMessage"));
        assertNull(loReq.getAttribute("error"));
    }

    @Test
    void postStoresTheListsAndShowsThemAgain() throws Exception {
        MockHttpServletRequest loReq = new MockHttpServletRequest("POST", "/protected/license/edit");
        loReq.addParameter("action", "saveLists");
        // Input with spaces, CRLF and a blank line; the servlet trims each line and drops empty
        // ones, so " pc1 \r\n\r\npc2\n" becomes the list pc1, pc2.
        loReq.addParameter("fullComputerLicense", " pc1 \r\n\r\npc2\n");
        loReq.addParameter("fullUserLicense", "anna");
        MockHttpServletResponse loResp = new MockHttpServletResponse();
        moServlet.service(loReq, loResp);

        assertNull(loReq.getAttribute("error"));
        assertEquals("Lizenz-Listen erfolgreich gespeichert.", loReq.getAttribute("message"));
        assertEquals("pc1\npc2", loReq.getAttribute("fullComputerLicense"));
        assertEquals("/WEB-INF/jsp/protected/license.jsp", loResp.getForwardedUrl());

        // A new manager reading the same directory proves the lists were written to disk, not just
        // kept in memory.
        POLicensemanager loAgain = new POLicensemanager();
        loAgain.initService();
        assertArrayEquals(new String[] { "pc1", "pc2" }, loAgain.getFullComputerLicense());
        assertArrayEquals(new String[] { "anna" }, loAgain.getFullUserLicense());
        // The viewer list was not sent and comes back as an empty array, not null.
        assertArrayEquals(new String[0], loAgain.getViewerUserLicense());
    }

    @Test
    void unknownActionIsShownAsError() throws Exception {
        MockHttpServletRequest loReq = new MockHttpServletRequest("POST", "/protected/license/edit");
        // Any action value other than the known ones is reported as an error naming the value.
        loReq.addParameter("action", "x");
        moServlet.service(loReq, new MockHttpServletResponse());
        assertEquals("Fehler: Unbekannte Aktion: x", loReq.getAttribute("error"));
    }
}
