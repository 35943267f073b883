/*
 * Serves a test form for sending mail and handles its submission. GET forwards to the JSP. POST
 * checks the parameters and the sender domain, reads an optional uploaded file, and sends through
 * the service from MailServiceFactory. Success or error, together with the entered values, goes
 * back to the same JSP as request attributes.
 */
package de.eltevio.server.office365;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Optional;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einfacher Tester für Office365-Mailversand.
 *
 * GET  – zeigt das JSP-Formular
 * POST – versendet Mail über MailService
 */
@WebServlet("/office365/mail")
@MultipartConfig
public class MailServlet extends HttpServlet {

    private static final Logger LOG = LoggerFactory.getLogger(MailServlet.class);

   private MailService mailService;

    @Override
    public void init() throws ServletException {
        super.init();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	
        // The JSP lives under WEB-INF, so it can be reached only through this forward.
        RequestDispatcher rd = req.getRequestDispatcher("/WEB-INF/jsp/mailtest.jsp");
        rd.forward(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String to = req.getParameter("to");
        String from = req.getParameter("from");
        String subject = req.getParameter("subject");
        String body = req.getParameter("body");

        LOG.info("[MailServlet] POST – from=" + from + ", to=" + to + ", subject=" + subject);

        String error = null;
        // Only absent parameters fail here; empty strings pass and reach the send.
        if (to == null || from == null || subject == null || body == null) {
            error = "Fehlende Parameter: to, from, subject oder body";
        } else if (!from.toLowerCase().endsWith("@firma.example")) {
            error = "Ungültige Absenderadresse: " + from;
        }

        byte[] fileBytes = null;
        String fileName = null;
        String contentType = null;

        if (error == null) {
            // An empty upload (size 0) counts as no attachment, so all three values stay null and
            // MailService adds no attachment.
            Optional<Part> filePart = Optional.ofNullable(req.getPart("file"));
            if (filePart.isPresent() && filePart.get().getSize() > 0) {
                Part part = filePart.get();
                // Keeps only the last path element of the submitted name, so "dir/a.pdf" becomes
                // "a.pdf".
                fileName = Paths.get(part.getSubmittedFileName()).getFileName().toString();
                contentType = part.getContentType();
                try (InputStream is = part.getInputStream()) {
                    // The whole file is read into memory and later Base64-encoded into the request
                    // body.
                    fileBytes = is.readAllBytes();
                }
                LOG.info("[MailServlet] Anhang empfangen: " + fileName + " (" + fileBytes.length + " Bytes, " + contentType + ")");
            }

            try {
            	// Hier holen wir die aktuelle (evtl. frisch geladene) Konfiguration
            	MailService svc = MailServiceFactory.getInstance();
                svc.sendMail(from, to, subject, body, fileBytes, fileName, contentType);
                LOG.info("[MailServlet] Mail erfolgreich versendet an " + to + " von " + from);
            } catch (Exception e) {
                LOG.error("[MailServlet] Fehler beim Mailversand: " + e.getMessage(), e);
                // Every send failure, including a non-202 status from MailService, reaches the
                // user as this message.
                error = "Fehler beim Mailversand: " + e.getMessage();
            }
        } else {
            LOG.warn("[MailServlet] Validierungsfehler: " + error);
        }

        if (error != null) {
            req.setAttribute("error", error);
        } else {
            req.setAttribute("message", "Mail erfolgreich versendet von: " + from + " an: " + to);
        }

        // The inputs are echoed back so the form is refilled after both success and error.
        req.setAttribute("to", to);
        req.setAttribute("from", from);
        req.setAttribute("subject", subject);
        req.setAttribute("body", body);

        RequestDispatcher rd = req.getRequestDispatcher("/WEB-INF/jsp/mailtest.jsp");
        rd.forward(req, resp);
    }
}
