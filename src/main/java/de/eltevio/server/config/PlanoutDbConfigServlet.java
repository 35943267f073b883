/*
 * Servlet page for viewing and editing the databasebackup section through ServerConfigManager (and,
 * where it exists, T_SERVER_SETTING, from which the boot fills ServerConfigManager again). GET
 * creates missing keys with an empty value, then forwards the key list, current values and hints
 * to the JSP. POST writes the submitted parameters, reloads, and then renders through doGet, so
 * the page shows the values just saved together with a message or an error.
 */
package de.eltevio.server.config;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin-Oberflaeche fuer Backup-Einstellungen. DB-Verbindung kommt per JNDI,
 * daher nur Backup-Parameter.
 */
@WebServlet("/planout/db-config/edit")
public class PlanoutDbConfigServlet extends BaseConfigServlet {

	private static final String SECTION_BACKUP = "databasebackup";

	/**
	 * Maps each section to its ordered keys; this order sets the order of the form fields.
	 */
	private static final Map<String, List<String>> DEFAULT_KEYS = new LinkedHashMap<>();
	/**
	 * Hint text per key, shown next to each form field.
	 */
	private static final Map<String, String> FIELD_HINTS = Map.ofEntries(
		Map.entry("active", "Backup aktivieren (true/false)"),
		Map.entry("time", "Intervall in ms zwischen Backups"),
		Map.entry("delete_active", "Alte Backups l\u00f6schen (true/false)"),
		Map.entry("delete_count", "Anzahl der zu behaltenden Backups"),
		Map.entry("directory", "Verzeichnis f\u00fcr Backups")
	);

	static {
		DEFAULT_KEYS.put(SECTION_BACKUP, List.of("active", "time", "delete_active", "delete_count", "directory"));
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		try {
			ServerConfigManager cfg = ServerConfigManager.getInstance(getServletContext());
			// ServletException is checked and cannot leave the lambda, so it is wrapped and caught
			// by the outer catch, which answers with 500.
			DEFAULT_KEYS.forEach((section, keys) -> {
				try {
					for (String key : keys) {
						// Only null values are filled, so every field appears on the form while
						// existing empty values stay as they are.
						if (cfg.getValue(section, key) == null) {
							cfg.setValue(section, key, "");
						}
					}
				} catch (ServletException e) {
					throw new RuntimeException(e);
				}
			});

			Map<String, String> backupSection = toMap(cfg, SECTION_BACKUP);

			req.setAttribute("configPath", cfg.getConfigPath().toString());
			req.setAttribute("jndiNote",
				"Datenbankverbindung kommt aus Tomcat-JNDI jdbc/planout (nicht aus dieser Datei).");
			req.setAttribute("backupKeys", DEFAULT_KEYS.get(SECTION_BACKUP));
			req.setAttribute("backupSection", backupSection);
			req.setAttribute("fieldHints", FIELD_HINTS);
			req.getRequestDispatcher("/WEB-INF/jsp/db-config.jsp").forward(req, resp);

		} catch (Exception e) {
			log("Fehler beim Laden der Konfiguration", e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				"Fehler: " + e.getMessage());
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		try {
			ServerConfigManager cfg = ServerConfigManager.getInstance(getServletContext());
			// Mit T_SERVER_SETTING gehen die Werte auch dorthin: die Properties-Datei schreibt der
			// Server dann nicht mehr, und der Reload unten verwirft den Speicher.
			POServerSettingStore store = POServerSettingStore.fromJndiOrNull();
			boolean toTable = store != null && store.tableExists();

			DEFAULT_KEYS.forEach((section, keys) -> {
				keys.forEach(key -> {
					// Parameters are named by the bare key; a missing parameter leaves the value
					// unchanged, while an empty one writes "".
					String val = req.getParameter(key);
					if (val != null) {
						try {
							cfg.setValue(section, key, val);
							if (toTable) {
								POServerSettingBootstrap.storeSetting(store, section, key, val);
							}
						} catch (ServletException | java.sql.SQLException ex) {
							throw new RuntimeException(ex);
						}
					}
				});
			});

			log("[Config] Saved backup settings to " + cfg.getConfigPath());
			// Reached only if every setValue succeeded; an earlier failure skips the reload and
			// sets the error attribute.
			cfg.reloadContextJmx();

			req.setAttribute("message", "Konfiguration gespeichert und neu geladen.");

		} catch (Exception e) {
			log("Fehler beim Speichern der Konfiguration", e);
			req.setAttribute("error", "Fehler: " + e.getMessage());
		}
		// Runs after success and failure alike, so the page is always rendered again with the
		// current values.
		doGet(req, resp);
	}

	/**
	 * Values follow DEFAULT_KEYS order and may be null; an unknown section yields an empty map.
	 */
	private Map<String, String> toMap(ServerConfigManager cfg, String section)
		throws ServletException {
		Map<String, String> map = new LinkedHashMap<>();
		List<String> keys = DEFAULT_KEYS.get(section);
		if (keys != null) {
			for (String key : keys) {
				map.put(key, cfg.getValue(section, key));
			}
		}
		return map;
	}
}
