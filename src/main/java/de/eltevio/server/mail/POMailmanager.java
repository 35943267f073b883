/*
 * Queues notification mails through a DAO and sends them on a background timer over SMTP, using
 * settings loaded from the ini map at startup. publishMessage only stores a message;
 * MailSenderTask later reads all active notifications, parses their semicolon-separated address
 * fields, sends each message and marks it delivered. Messages with bad addresses, or whose sending
 * fails, are reported to the admin address instead. The shared moSMTPConfig is replaced by
 * setSMTPConfiguration and testConfiguration, and every later send, authentication and timer
 * restart reads the current object.
 */
package de.eltevio.server.mail;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.userexit.ServerConfigNotifierService;
import de.eltevio.server.licensemanager.IPOLicenseManager;
import de.eltevio.server.notifier.IPONotifierService;

import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class POMailmanager implements IPOMailManager {

	private static final Logger LOG = LoggerFactory.getLogger(POMailmanager.class);

	/**
	 * Current SMTP settings, read by every send and by Authi; stays null if initService fails
	 * before creating it.
	 */
	private POSMTPConfiguration moSMTPConfig;

	@Autowired
	private IPOMailmanagerDAO moMailMangerDAO;

	@Autowired
	private IPOLicenseManager moLicenseManager;

	@Autowired
	private IPONotifierService moNotiService;

	/**
	 * Daemon timer, so its thread does not keep the JVM alive; one thread runs all scheduled
	 * MailSenderTask runs.
	 */
	private Timer moTimer = new Timer("PLANOUT-MailManager", true);

	/**
	 * Replaced by a fresh instance on each timer restart, because a cancelled TimerTask cannot be
	 * scheduled again.
	 */
	private TimerTask moTimerTask = new MailSenderTask();

	@PostConstruct
	private void initService() {
		try {
			LOG.debug(JPOMessages.getString("POMailmanager.Mailmanager_wird_init"));//$NON-NLS-1$
			this.moSMTPConfig = new POSMTPConfiguration();
			this.moSMTPConfig.setUsername(JPOInterface.getInstance().readIniMap("smtp_user"));//$NON-NLS-1$
			this.moSMTPConfig.setPassword(JPOInterface.getInstance().readIniMap("smtp_pass"));//$NON-NLS-1$
			this.moSMTPConfig.setSMTPHost(JPOInterface.getInstance().readIniMap("smtp_host"));//$NON-NLS-1$
			this.moSMTPConfig.setAdminMail(JPOInterface.getInstance().readIniMap("smtp_admin_mail"));//$NON-NLS-1$
			this.moSMTPConfig.setFromMail(JPOInterface.getInstance().readIniMap("smtp_from_mail"));//$NON-NLS-1$
			try {
				// Integer.valueOf throws on a missing or non-numeric value, so only this setting
				// is skipped and logged, and the rest of the setup continues.
				this.moSMTPConfig.setMinutes(Integer.valueOf(JPOInterface.getInstance().readIniMap("smtp_minutes")));//$NON-NLS-1$
			}
			catch (Exception e) {
				LOG
						.error(JPOMessages.getString("POMailmanager.Fehler_Parsen_flag1") + JPOInterface.getInstance().readIniMap("smtp_minutes"));//$NON-NLS-1$
			}

			try {
				// Boolean.valueOf never throws; any text other than "true" in any letter case,
				// such as "yes", yields false.
				this.moSMTPConfig.setAuthenticationNeeded(Boolean.valueOf(JPOInterface.getInstance().readIniMap("need_auth")));//$NON-NLS-1$
			}
			catch (Exception e) {
				LOG.error(JPOMessages.getString("POMailmanager.Fehler_Parsen_flag2") + JPOInterface.getInstance().readIniMap("need_auth"));//$NON-NLS-1$
			}

			try {
				this.moSMTPConfig.setNotificationActive(Boolean.valueOf(JPOInterface.getInstance().readIniMap("smtp_active")));//$NON-NLS-1$
			}
			catch (Exception e) {
				LOG.error(JPOMessages.getString("POMailmanager.Fehler_Parsen_flag3") + JPOInterface.getInstance().readIniMap("smtp_active"));//$NON-NLS-1$
			}
			// Must run after the settings are filled in, because startTimer reads the active flag
			// and the interval from moSMTPConfig.
			startTimer();
			LOG.debug(JPOMessages.getString("POMailmanager.Mailmanager_wurde_init"));//$NON-NLS-1$

		}
		catch (Exception e) {
			LOG.error("Unexpected error", e);//$NON-NLS-1$
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.eltevio.server.mail.IPOMailManager#publishMessage(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void publishMessage(String pstrSubject, String pstrText, String pstrRec) {
		// Does nothing before initialisation; without a sender address the message is dropped
		// silently rather than stored.
		if (null != this.moSMTPConfig) {
			if (this.moSMTPConfig.getFromMail() != null && this.moSMTPConfig.getFromMail().length() > 0) {
				PONotificationMessage loMes = new PONotificationMessage();
				loMes.setTo(pstrRec);
				loMes.setText(pstrText);
				loMes.setSubject(pstrSubject);
				loMes.setFrom(this.moSMTPConfig.getFromMail());// muss gefuellt sein, oder keine Nachricht schreiben
				// Only stores the message; the timer task sends it on its next run.
				this.moMailMangerDAO.writeNotificationMessage(loMes);
			}
		}
	}

	private void startTimer() {
		// Without a NOTIFIER license nothing is cancelled or scheduled, so a task that is already
		// running keeps running.
		if (JPOInterface.getInstance().getLicenseManager().isLicensed(OCApplicationOptions.NOTIFIER)) {
			// Task canceln, wenn vorhanden
			if (null != this.moTimerTask) {
				this.moTimerTask.cancel();
			}

			this.moTimerTask = new MailSenderTask();
			// When notification is inactive the old task stays cancelled and no new one is
			// scheduled, which stops sending.
			if (this.moSMTPConfig.getNotificationActive()) {

				int mlMin = this.moSMTPConfig.getMinutes();
				// A zero or negative interval is raised to 1 so that Timer.schedule, which rejects
				// a non-positive period, still accepts it.
				if (mlMin <= 0) {
					mlMin = 1;
				}
				// The first run is immediate; smtp_minutes is in minutes, so a value of 5
				// repeats every 300000 ms.
				this.moTimer.schedule(this.moTimerTask, 0, 60L * mlMin * 1000);
			}
		}
	}

	@Override
	public POSMTPConfiguration getSMTPConfiguration() {
		return this.moSMTPConfig;
	}

	@Override
	public void setSMTPConfiguration(POSMTPConfiguration poConfig) {
		LOG.debug(JPOMessages.getString("POMailmanager.SMTP_Einst_geaendert"));//$NON-NLS-1$
		try {

			// All values are written to the ini map and flushed before the new object is used, so
			// a failed write leaves the old configuration in place.
			JPOInterface.getInstance().writeIniMap("smtp_host", poConfig.getSMTPHost());//$NON-NLS-1$
			JPOInterface.getInstance().writeIniMap("need_auth", String.valueOf(poConfig.getAuthenticationNeeded()));//$NON-NLS-1$
			JPOInterface.getInstance().writeIniMap("smtp_user", poConfig.getUsername());//$NON-NLS-1$
			JPOInterface.getInstance().writeIniMap("smtp_pass", poConfig.getPassword());//$NON-NLS-1$
			JPOInterface.getInstance().writeIniMap("smtp_minutes", String.valueOf(poConfig.getMinutes()));//$NON-NLS-1$
			JPOInterface.getInstance().writeIniMap("smtp_admin_mail", poConfig.getAdminMail());//$NON-NLS-1$
			JPOInterface.getInstance().writeIniMap("smtp_active", String.valueOf(poConfig.getNotificationActive()));//$NON-NLS-1$
			JPOInterface.getInstance().writeIniMap("smtp_from_mail", poConfig.getFromMail() != null ? poConfig.getFromMail() : "");//$NON-NLS-1$
			// jetzt schreiben...
			JPOInterface.getInstance().writeAlwaysToIniFile();
			this.moSMTPConfig = poConfig;
			// Timer neu starten
			startTimer();
		}
		catch (Exception ex) {
			LOG.error("Unexpected error", ex);//$NON-NLS-1$
		}
	}

	@PreDestroy
	public void destroy() {
		if (null != this.moTimerTask) {
			this.moTimerTask.cancel();
		}
		// Cancelling the timer also discards any task scheduled later, so this object cannot send
		// again after destruction.
		this.moTimer.cancel();

	}

	/**
	 * Versende Nachricht an die uebergebenen Empfaenger
	 * 
	 * @param poTO
	 * @param poCC
	 * @param poBCC
	 * @param pstrSubject
	 * @param pstrMailText
	 * @throws MessagingException
	 */
	private void sendMessage(InternetAddress[] poTO, InternetAddress[] poCC, InternetAddress[] poBCC, String pstrSubject, String pstrMailText) throws MessagingException {

		// These entries go into the JVM-wide system properties object, so they persist and are
		// visible to the rest of the process.
		Properties props = System.getProperties();
		props.put("mail.transport.protocol", "smtp");//$NON-NLS-1$
		props.put("mail.smtp.host", this.moSMTPConfig.getSMTPHost());//$NON-NLS-1$
		props.put("mail.smtp.auth", String.valueOf(this.moSMTPConfig.getAuthenticationNeeded()));//$NON-NLS-1$ // Default: false

		// A new session per message picks up the current host and auth flag; Authi is only
		// consulted when mail.smtp.auth is true.
		Session loSession = Session.getInstance(props, new Authi());
		MimeMessage loMessage = new MimeMessage(loSession);
		loMessage.setFrom(new InternetAddress(this.moSMTPConfig.getFromMail()));
		loMessage.setRecipients(Message.RecipientType.TO, poTO);
		loMessage.setRecipients(Message.RecipientType.CC, poCC);
		loMessage.setRecipients(Message.RecipientType.BCC, poBCC);
		loMessage.setSubject(pstrSubject);
		// The body is sent as UTF-8 HTML, so plain-text line breaks are not kept as such.
		loMessage.setText(pstrMailText, "utf-8", "html");//$NON-NLS-1$
		Transport.send(loMessage);

	}

	@Override
	public void testConfiguration(String pstrMail, POSMTPConfiguration poConfig) throws Exception {
		try {
			// Neue Konfiguration setzen; bei Fehler Exception nach oben geben
			this.moSMTPConfig = poConfig;

			InternetAddress loTo = null;
			try {
				loTo = new InternetAddress(pstrMail);
			}
			catch (Exception ex) {
				// Replaces the parse error with a localized message that has no cause attached.
				throw new Exception(JPOMessages.getString("POMailmanager.Addr_Admin_nicht_geparst"));
			}
			InternetAddress[] loToArr = new InternetAddress[1];
			loToArr[0] = loTo;

			sendMessage(loToArr, null, null, JPOMessages.getString("POMailmanager.PO_Testnachricht"), JPOMessages.getString("POMailmanager.msg_Test_maileinst_PO_srv"));

		}
		catch (Exception ex) {
			LOG.error("Unexpected error", ex);//$NON-NLS-1$
			throw ex;
		}
	}

	class MailSenderTask extends TimerTask {

		public MailSenderTask() {
		}

		@Override
		public void run() {

			// New notifications are generated first so that this same run can send them; if
			// generation fails, already queued messages are still sent.
			if ((new ServerConfigNotifierService()).isDefaultNotifierEnabled()) {
				try {
					POMailmanager.this.moNotiService.createNotificationMessages();
				}
				catch (Exception ex) {
					POMailmanager.LOG.error("Unexpected error", ex);//$NON-NLS-1$
				}
			}

			List<PONotificationMessage> loAllMessages;
			try {
				loAllMessages = POMailmanager.this.moMailMangerDAO.getAllActiveNotifications();
			}
			catch (Exception ex) {
				POMailmanager.LOG.error("Unexpected error", ex);//$NON-NLS-1$
				return;
			}
			for (PONotificationMessage loOneMessage : loAllMessages) {

				String lstrFailMessage = "";//$NON-NLS-1$
				InternetAddress loFrom = null;
				InternetAddress[] loTo = null;
				InternetAddress[] loCc = null;
				InternetAddress[] loBcc = null;

				// Hole Infos und parse sie
				try {
					// TO Feld durchsuchen
					loTo = POMailmanager.this.parseAddress(loOneMessage.getTo());

					// The nesting means a bad TO field skips parsing CC and BCC, and a bad CC
					// field skips BCC; only the first failure is reported.
					try {
						// CC Feld durchsuchen
						loCc = POMailmanager.this.parseAddress(loOneMessage.getCc());

						try {
							// BCC Feld durchsuchen
							loBcc = POMailmanager.this.parseAddress(loOneMessage.getBcc());
						}
						catch (Exception ex) {
							// Konnte BCC Adresse nicht parsen
							lstrFailMessage = JPOMessages.getString("POMailmanager.Bcc_Adresse") + loOneMessage.getBcc()
									+ JPOMessages.getString("POMailmanager.konnte_nicht_geparst_werden");
							POMailmanager.LOG.error(lstrFailMessage);
						}
					}
					catch (Exception ex) {
						// Konnte CC Adresse nicht parsen
						lstrFailMessage = JPOMessages.getString("POMailmanager.CC_Adresse") + loOneMessage.getCc()
								+ JPOMessages.getString("POMailmanager.konnte_nicht_geparst_werden");
						POMailmanager.LOG.error(lstrFailMessage);
					}
				}
				catch (Exception ex) {
					// Konnte TO Adresse nicht parsen
					lstrFailMessage = JPOMessages.getString("POMailmanager.To_Adresse") + loOneMessage.getTo()
							+ JPOMessages.getString("POMailmanager.konnte_nicht_geparst_werden");
					POMailmanager.LOG.error(lstrFailMessage);
				}

				// A TO field that is null, empty or only semicolons parses to an empty array and
				// is treated as a failure.
				if (loTo != null && loTo.length == 0) {
					lstrFailMessage = JPOMessages.getString("POMailmanager.Nachricht_mit_Text") + loOneMessage.getText()
							+ JPOMessages.getString("POMailmanager.enthielt_keine_empf");
				}

				// Versende Nachricht oder melde den Fehler an den Admin
				if (lstrFailMessage.length() == 0) {
					try {
						// Versende mail
						sendMessage(loTo, loCc, loBcc, loOneMessage.getSubject(), loOneMessage.getText());
					}
					catch (Exception e) {
						POMailmanager.LOG.error("Unexpected error", e);//$NON-NLS-1$
						// Messages whose sending fails are reported to the admin with the
						// exception text and are not retried.
						POMailmanager.this.sendMailToAdmin(e.toString());
					}
				}
				else {
					// Address problems are never sent to the recipients; only the admin gets the
					// description.
					POMailmanager.this.sendMailToAdmin(lstrFailMessage);
				}

				// Nachricht als zugestellt markieren
				try {
					// Every processed message is stamped with a delivery date, whether it was
					// sent, failed or was reported to the admin.
					loOneMessage.setDeliveryDone(new Date());
					POMailmanager.this.moMailMangerDAO.writeNotificationMessage(loOneMessage);
				}
				catch (Exception ex) {
					POMailmanager.LOG.error("Unexpected error", ex);//$NON-NLS-1$
				}

			}

		}
	}

	/**
	 * Reads username and password at authentication time, so changes to moSMTPConfig apply to
	 * later sessions.
	 */
	class Authi extends Authenticator {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {

			return new PasswordAuthentication(POMailmanager.this.moSMTPConfig.getUsername(), POMailmanager.this.moSMTPConfig.getPassword());
		}
	}

	/**
	 * Without an admin address the problem only reaches the log; exceptions are never passed on,
	 * so the timer loop keeps going.
	 */
	private void sendMailToAdmin(String pstrMessage) {
		if (this.moSMTPConfig.getAdminMail() != null && this.moSMTPConfig.getAdminMail().length() > 0) {
			try {
				InternetAddress loAdminAdd = new InternetAddress(this.moSMTPConfig.getAdminMail());
				InternetAddress[] loAdminTo = new InternetAddress[1];
				loAdminTo[0] = loAdminAdd;

				sendMessage(loAdminTo, null, null, JPOMessages.getString("POMailmanager.Fehler_Versand_notification"), pstrMessage);
			}
			catch (Exception ex) {
				// This handler also catches send failures, so the logged text about parsing the
				// address shows up for those too.
				LOG.error(JPOMessages.getString("POMailmanager.Mail_Adresse_admin_nicht_geparst") + this.moSMTPConfig.getAdminMail());
			}
		}
		else {
			LOG.error(JPOMessages.getString("POMailmanager.Kein_admin_hinterlegt"));
			LOG.error(pstrMessage);
		}

	}

	private InternetAddress[] parseAddress(String pstrContent) throws AddressException {
		if (pstrContent == null) {
			pstrContent = "";//$NON-NLS-1$
		}

		StringTokenizer loTokenizer = new StringTokenizer(pstrContent, ";");//$NON-NLS-1$
		InternetAddress[] loAllAdds = new InternetAddress[loTokenizer.countTokens()];
		for (int i = 0; i < loAllAdds.length; i++) {

			String lstrOneAdd = loTokenizer.nextToken();
			// A single malformed token throws AddressException and discards the whole field,
			// including the addresses before it.
			InternetAddress loInAddress = new InternetAddress(lstrOneAdd);
			loAllAdds[i] = loInAddress;
		}
		return loAllAdds;
	}

}
