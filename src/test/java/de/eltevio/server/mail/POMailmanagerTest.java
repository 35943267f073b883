/*
 * Tests the mail manager's notification sending against a GreenMail SMTP server in the same
 * process. A POLicensedServer supplies a licence with NOTIFIER. The ini settings give host,
 * sender, admin address and interval, and keep sending switched off, so runs start only when
 * sendNow switches it on through setSMTPConfiguration. Messages go in through publishMessage. The
 * waits watch both the DAO's active notifications and the number of mails GreenMail holds.
 * GreenMail is emptied before each test, but the manager, its settings and the mail.smtp.port
 * property are shared, so tests that change the port or the host set them back.
 */
package de.eltevio.server.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.POTestServer;
import de.eltevio.server.config.PlanoutServerConfigServlet;
import de.eltevio.server.config.POServerSettingStore;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Benachrichtigungen per SMTP an GreenMail (Host aus smtp_host, Port aus mail.smtp.port): abgelegte
 * Nachricht zugestellt, fehlgeschlagener Versand gemeldet und nicht zugestellt, Testmail der
 * Seite der Server-Einstellungen. Die Lizenz für NOTIFIER setzt der Test.
 */
class POMailmanagerTest {

    @TempDir
    static Path moDir;

    private static GreenMail moSmtp;
    private static POTestServer moServer;
    private static POEntityTestDatabase moDb;
    private static IPOMailManager moMail;
    private static IPOMailmanagerDAO moDao;

    /** Der Testserver mit dem Basis-Lizenzmanager, dem der Test NOTIFIER freischaltet. */
    static class POLicensedServer extends POTestServer {
        /**
         * A licence manager of its own, returned in place of the server's through the
         * getLicenseManager override.
         */
        private final JPOLicenseManager moLicense = new JPOLicenseManager();

        POLicensedServer() {
            Properties loLicense = new Properties();
            // The only licence key is NOTIFIER, with value "1".
            loLicense.setProperty(OCApplicationOptions.NOTIFIER.getInternalName(), "1");
            moLicense.readLicenseFromLicenseData(new POLicenseData(loLicense));
        }

        @Override
        public JPOLicenseManager getLicenseManager() {
            return moLicense;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // dynamicPort lets GreenMail take a free port, which is read back on the next line.
        moSmtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        moSmtp.start();
        // Set before the server and the mail context are created, so the mail manager sends to
        // GreenMail's port.
        System.setProperty("mail.smtp.port", String.valueOf(moSmtp.getSmtp().getPort()));
        moServer = new POLicensedServer();
        moServer.install();
        moServer.postInitialize();
        // Written after postInitialize and before the XML context is loaded.
        moServer.writeIniMap("smtp_host", "localhost");
        moServer.writeIniMap("smtp_from_mail", "planout@example.org");
        moServer.writeIniMap("smtp_admin_mail", "admin@example.org");
        moServer.writeIniMap("smtp_minutes", "1"); // ein Versandlauf je Minute
        moServer.writeIniMap("smtp_active", "false"); // Versandläufe startet der Test (sendNow)
        moDb = new POEntityTestDatabase(moDir);
        ClassPathXmlApplicationContext loContext = new ClassPathXmlApplicationContext("de/eltevio/server/mail/mail-test-context.xml");
        // Registered with the server, so server-side lookups reach the same mail manager and DAO.
        moServer.setTestContext(loContext);
        moMail = loContext.getBean(IPOMailManager.class);
        moDao = loContext.getBean(IPOMailmanagerDAO.class);
    }

    @AfterAll
    static void stop() {
        moServer.getApplicationContext().close(); // hält den Versand an
        moDb.close();
        moServer.uninstall();
        moSmtp.stop();
        System.clearProperty("mail.smtp.port");
    }

    @BeforeEach
    void clean() throws Exception {
        // Resets GreenMail's count to zero, because waitForMails compares totals and not new
        // mails.
        moSmtp.purgeEmailFromAllMailboxes();
    }

    /** Aktiviert den Versand wie ein Speichern der Einstellungen: der erste Lauf startet sofort. */
    private static void sendNow() {
        POSMTPConfiguration loConfig = moMail.getSMTPConfiguration();
        loConfig.setNotificationActive(true);
        // Each call saves the configuration with sending active again, and per the comment above
        // that starts a run at once. The tests rely on this to send without waiting for the
        // one-minute interval.
        moMail.setSMTPConfiguration(loConfig);
    }

    /** Wartet, bis der Versandlauf alle abgelegten Nachrichten verarbeitet hat. */
    private static void waitUntilProcessed() throws InterruptedException {
        // Waits at most 100 × 100 ms = 10 s for the active notifications to empty.
        for (int i = 0; i < 100 && !moDao.getAllActiveNotifications().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(moDao.getAllActiveNotifications().isEmpty());
    }

    /** Wartet, bis GreenMail plCount Mails (je Empfänger eine) hält. */
    private static MimeMessage[] waitForMails(int piCount) throws InterruptedException {
        for (int i = 0; i < 100 && moSmtp.getReceivedMessages().length < piCount; i++) {
            Thread.sleep(100);
        }
        // An exact match, so a mail beyond the expected count fails the test.
        assertEquals(piCount, moSmtp.getReceivedMessages().length);
        return moSmtp.getReceivedMessages();
    }

    private static String to(MimeMessage poMail) throws Exception {
        // Joins all TO recipients with ", ", so a mail with several recipients compares as one
        // string.
        return InternetAddress.toString(poMail.getRecipients(Message.RecipientType.TO));
    }

    @Test
    void publishedNotificationIsDeliveredBySmtp() throws Exception {
        // Both recipients are given in one string, separated by ';'. GreenMail keeps a copy per
        // recipient, so one message with both addresses in TO counts as two mails.
        moMail.publishMessage("Termin verschoben", "<p>Vorgang <b>A</b> beginnt später.</p>", "anna@example.org;bert@example.org");
        sendNow();
        MimeMessage[] loMails = waitForMails(2); // je Empfänger eine Kopie
        // Checked after the mails arrive, so the notification must also have left the active list.
        waitUntilProcessed();
        for (MimeMessage loMail : loMails) {
            assertEquals("Termin verschoben", loMail.getSubject());
            assertEquals("planout@example.org", InternetAddress.toString(loMail.getFrom()));
            assertEquals("anna@example.org, bert@example.org", to(loMail));
            assertTrue(loMail.getContentType().startsWith("text/html"));
            assertEquals("<p>Vorgang <b>A</b> beginnt später.</p>", loMail.getContent());
        }

        // smtp_minutes = 1: der nächste Lauf kommt erst nach einer Minute
        moMail.publishMessage("Nächster Lauf", "Text", "carl@example.org");
        Thread.sleep(2500);
        // After 2.5 s the new message is still active, because no scheduled run has come yet.
        assertEquals(1, moDao.getAllActiveNotifications().size());
        sendNow();
        // The forced run delivers it as the third mail since the purge, index 2.
        assertEquals("carl@example.org", to(waitForMails(3)[2]));
    }

    @Test
    void failedSendIsReportedAndNotDelivered() throws Exception {
        // unlesbarer Empfänger: der Administrator erhält die Meldung, sonst niemand etwas
        moMail.publishMessage("Unzustellbar", "Text", "kein empfänger");
        sendNow();
        // The only mail is the report to the admin address. Its body contains the recipient that
        // could not be parsed.
        MimeMessage loReport = waitForMails(1)[0];
        waitUntilProcessed();
        assertEquals(JPOMessages.getString("POMailmanager.Fehler_Versand_notification"), loReport.getSubject());
        assertEquals("admin@example.org", to(loReport));
        assertTrue(((String) loReport.getContent()).contains("kein empfänger"));

        // SMTP-Server nicht erreichbar: der Versand scheitert, die Nachricht wird verarbeitet und
        // auch später nicht zugestellt
        String lstrPort = System.getProperty("mail.smtp.port");
        // ServerSocket(0) takes a free port and closes it at the end of the block, so nothing
        // listens on the port that is set.
        try (ServerSocket loFree = new ServerSocket(0)) {
            System.setProperty("mail.smtp.port", String.valueOf(loFree.getLocalPort()));
        }
        try {
            moMail.publishMessage("Verloren", "Text", "carl@example.org");
            sendNow();
            waitUntilProcessed();
        } finally {
            System.setProperty("mail.smtp.port", lstrPort);
        }
        sendNow(); // ein weiterer Versandlauf
        Thread.sleep(1000);
        // Still only the earlier report: the lost message was not sent again in the extra run.
        assertEquals(1, moSmtp.getReceivedMessages().length);
    }

    @Test
    void runFailingWithoutSmtpHostKeepsTheTimer() throws Exception {
        // The host is cleared for one run. The later delivery with the host set back shows that
        // the failing run did not stop further runs.
        moMail.getSMTPConfiguration().setSMTPHost(null);
        moMail.publishMessage("Ohne Host", "Text", "dora@example.org");
        sendNow();
        waitUntilProcessed();
        moMail.getSMTPConfiguration().setSMTPHost("localhost");
        moMail.publishMessage("Mit Host", "Text", "dora@example.org");
        sendNow();
        assertEquals("Mit Host", waitForMails(1)[0].getSubject());
    }

    @Test
    void serverConfigPageSendsTestMail() throws Exception {
        // The smtp settings are cleared, so the stored host checked later can only come from the
        // values the page submits.
        POServerSettingStore loStore = POServerSettingStore.fromJndiOrNull();
        for (String lstrKey : new String[] { "smtp_active", "smtp_host", "smtp_minutes", "smtp_from_mail", "smtp_admin_mail", "need_auth",
                "smtp_user", "smtp_pass" }) {
            loStore.upsert("smtp", lstrKey, "");
        }
        // The servlet context is based on the webapp directory, with the same context path as the
        // requests.
        MockServletContext loContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        loContext.setContextPath("/planout");
        PlanoutServerConfigServlet loServlet = new PlanoutServerConfigServlet();
        loServlet.init(new MockServletConfig(loContext, "serverconfig"));

        MockHttpServletRequest loSent = post(loServlet, loContext, "admin@example.org");
        assertNull(loSent.getAttribute("error"));
        // The outcome is read from request attributes: on success "message" holds the text and
        // "error" stays unset.
        assertEquals(JPOMessages.getString("srv_smtp_conn_text2"), loSent.getAttribute("message"));
        MimeMessage loMail = waitForMails(1)[0];
        assertEquals(JPOMessages.getString("POMailmanager.PO_Testnachricht"), loMail.getSubject());
        assertEquals("admin@example.org", to(loMail));
        assertEquals("planout@example.org", InternetAddress.toString(loMail.getFrom()));
        // The test-mail action also stores the submitted host.
        assertEquals("localhost", loStore.getValue("smtp", "smtp_host"));

        // unlesbare Adresse: Fehler auf der Seite, keine Mail
        MockHttpServletRequest loBad = post(loServlet, loContext, "kein empfänger");
        assertEquals("Fehler: " + JPOMessages.getString("POMailmanager.Addr_Admin_nicht_geparst"), loBad.getAttribute("error"));
        Thread.sleep(500);
        // After a short wait, GreenMail still holds only the mail from the first post.
        assertEquals(1, moSmtp.getReceivedMessages().length);
    }

    private static MockHttpServletRequest post(PlanoutServerConfigServlet poServlet, MockServletContext poContext, String pstrTo) throws Exception {
        // Sends the action testSmtp with the target address, plus the smtp settings as parameters
        // named "smtp." followed by the key.
        MockHttpServletRequest loReq = new MockHttpServletRequest(poContext, "POST", "/planout/protected/server-config/edit");
        loReq.setContextPath("/planout");
        loReq.addParameter("action", "testSmtp");
        loReq.addParameter("testSmtpTo", pstrTo);
        loReq.addParameter("smtp.smtp_host", "localhost");
        loReq.addParameter("smtp.smtp_minutes", "1");
        loReq.addParameter("smtp.smtp_from_mail", "planout@example.org");
        loReq.addParameter("smtp.smtp_admin_mail", "admin@example.org");
        loReq.addParameter("smtp.smtp_active", "true");
        poServlet.service(loReq, new MockHttpServletResponse());
        return loReq;
    }
}
