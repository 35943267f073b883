/*
 * Serves an admin page for viewing and editing the server settings kept in T_SERVER_SETTING. GET
 * loads the grouped settings, the database profile, the sorted user list and the current server
 * user id, builds the panel model and localized labels, and forwards to the JSP. POST either saves
 * the submitted form, or saves and then sends a test mail, and always re-renders through doGet so
 * the page shows fresh values with a message or an error. Each saved value goes to four places:
 * the store, the properties store that the db-config page reads, the INI object and the
 * interface's INI map. Encrypted secret keys are stored as ciphertext and written to the map as
 * plaintext.
 */
package de.eltevio.server.config;

import de.eltevio.planout.common.DB.PODbmsProfile;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.server.mail.IPOMailManager;
import de.eltevio.server.mail.POSMTPConfiguration;
import de.eltevio.server.main.POServerMain;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Bearbeitet die editierbaren T_SERVER_SETTING-Keys. */
@WebServlet("/protected/server-config/edit")
public class PlanoutServerConfigServlet extends BaseConfigServlet {

	/**
	 * Keys where an empty submission means "keep the stored value" rather than clearing it.
	 */
	private static final Set<String> SECRET_KEYS = Set.of("smtp_pass");
	/**
	 * Keys passed to checkboxOrText with the checkbox flag set instead of being read as plain
	 * text.
	 */
	private static final Set<String> CHECKBOX_KEYS = Set.of("active", "delete_active", "smtp_active", "need_auth");

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			POServerSettingStore store = requireStore();
			Map<String, Map<String, String>> sections = store.loadGrouped();
			PODbmsProfile profile = currentProfile();
			java.util.List<POSingleUser2> users = loadUsersSorted();
			long serverUserId = currentServerUserId();
			// The panels combine the stored sections with the profile, the user list and the
			// current server user id; the context path is passed in for building URLs inside the
			// model.
			req.setAttribute("panels", POServerConfigUiModel.build(sections, profile, req.getContextPath(), users, serverUserId));
			req.setAttribute("pageTitle", POServerConfigUiModel.msg("srv_web_config_title"));
			req.setAttribute("intro", POServerConfigUiModel.msg("srv_web_config_intro"));
			req.setAttribute("adminOnly", POServerConfigUiModel.msg("srv_web_config_admin_only"));
			req.setAttribute("saveLabel", POServerConfigUiModel.msg("srv_web_config_save"));
			req.setAttribute("secretKeep", POServerConfigUiModel.msg("srv_web_config_secret_keep"));
			req.setAttribute("testSmtpLabel", POServerConfigUiModel.msg("srv_notifier_send_testmail"));
			req.setAttribute("testSmtpHint", POServerConfigUiModel.msg("srv_conn_test_text"));
			req.getRequestDispatcher("/WEB-INF/jsp/protected/server-config.jsp").forward(req, resp);
		} catch (Exception e) {
			// Any failure, including requireStore finding no DataSource or table, still forwards
			// to the same JSP, with only an error text and a fixed title set.
			log("Fehler beim Laden der Server-Einstellungen", e);
			req.setAttribute("error", "Fehler: " + e.getMessage());
			req.setAttribute("pageTitle", "Server-Einstellungen");
			req.getRequestDispatcher("/WEB-INF/jsp/protected/server-config.jsp").forward(req, resp);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String action = req.getParameter("action");
		try {
			// Only the exact action "testSmtp" runs the mail test; a missing or any other action
			// saves.
			if ("testSmtp".equals(action)) {
				handleSmtpTest(req);
			} else {
				handleSave(req);
			}
		} catch (Exception e) {
			// The error is shown on the re-rendered page; doGet runs in both cases, so the
			// response is a forward, not a redirect.
			log("Fehler bei Server-Einstellungen action=" + action, e);
			req.setAttribute("error", "Fehler: " + e.getMessage());
		}
		doGet(req, resp);
	}

	private void handleSave(HttpServletRequest req) throws Exception {
		POServerSettingStore store = requireStore();
		Map<String, Map<String, String>> sections = store.loadGrouped();
		// The interface instance may be null, and then both INI writes below are skipped.
		POSInterface iface = (POSInterface) POSInterface.getInstance();
		JPOIniInterface ini = iface != null ? iface.getIni() : null;
		Map<String, String[]> params = POServerConfigUiModel.parameterMap(req);

		int saved = 0;
		String timerUser = null;
		// Only keys that already have a row in the store are candidates, so a submitted field with
		// no stored key is ignored here (timer_user has its own fallback below).
		for (Map.Entry<String, Map<String, String>> sec : sections.entrySet()) {
			String section = sec.getKey();
			for (String key : sec.getValue().keySet()) {
				if (!POServerConfigUiModel.isEditableKey(section, key)) {
					continue;
				}
				// Form fields are named "section.key", for example "smtp.smtp_host".
				String name = section + "." + key;
				boolean checkbox = CHECKBOX_KEYS.contains(key);
				String param = POServerConfigUiModel.checkboxOrText(params, name, checkbox);
				// A null result leaves the key untouched and out of the saved count.
				if (param == null) {
					continue;
				}
				String value = param;
				// This check runs before normalization, so a blank password field keeps the old
				// secret.
				if (SECRET_KEYS.contains(key) && value.isEmpty()) {
					continue;
				}
				value = POServerConfigUiModel.normalizeIncoming(section, key, value);
				// Encryption follows normalization, and an empty value is stored as an empty
				// string rather than encrypted.
				if (POServerSettingBootstrap.isEncryptedSecretKey(key) && !value.isEmpty()) {
					value = new String(de.eltevio.common.util.OCCrypto.getInstance().encrypt(value,
							de.eltevio.common.util.OCCrypto.getInstance().getKey()),
							java.nio.charset.StandardCharsets.UTF_8);
				}
				store.upsert(section, key, value);
				POServerPropertiesStore.getDefault().setValue(section, key, value);
				if (ini != null) {
					ini.setSetting(section, key, value);
				}
				if (iface != null) {
					String mapValue = value;
					// The map receives plaintext, so the value just encrypted is decrypted again;
					// if decrypt returns null, the ciphertext is written instead.
					if (POServerSettingBootstrap.isEncryptedSecretKey(key) && !value.isEmpty()) {
						byte[] dec = de.eltevio.common.util.OCCrypto.getInstance().decrypt(
								value.getBytes(java.nio.charset.StandardCharsets.UTF_8),
								de.eltevio.common.util.OCCrypto.getInstance().getKey());
						mapValue = dec != null ? new String(dec, java.nio.charset.StandardCharsets.UTF_8) : value;
					}
					iface.writeIniMap(key, mapValue);
				}
				// Remembers the processed timer_user value so the server user can be switched
				// after the loop.
				if ("Anzahl der Timer".equals(section)
						&& "timer_user".equals(key)) {
					timerUser = value;
				}
				saved++;
			}
		}
		// If the loop never handled timer_user, the raw request parameter is written unnormalized
		// to all three targets and counted as saved.
		if (timerUser == null) {
			timerUser = req.getParameter("Anzahl der Timer.timer_user");
			if (timerUser != null) {
				POServerSettingBootstrap.storeSetting(store, "Anzahl der Timer", "timer_user", timerUser);
				saved++;
			}
		}
		if (timerUser != null) {
			try {
				// A non-numeric value throws; the exception is rethrown, so doPost shows an error,
				// no saved message is set, and the values already written stay written.
				long id = Long.parseLong(timerUser.trim());
				springBean(POServerMain.class).setServerUser(id);
			} catch (Exception e) {
				log("setServerUser failed for " + timerUser, e);
				throw e;
			}
		}
		String template = JPOMessages.getString("srv_web_config_saved");
		// The {0} placeholder gets the count, e.g. five written keys give "5".
		req.setAttribute("message", template.replace("{0}", String.valueOf(saved)));
	}

	private void handleSmtpTest(HttpServletRequest req) throws Exception {
		// Saving first means the test reads back exactly what the form submitted, by way of the
		// store.
		handleSave(req);
		String to = req.getParameter("testSmtpTo");
		// A missing recipient fails only after the save, so the settings are saved even though no
		// mail is sent.
		if (to == null || to.trim().isEmpty()) {
			throw new ServletException(JPOMessages.getString("srv_conn_test_text"));
		}
		POServerSettingStore store = requireStore();
		Map<String, Map<String, String>> sections = store.loadGrouped();
		Map<String, String> smtp = sections.getOrDefault("smtp", Map.of());
		POSMTPConfiguration cfg = new POSMTPConfiguration();
		cfg.setSMTPHost(smtp.getOrDefault("smtp_host", ""));
		// A missing or non-numeric smtp_minutes falls back to 10.
		cfg.setMinutes(parseInt(smtp.get("smtp_minutes"), 10));
		cfg.setFromMail(smtp.getOrDefault("smtp_from_mail", ""));
		cfg.setAdminMail(smtp.getOrDefault("smtp_admin_mail", ""));
		// Authentication is on only for the text "true" in any letter case; a missing key means
		// off.
		cfg.setAuthenticationNeeded("true".equalsIgnoreCase(smtp.get("need_auth")));
		cfg.setUsername(smtp.getOrDefault("smtp_user", ""));
		String pass = smtp.getOrDefault("smtp_pass", "");
		// If decryption throws or returns null, the stored text is used as the password unchanged.
		if (POServerSettingBootstrap.isEncryptedSecretKey("smtp_pass") && !pass.isEmpty()) {
			try {
				byte[] dec = de.eltevio.common.util.OCCrypto.getInstance().decrypt(
						pass.getBytes(java.nio.charset.StandardCharsets.UTF_8),
						de.eltevio.common.util.OCCrypto.getInstance().getKey());
				if (dec != null) {
					pass = new String(dec, java.nio.charset.StandardCharsets.UTF_8);
				}
			} catch (Exception ignore) {
				// leave pass as stored
			}
		}
		cfg.setPassword(pass);
		// Notification is forced on for the test, whatever smtp_active holds.
		cfg.setNotificationActive(true);
		springBean(IPOMailManager.class).testConfiguration(to.trim(), cfg);
		req.setAttribute("message", JPOMessages.getString("srv_smtp_conn_text2"));
	}

	private java.util.List<POSingleUser2> loadUsersSorted() {
		try {
			Set<POSingleUser2> set = springBean(IPOUsermanager.class).getAllSingleUsers();
			java.util.List<POSingleUser2> list = new java.util.ArrayList<>(set);
			// Sorts by login name ignoring case; a null name counts as "" and so sorts first.
			list.sort(Comparator.comparing(
					u -> u.getLoginName() == null ? "" : u.getLoginName(),
					String.CASE_INSENSITIVE_ORDER));
			return list;
		} catch (Exception e) {
			log("Could not load users for server-user combo", e);
			// On failure the page still renders, just with an empty, immutable user list.
			return java.util.List.of();
		}
	}

	/**
	 * Tries the running POServerMain bean first, then the timer_user INI map entry, and returns 0
	 * if both fail.
	 */
	private long currentServerUserId() {
		try {
			return springBean(POServerMain.class).getServerUser();
		} catch (Exception e) {
			try {
				return Long.parseLong(POSInterface.getInstance().readIniMap("timer_user"));
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	private static int parseInt(String raw, int def) {
		try {
			// A null input throws NullPointerException here, which is caught, so null also yields
			// the default.
			return Integer.parseInt(raw.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static <T> T springBean(Class<T> type) {
		// Beans come from the Spring context of the running PO2ServerApplication; the cast fails
		// if the interface instance is of another type.
		org.springframework.context.support.ClassPathXmlApplicationContext ctx = ((de.eltevio.planout.po2.server.PO2ServerApplication) POSInterface
				.getInstance()).getApplicationContext();
		return ctx.getBean(type);
	}

	private PODbmsProfile currentProfile() {
		POJndiDbConfig cfg = POJndiDbConfig.getInstance();
		// Returns null when no JNDI database config exists; the UI model receives that null.
		return cfg != null ? cfg.getProfile() : null;
	}

	private POServerSettingStore requireStore() throws ServletException {
		POServerSettingStore store = POServerSettingStore.fromJndiOrNull();
		// Both checks are preconditions for every read and write in this servlet; either failure
		// becomes a ServletException that the callers turn into an error message.
		if (store == null) {
			throw new ServletException("JNDI DataSource jdbc/planout nicht verfügbar");
		}
		if (!store.tableExists()) {
			throw new ServletException("Tabelle T_SERVER_SETTING"
					+ " fehlt – bitte create_*_2.14.5.sql ausführen");
		}
		return store;
	}
}
