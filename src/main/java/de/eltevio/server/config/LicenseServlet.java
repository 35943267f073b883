/*
 * Admin page for the license manager's four line-based license lists. GET moves a one-time session
 * message into the request, reads the license DTOs and lists from the IPOLicenseManager bean,
 * joins each list into a newline-separated string and forwards to the JSP. POST with action
 * saveLists splits the four submitted text fields back into trimmed, non-empty lines and hands
 * them to the manager's setters. It then runs doGet on the same request, so the page shows the
 * stored state. Failures in either path are logged and shown through the "error" attribute instead
 * of being thrown.
 */
package de.eltevio.server.config;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.server.licensemanager.IPOLicenseManager;
import de.eltevio.server.licensemanager.POLicenseinformations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

/**
 * Servlet fuer <strong>GET</strong> und <strong>POST</strong> auf {@code /protected/license/edit}.
 * <p>
 * <strong>GET</strong>: Liest Lizenz-Informationen (DTOs) ueber
 * {@code ((PO2ServerApplication) POSInterface.getInstance()).getApplicationContext().getBean(...)} und leitet an {@code /WEB-INF/jsp/protected/license.jsp}
 * weiter. Zeilenweise gespeicherte Templates (Voll/Viewer) werden als mehrzeilige Strings ({@code Collectors.joining("\n")}) an JSP und
 * {@code <textarea>} durchgereicht, damit jede Eingabezeile im Quelltext sichtbar bleibt.
 * <p>
 * <strong>POST</strong>: nur das Speichern der vier zeilenweisen Listen ({@code action=saveLists}) via Formular.
 */
@WebServlet("/protected/license/edit")
@MultipartConfig(
        fileSizeThreshold = 1024 * 1024,            // 1 MB
        maxFileSize = 5 * 1024 * 1024,              // 5 MB
        maxRequestSize = 6 * 1024 * 1024)
public class LicenseServlet extends BaseConfigServlet {

    private static final String JSP_PATH = "/WEB-INF/jsp/protected/license.jsp";
    private static final String UPLOAD_PART = "file";

    /**
     * Fetched while the servlet object is constructed, before init, so the PO2ServerApplication
     * instance and its Spring context must already exist when the container creates the servlet.
     */
    private IPOLicenseManager licenseManager = ((PO2ServerApplication) POSInterface.getInstance())
            .getApplicationContext()
            .getBean(IPOLicenseManager.class);

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Session-Flash: Eine Upload-Meldung in den aktuellen Request uebernehmen und danach
        // aus der Session entfernen, damit sie nur einmal angezeigt wird.
        HttpSession session = req.getSession(false);
        // getSession(false) avoids creating a session just to look for a message.
        if (session != null) {
            String msg = (String) session.getAttribute("uploadMessage");
            if (msg != null) {
                req.setAttribute("message", msg);
                session.removeAttribute("uploadMessage");
            }
        }

        log("LicenseServlet: GET - license info anfordern");
        // Everything in this block is best effort. An exception stops it midway, attributes set so
        // far stay on the request, and the JSP is still forwarded, now with an error text.
        try {
            // --- DTOs über den bean POLicenseManager holen ---
            POLicenseinformations infos = this.licenseManager.getLicensInformations();
            POLicenseData data = this.licenseManager.getLicenseData();
            req.setAttribute("licenseInfos", infos);
            req.setAttribute("licenseData", data);

            // --- Original-Listeninhalte laden ---
            String[] rawFullComputer = this.licenseManager.getFullComputerLicense();
            String[] rawFullUser = this.licenseManager.getFullUserLicense();
            String[] rawViewerComputer = this.licenseManager.getViewerComputerLicense();
            String[] rawViewerUser = this.licenseManager.getViewerUserLicense();

            // --- Jede Zeile in einen einzigen String (mit \n getrennt) verwandeln ---
            String fullComputerLicense = Arrays.stream(rawFullComputer)
                    .map(s -> s == null ? "" : s)
                    .collect(Collectors.joining("\n"));

            // Null entries become empty lines, so line positions are kept; for example, {"A",
            // null, "B"} becomes "A\n\nB". Saving that text later drops the empty line again in
            // splitLines.
            String fullUserLicense = Arrays.stream(rawFullUser)
                    .map(s -> s == null ? "" : s)
                    .collect(Collectors.joining("\n"));

            String viewerComputerLicense = Arrays.stream(rawViewerComputer)
                    .map(s -> s == null ? "" : s)
                    .collect(Collectors.joining("\n"));

            String viewerUserLicense = Arrays.stream(rawViewerUser)
                    .map(s -> s == null ? "" : s)
                    .collect(Collectors.joining("\n"));

            // --- die komplett-mehrzeiligen Strings in den Request legen ---
            req.setAttribute("fullComputerLicense", fullComputerLicense);
            req.setAttribute("fullUserLicense", fullUserLicense);
            req.setAttribute("viewerComputerLicense", viewerComputerLicense);
            req.setAttribute("viewerUserLicense", viewerUserLicense);

        } catch (Exception e) {
            log("LicenseServlet: Fehler beim Laden der Lizenz-Infos", e);
            req.setAttribute("error", "Fehler beim Laden der Lizenz-Infos: " + e.getMessage());
        }

        // --- JSP anzeigen ---
        req.getRequestDispatcher(JSP_PATH).forward(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // A missing action is mapped to the empty string because a switch on a null String throws
        // NullPointerException; it then falls to the unknown-action branch.
        String action = req.getParameter("action");
        try {
            switch (action != null ? action : "") {
                case "saveLists":
                    handleSaveLists(req);
                    // Set only when handleSaveLists returned normally. doGet replaces it if a
                    // session upload message is pending, since both use the "message" attribute.
                    req.setAttribute("message", "Lizenz-Listen erfolgreich gespeichert.");
                    break;
                default:
                    // Thrown inside the try, so it ends up as an "error" attribute like every
                    // other failure.
                    throw new ServletException("Unbekannte Aktion: " + action);
            }
        } catch (Exception e) {
            log("LicenseServlet: Fehler in Aktion " + action, e);
            req.setAttribute("error", "Fehler: " + e.getMessage());
        }
        // neu laden (siehe doGet oben), damit aktualisierte Daten angezeigt werden
        doGet(req, resp);
    }

    // --- Upload-Handling und Zeilenlisten-Speichern ------------------------------------------------------------

    /** Derzeit nicht ueber die UI erreichbar. */
    @SuppressWarnings("unused")
    private void handleUpload(HttpServletRequest req) throws Exception {
        Part filePart = req.getPart(UPLOAD_PART);
        if (filePart == null || filePart.getSize() == 0) {
            throw new ServletException("Keine Datei ausgewählt");
        }

        // --- Original-Dateiname holen und Extension prüfen ---
        String fileName = Paths.get(filePart.getSubmittedFileName())
                .getFileName()
                .toString();
        if (!fileName.toLowerCase().endsWith(".txt")) {
            throw new ServletException("Nur .txt-Dateien erlaubt");
        }

        // --- Ziel-Pfad bestimmen und Dir ggf. anlegen ---
        Path targetPath = POLicenseFileLocation.resolveLicenseFile();
        POLicenseFileLocation.ensureLicenseDir();

        // --- Datei speichern ---
        try (InputStream is = filePart.getInputStream();
                OutputStream os = Files.newOutputStream(targetPath)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            // neue Lizenzdatei mit PlanOut laden
            JPOInterface.getInstance().getL(fileName);
        }
        log("LicenseServlet: Datei gespeichert nach " + targetPath);
    }

    /**
     * Each parameter missing from the form gives an empty list, so the matching setter receives an
     * empty array and is never skipped. The setters run in a fixed order, and an exception from
     * one leaves the earlier ones applied.
     */
    private void handleSaveLists(HttpServletRequest req) throws Exception {

        // --- Original-Strings abholen ---
        String fullCompStr = req.getParameter("fullComputerLicense");
        String fullUserStr = req.getParameter("fullUserLicense");
        String viewCompStr = req.getParameter("viewerComputerLicense");
        String viewUserStr = req.getParameter("viewerUserLicense");

        // --- In einzelne Zeilen splitten und leere Zeilen entfernen ---
        List<String> fullCompLines = splitLines(fullCompStr);
        List<String> fullUserLines = splitLines(fullUserStr);
        List<String> viewCompLines = splitLines(viewCompStr);
        List<String> viewUserLines = splitLines(viewUserStr);

        // --- Listen zurück in Arrays umwandeln ---
        String[] listCF = fullCompLines.toArray(new String[0]);
        String[] listUF = fullUserLines.toArray(new String[0]);
        String[] listCV = viewCompLines.toArray(new String[0]);
        String[] listUV = viewUserLines.toArray(new String[0]);

        // --- Setter direkt aufrufen und Properties speichern ---
        this.licenseManager.setFullComputerLicense(listCF);
        this.licenseManager.setFullUserLicense(listUF);
        this.licenseManager.setViewerComputerLicense(listCV);
        this.licenseManager.setViewerUserLicense(listUV);
        // Runs after all four lists are set and passes the manager's current license informations
        // back into the manager's own setter.
        this.licenseManager.setLicensInformations(this.licenseManager.getLicensInformations());
    }

    /**
     * Splittet den mehrzeiligen String in eine List<String> auf.
     * Zuerst werden alle Zeilenumbrüche (\r?\n) als Trenner benutzt, dann wird jede Zeile
     * getrimmt und alle leeren Zeilen werden entfernt.
     */
    private List<String> splitLines(final String raw) {
        // A missing parameter yields an immutable empty list instead of null.
        if (raw == null) return Collections.emptyList();
        // Splitting on \r?\n accepts both CRLF and LF line ends from the textarea. For example, "
        // a \r\n\r\nb\n" splits into " a ", "" and "b", because String.split drops the trailing
        // empty piece; trimming and filtering then leave "a" and "b".
        return Arrays.stream(raw.split("\\r?\\n"))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
    }
}
