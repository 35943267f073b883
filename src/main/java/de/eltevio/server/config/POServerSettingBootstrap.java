/*
 * Moves server settings from a properties file or an INI file into the T_SERVER_SETTING table
 * once, then copies every table row into the running server's INI object and its key/value map.
 * migrateAndApply is the entry point: it needs a JNDI store and an existing table, migrates only
 * while the marker row in the _meta section is absent and otherwise just renames leftover files,
 * then applies the rows to memory (also to the properties store) and turns off file persistence.
 * storeSetting saves one value to table and memory. persistFromInterface works the
 * other way, writing in-memory values back for keys the table already holds. Source files are
 * renamed to *.migrated so they are not read again.
 */
package de.eltevio.server.config;

import de.eltevio.common.util.OCCrypto;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.poServer.POSInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migriert einmalig {@code planout-server.properties} bzw. {@code server.ini} nach {@code T_SERVER_SETTING} und
 * wendet DB-Einstellungen auf {@link POSInterface} an.
 */
public final class POServerSettingBootstrap {

	private static final Logger LOG = LoggerFactory.getLogger(POServerSettingBootstrap.class);

	private POServerSettingBootstrap() {
	}

	/**
	 * Any exception after the table check is logged and swallowed, so startup goes on with
	 * whatever settings memory already held, and disableFilePersist is not reached.
	 */
	public static void migrateAndApply(POSInterface iface) {
		// Null when no JNDI DataSource is configured; the file-based settings then stay untouched.
		POServerSettingStore store = POServerSettingStore.fromJndiOrNull();
		if (store == null) {
			LOG.warn("Server settings DB store skipped: no JNDI DataSource");
			return;
		}
		if (!store.tableExists()) {
			LOG.warn("T_SERVER_SETTING missing – apply create_*_2.14.5.sql to enable DB server settings");
			return;
		}
		try {
			// The marker makes migration a one-time step: once it is set, reappearing files are
			// never read again, only renamed.
			if (!store.isMigratedFromFile()) {
				migrateOnce(store);
			} else {
				LOG.info("Server settings already migrated from file (marker set)");
				archiveLeftoverConfigFiles();
			}
			// Read after migration so the rows just upserted are applied too.
			List<POServerSettingStore.SettingRow> rows = store.loadAll();
			applyToMemory(iface, rows);
			// Reached only when migration and apply both succeeded; an exception above leaves file
			// persistence as it was.
			disableFilePersist();
			// Readers of the properties store (ServerConfigManager: office365, databasebackup)
			// see the table rows, also once the file has been archived.
			applyToPropertiesStore(rows);
		} catch (Exception e) {
			LOG.error("Failed to migrate/apply T_SERVER_SETTING", e);
		}
	}

	/**
	 * The properties file takes priority over server.ini, and only one of them is read. Keys are
	 * split at the first dot, so "a.b.c" becomes section "a" and key "b.c".
	 */
	private static void migrateOnce(POServerSettingStore store) throws SQLException, IOException {
		Path propsPath = POServerPropertiesStore.resolvePath();
		// server.ini is looked for next to the properties file, or in the working directory when
		// that path has no parent.
		Path iniPath = propsPath.getParent() != null ? propsPath.getParent().resolve("server.ini")
				: Paths.get("server.ini");
		Map<String, String> flat = new LinkedHashMap<>();
		String source;
		if (Files.isRegularFile(propsPath)) {
			flat.putAll(loadPropertiesFlat(propsPath));
			source = propsPath.toString();
		} else if (Files.isRegularFile(iniPath)) {
			flat.putAll(loadIniFlat(iniPath));
			source = iniPath.toString();
		} else {
			LOG.info("No planout-server.properties or server.ini found for migration – keeping seed defaults");
			// Setting the marker with source "none" stops the file lookup on later starts, and
			// seed rows already in the table are kept.
			store.markMigratedFromFile("none");
			return;
		}
		int updated = 0;
		for (Map.Entry<String, String> e : flat.entrySet()) {
			String propKey = e.getKey();
			int dot = propKey.indexOf('.');
			// Skips keys with no dot, a leading dot (".x", dot 0) or a trailing dot ("a.", dot at
			// length-1), where section or key would be empty.
			if (dot <= 0 || dot >= propKey.length() - 1) {
				continue;
			}
			String section = propKey.substring(0, dot);
			String key = propKey.substring(dot + 1);
			// File entries in the _meta section are dropped, so a file can never set the migration
			// marker itself.
			if (POServerSettingStore.META_SECTION.equals(section)) {
				continue;
			}
			store.upsert(section, key, e.getValue() == null ? "" : e.getValue());
			updated++;
		}
		// The marker is written only after all upserts; if one throws, the next start repeats the
		// whole migration, and rows already written are simply updated.
		store.markMigratedFromFile(source);
		LOG.info("Migrated {} server setting(s) from {} into T_SERVER_SETTING", updated, source);
		// Both paths are archived, so a server.ini lying next to a properties file is renamed even
		// though it was not read.
		archiveConfigFile(propsPath);
		archiveConfigFile(iniPath);
	}

	private static void archiveLeftoverConfigFiles() {
		Path propsPath = POServerPropertiesStore.resolvePath();
		Path iniPath = propsPath.getParent() != null ? propsPath.getParent().resolve("server.ini")
				: Paths.get("server.ini");
		archiveConfigFile(propsPath);
		archiveConfigFile(iniPath);
	}

	/**
	 * Tries an atomic rename to "<name>.migrated", or to "<name>.migrated.<millis>" when that name
	 * is taken. If the atomic move throws, a plain move to the timestamped name is tried; a second
	 * failure is only logged and the file stays in place.
	 */
	static void archiveConfigFile(Path path) {
		if (path == null || !Files.isRegularFile(path)) {
			return;
		}
		try {
			Path target = path.resolveSibling(path.getFileName().toString() + ".migrated");
			if (Files.exists(target)) {
				target = path.resolveSibling(path.getFileName().toString() + ".migrated." + System.currentTimeMillis());
			}
			Files.move(path, target, StandardCopyOption.ATOMIC_MOVE);
			LOG.info("Archived server config file {} → {}", path, target);
		} catch (IOException e) {
			try {
				Path target = path.resolveSibling(path.getFileName().toString() + ".migrated."
						+ System.currentTimeMillis());
				Files.move(path, target);
				LOG.info("Archived server config file {} → {}", path, target);
			} catch (IOException e2) {
				LOG.warn("Could not archive config file {} – please rename manually to *.migrated", path, e2);
			}
		}
	}

	/**
	 * A failure here is logged only at debug level and does not stop startup.
	 */
	static void disableFilePersist() {
		try {
			POServerPropertiesStore.getDefault().setPersistEnabled(false);
		} catch (Exception e) {
			LOG.debug("Could not disable properties persist: {}", e.getMessage());
		}
	}

	/**
	 * Keys keep their dotted names, matching the "section.key" form produced by loadIniFlat; the
	 * map follows stringPropertyNames order, not file order.
	 */
	private static Map<String, String> loadPropertiesFlat(Path path) throws IOException {
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(path)) {
			props.load(in);
		}
		Map<String, String> flat = new LinkedHashMap<>();
		for (String name : props.stringPropertyNames()) {
			flat.put(name, props.getProperty(name, ""));
		}
		return flat;
	}

	/**
	 * Builds "section.key" names, e.g. "[smtp]" followed by "host = x" yields "smtp.host" = "x".
	 * Lines before the first header, comments starting with ; or #, and lines with no '=' or a
	 * leading '=' are dropped; a repeated key overwrites the earlier one.
	 */
	private static Map<String, String> loadIniFlat(Path path) throws IOException {
		Map<String, String> flat = new LinkedHashMap<>();
		String section = "";
		try (BufferedReader br = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
					continue;
				}
				int eq = line.indexOf('=');
				if (eq <= 0 || section.isEmpty()) {
					continue;
				}
				String key = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				flat.put(section + "." + key, value);
			}
		}
		return flat;
	}

	/**
	 * Each non-meta row goes to the INI object under section and key, but to the map under the key
	 * alone, so when two sections share a key, the later row in SECTION order wins in the map.
	 */
	private static void applyToMemory(POSInterface iface, List<POServerSettingStore.SettingRow> rows) {
		JPOIniInterface ini = iface.getIni();
		int count = 0;
		for (POServerSettingStore.SettingRow row : rows) {
			if (POServerSettingStore.META_SECTION.equals(row.section)) {
				continue;
			}
			String stored = row.value == null ? "" : row.value;
			if (ini != null) {
				ini.setSetting(row.section, row.key, stored);
			}
			String mapValue = stored;
			// Secret keys stay encrypted in the INI object but are decrypted for the map; empty
			// values skip decryption.
			if (isEncryptedSecretKey(row.key) && !stored.isEmpty()) {
				mapValue = decryptIfPossible(stored);
			}
			iface.writeIniMap(row.key, mapValue);
			count++;
		}
		LOG.info("Applied {} server setting(s) from T_SERVER_SETTING into memory", count);
	}

	/**
	 * Copies every non-meta row into the in-memory properties of the default store; with file
	 * persistence off, nothing is written to the file.
	 */
	private static void applyToPropertiesStore(List<POServerSettingStore.SettingRow> rows) throws IOException {
		POServerPropertiesStore props = POServerPropertiesStore.getDefault();
		for (POServerSettingStore.SettingRow row : rows) {
			if (!POServerSettingStore.META_SECTION.equals(row.section)) {
				props.setValue(row.section, row.key, row.value);
			}
		}
	}

	/**
	 * Saves one setting where the running server keeps it: the row in T_SERVER_SETTING, the INI
	 * object and the key/value map, so that persistFromInterface later writes the same value back.
	 */
	public static void storeSetting(POServerSettingStore store, String section, String key, String value)
			throws SQLException {
		store.upsert(section, key, value);
		JPOInterface iface = JPOInterface.getInstance();
		if (iface != null) {
			if (iface.getIni() != null) {
				iface.getIni().setSetting(section, key, value);
			}
			iface.writeIniMap(key, isEncryptedSecretKey(key) && value != null && !value.isEmpty()
					? decryptIfPossible(value) : value);
		}
	}

	/**
	 * Only these two key names are treated as holding encrypted values, whatever their section.
	 */
	public static boolean isEncryptedSecretKey(String key) {
		return "smtp_pass".equals(key) || "ad_pwd".equals(key);
	}

	/**
	 * Falls back to the stored text when decrypt returns null or throws, so an unencrypted value
	 * in the table is passed through as is.
	 */
	private static String decryptIfPossible(String stored) {
		try {
			byte[] dec = OCCrypto.getInstance().decrypt(stored.getBytes(StandardCharsets.UTF_8),
					OCCrypto.getInstance().getKey());
			if (dec == null) {
				return stored;
			}
			return new String(dec, StandardCharsets.UTF_8);
		} catch (Exception e) {
			LOG.debug("Could not decrypt secret setting, using raw value");
			return stored;
		}
	}

	/**
	 * Persists current in-memory server settings to {@code T_SERVER_SETTING}.
	 */
	public static void persistFromInterface(JPOInterface iface) {
		// Only updates keys already present in the table; keys that exist only in memory are never
		// added.
		POServerSettingStore store = POServerSettingStore.fromJndiOrNull();
		if (store == null || !store.tableExists()) {
			return;
		}
		try {
			// loadGrouped leaves out _meta, so the migration marker is never overwritten here.
			Map<String, Map<String, String>> grouped = store.loadGrouped();
			JPOIniInterface ini = iface.getIni();
			for (Map.Entry<String, Map<String, String>> sec : grouped.entrySet()) {
				String section = sec.getKey();
				for (String key : sec.getValue().keySet()) {
					String value;
					// Prefers the INI object, which is looked up by section and key; without it,
					// the map is read by key alone.
					if (ini != null) {
						value = ini.getSetting(section, key, "");
					} else {
						value = iface.readIniMap(key);
					}
					if (isEncryptedSecretKey(key)) {
						if (ini == null) {
							// The map holds the decrypted secret; the stored row is kept as it is.
							continue;
						}
					}
					store.upsert(section, key, value == null ? "" : value);
				}
			}
			LOG.info("Persisted server settings to T_SERVER_SETTING");
		} catch (Exception e) {
			LOG.error("Failed to persist server settings to DB", e);
		}
	}
}
