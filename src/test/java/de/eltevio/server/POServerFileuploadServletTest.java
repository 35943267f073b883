/*
 * Posts a hand-built multipart upload to POServerFileuploadServlet and checks that a license file
 * the license check does not accept is turned away. The session gets an error text, the response
 * redirects to the license edit page, and neither the license file nor the backup directory is
 * created. The license directory property points at a temporary directory for the test.
 */
package de.eltevio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.eltevio.server.config.POLicenseFileLocation;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Lizenz-Upload: eine Datei, die die Lizenzprüfung nicht annimmt, wird abgewiesen.
 */
class POServerFileuploadServletTest {

    @TempDir
    Path moDir;

    @AfterEach
    void tearDown() {
        // Cleared so that later tests in the same JVM do not see the temporary directory.
        System.clearProperty(POLicenseFileLocation.PROP_LICENSE_DIR);
    }

    @Test
    void unreadableLicenceFileIsRefused() throws Exception {
        System.setProperty(POLicenseFileLocation.PROP_LICENSE_DIR, moDir.toString());
        // One file part with boundary XyZ whose content is a single property line; "--XyZ--" ends
        // the multipart body.
        String lstrBody = "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"lizenz.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "Lizenz.PO2=99\r\n"
                + "--XyZ--\r\n";
        MockHttpServletRequest loReq = new MockHttpServletRequest("POST", "/protected/fileupload/license");
        loReq.setPathInfo("/license");
        loReq.setContentType("multipart/form-data; boundary=XyZ");
        // ISO-8859-1 maps each character to exactly one byte, matching the plain ASCII body.
        loReq.setContent(lstrBody.getBytes(StandardCharsets.ISO_8859_1));
        MockHttpServletResponse loResp = new MockHttpServletResponse();

        new POServerFileuploadServlet().doPost(loReq, loResp);

        assertEquals("Die Lizenzdatei konnte nicht gelesen werden. Bitte stellen Sie sicher, dass sie gültig ist.",
                loReq.getSession().getAttribute("uploadError"));
        assertEquals("/protected/license/edit", loResp.getRedirectedUrl());
        // Both paths derive from the property set above, so these checks look inside moDir.
        assertFalse(Files.exists(POLicenseFileLocation.resolveLicenseFile()));
        assertFalse(Files.exists(POLicenseFileLocation.resolveLicenseBackupDir()));
    }
}
