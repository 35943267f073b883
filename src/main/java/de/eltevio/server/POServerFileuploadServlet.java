/*
 * Accepts a multipart POST carrying a license file and installs it. The uploaded part is written
 * to a temporary file in the license directory and read with POLicensemanager.getLInfo, which
 * rejects unreadable files. The current license is then copied to a dated backup, the new
 * properties are stored at the license location with setL, and the POLicensemanager bean from the
 * Spring context is reinitialised. All outcomes, success or error, are reported through the
 * session attributes "uploadMessage" or "uploadError" and a redirect to the license edit page.
 */
package de.eltevio.server;

import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.server.config.POLicenseFileLocation;
import de.eltevio.server.licensemanager.POLicensemanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POServerFileuploadServlet extends HttpServlet {

    private static final long serialVersionUID = -2984435583498240845L;
    private static final Logger LOG = LoggerFactory.getLogger(POServerFileuploadServlet.class);

    public void doPost(HttpServletRequest req, HttpServletResponse res) {

        // Compared with "/license" at the end; other paths install the license but send no
        // redirect.
        String path = req.getPathInfo();

        try {
            // The directory is created if needed before the temporary file is written into it.
            File licenseDir = POLicenseFileLocation.ensureLicenseDir().toFile();
            File licenseFile = POLicenseFileLocation.resolveLicenseFile().toFile();

            FileItemFactory lofileFac = new DiskFileItemFactory();
            ServletFileUpload lofileUpload = new ServletFileUpload(lofileFac);
            // The limit is for the whole request body, 10240 bytes, and a larger upload throws
            // SizeLimitExceededException from parseRequest.
            lofileUpload.setSizeMax(10240); // Max 10 KB

            List<?> loitems = lofileUpload.parseRequest(req);
            Iterator<?> iter = loitems.iterator();

            while (iter.hasNext()) {
                FileItem item = (FileItem) iter.next();

                // Plain form fields are skipped; every file part is processed, each overwriting
                // the same temporary file.
                if (!item.isFormField()) {

                    File tempDest = new File(licenseDir, "templicense");
                    item.write(tempDest);

                    // Verify license using POLicensemanager
                    try {
                        // A failure here jumps to the catch below, before any backup or write, so
                        // the current license is untouched.
                        Properties props = POLicensemanager.getLInfo(tempDest.getAbsolutePath());

                        // Backup existing license if present (prefer new location)
                        File oldLicense = licenseFile;
                        // Falls back to "Lizenz.txt" in the license directory only when the
                        // current location holds no file.
                        if (!oldLicense.exists()) {
                            File alt = new File(licenseDir, "Lizenz.txt");
                            if (alt.exists()) {
                                oldLicense = alt;
                            }
                        }
                        if (oldLicense.exists()) {
                            File backupDir = POLicenseFileLocation.resolveLicenseBackupDir().toFile();
                            backupDir.mkdirs();
                            // The name carries only the day, e.g. "license_backup_05_03_2024", so
                            // a second upload on the same day overwrites the earlier backup.
                            File backupFile = new File(backupDir,
                                "license_backup_" + new SimpleDateFormat("dd_MM_yyyy").format(new Date()));
                            try (FileChannel inChannel = new FileInputStream(oldLicense).getChannel();
                                 FileChannel outChannel = new FileOutputStream(backupFile).getChannel()) {
                                // transferTo copies in a single call here; both channels close
                                // with the try block even if it fails.
                                inChannel.transferTo(0, inChannel.size(), outChannel);
                            }
                        }

                        // Set the new license
                        try {
                            // Its own catch gives a translated "not verified" message, distinct
                            // from the generic read error of the outer catch.
                            POLicensemanager.setL(props, licenseFile.getAbsolutePath());
                        } catch (Exception ex) {
                            LOG.error("Lizenz konnte nicht verifiziert werden", ex);
                            HttpSession session = req.getSession(true);
                            session.setAttribute("uploadError", JPOMessages.getString("POServerFileuploadServlet.Lizenz_nicht_verifiziert"));
                            res.sendRedirect(req.getContextPath() + "/protected/license/edit");
                            return;
                        }

                        // Delete temp file if different from final destination
                        if (tempDest.exists() && !tempDest.equals(licenseFile)) {
                            tempDest.delete();
                        }

                        // Reinitialize license manager
                        ((POLicensemanager) ((PO2ServerApplication) POSInterface.getInstance()).getApplicationContext().getBean("POLicensemanager")).initService();

                        // The redirect returns at once, so with several file parts only the first
                        // is installed for this path.
                        if ("/license".equals(path)) {
                            HttpSession session = req.getSession(true);
                            session.setAttribute("uploadMessage", "Lizenzdatei erfolgreich hochgeladen.");
                            res.sendRedirect(req.getContextPath() + "/protected/license/edit");
                            return;
                        }
                    } catch (Exception ex) {
                        LOG.error("Lizenzdatei-Validierung fehlgeschlagen", ex);
                        HttpSession session = req.getSession(true);
                        session.setAttribute("uploadError", "Die Lizenzdatei konnte nicht gelesen werden. Bitte stellen Sie sicher, dass sie gültig ist.");
                        res.sendRedirect(req.getContextPath() + "/protected/license/edit");
                        return;
                    }
                }
            }
        } catch (FileUploadBase.SizeLimitExceededException sizeEx) {
            LOG.error("Datei zu groß", sizeEx);
            try {
                HttpSession session = req.getSession(true);
                session.setAttribute("uploadError", JPOMessages.getString("POServerFileuploadServlet.Zul_Dateigroesse_ueberschr") + " " + JPOMessages.getString("POServerFileuploadServlet.Falsche_Datei_gewaehlt"));
                res.sendRedirect(req.getContextPath() + "/protected/license/edit");
            } catch (IOException ioex) {
                LOG.error("Fehler beim Weiterleiten nach Größenfehler", ioex);
            }
        } catch (FileUploadException uploadEx) {
            LOG.error("Fehler beim Datei-Upload", uploadEx);
            try {
                HttpSession session = req.getSession(true);
                session.setAttribute("uploadError", JPOMessages.getString("POServerFileuploadServlet.Zul_Dateigroesse_ueberschr") + " " + JPOMessages.getString("POServerFileuploadServlet.Vermutlich_falsche_Datei_upload"));
                res.sendRedirect(req.getContextPath() + "/protected/license/edit");
            } catch (IOException ioex) {
                LOG.error("Fehler beim Weiterleiten nach Uploadfehler", ioex);
            }
        } catch (Throwable ex) {
            LOG.error("Allgemeiner Fehler beim Dateiupload", ex);
            try {
                HttpSession session = req.getSession(true);
                session.setAttribute("uploadError", "Ein unerwarteter Fehler ist aufgetreten: " + ex.getMessage());
                res.sendRedirect(req.getContextPath() + "/protected/license/edit");
            } catch (IOException ioex) {
                LOG.error("Fehler beim Redirect nach unerwartetem Fehler", ioex);
            }
        }
    }
}
