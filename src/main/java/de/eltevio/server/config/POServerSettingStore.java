/*
 * JDBC access to T_SERVER_SETTING, whose rows are identified by (SECTION, SETTING_KEY) and hold
 * SETTING_VALUE and UPDATED_AT. Every method opens and closes its own connection from the
 * DataSource, so the only shared state is that DataSource and calls may come in any order. The
 * reserved _meta section holds the migration marker: loadGrouped hides it, while loadAll returns
 * it and callers must skip it.
 */
package de.eltevio.server.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-Einstellungen in {@code T_SERVER_SETTING}.
 */
public final class POServerSettingStore {

	private static final Logger LOG = LoggerFactory.getLogger(POServerSettingStore.class);

	/**
	 * Reserved section for status rows rather than real settings.
	 */
	public static final String META_SECTION = "_meta";
	public static final String META_MIGRATED = "migrated_from_file";

	/**
	 * Immutable row; when built by loadAll its value is never null.
	 */
	public static final class SettingRow {
		public final String section;
		public final String key;
		public final String value;

		public SettingRow(String section, String key, String value) {
			this.section = section;
			this.key = key;
			this.value = value;
		}
	}

	private final DataSource dataSource;

	public POServerSettingStore(DataSource dataSource) {
		this.dataSource = Objects.requireNonNull(dataSource, "dataSource");
	}

	/**
	 * Returns null instead of throwing when the JNDI config or its DataSource is absent, so
	 * callers can skip DB settings.
	 */
	public static POServerSettingStore fromJndiOrNull() {
		POJndiDbConfig cfg = POJndiDbConfig.getInstance();
		if (cfg == null || cfg.getDataSource() == null) {
			return null;
		}
		return new POServerSettingStore(cfg.getDataSource());
	}

	/**
	 * @return true when {@code T_SERVER_SETTING} exists.
	 */
	public boolean tableExists() {
		// Two checks: a metadata lookup for the exact name "T_SERVER_SETTING", and if that finds
		// nothing or fails, a query that returns no rows but fails when the table is missing. Any
		// SQLException from that query counts as the table being absent.
		try (Connection c = dataSource.getConnection()) {
			try (ResultSet rs = c.getMetaData().getTables(null, null, "T_SERVER_SETTING", null)) {
				if (rs.next()) {
					return true;
				}
			}
		} catch (SQLException e) {
			LOG.debug("tableExists metadata check failed: {}", e.getMessage());
		}
		try (Connection c = dataSource.getConnection();
				Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT 1 FROM T_SERVER_SETTING WHERE 1=0")) {
			return true;
		} catch (SQLException e) {
			LOG.info("T_SERVER_SETTING not available yet (run create_*_2.14.5.sql): {}", e.getMessage());
			return false;
		}
	}

	/**
	 * Returns null both when no row matches and when the stored value is SQL NULL.
	 */
	public String getValue(String section, String key) throws SQLException {
		try (Connection c = dataSource.getConnection();
				PreparedStatement ps = c.prepareStatement(
						"SELECT SETTING_VALUE FROM T_SERVER_SETTING WHERE SECTION = ? AND SETTING_KEY = ?")) {
			ps.setString(1, section);
			ps.setString(2, key);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return rs.getString(1);
				}
			}
		}
		return null;
	}

	/**
	 * Updates first and inserts only when no row matched, setting UPDATED_AT to now either way.
	 * The value is passed as given, so callers hand in "" rather than null.
	 */
	public void upsert(String section, String key, String value) throws SQLException {
		try (Connection c = dataSource.getConnection()) {
			int updated;
			try (PreparedStatement upd = c.prepareStatement(
					"UPDATE T_SERVER_SETTING SET SETTING_VALUE = ?, UPDATED_AT = ? WHERE SECTION = ? AND SETTING_KEY = ?")) {
				upd.setString(1, value);
				upd.setTimestamp(2, Timestamp.from(Instant.now()));
				upd.setString(3, section);
				upd.setString(4, key);
				updated = upd.executeUpdate();
			}
			if (updated == 0) {
				try (PreparedStatement ins = c.prepareStatement(
						"INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE, UPDATED_AT) VALUES (?, ?, ?, ?)")) {
					ins.setString(1, section);
					ins.setString(2, key);
					ins.setString(3, value);
					ins.setTimestamp(4, Timestamp.from(Instant.now()));
					ins.executeUpdate();
				}
			}
		}
	}

	/**
	 * Alle Zeilen ausser Meta-Statuszeilen, gruppiert nach Sektion.
	 */
	public Map<String, Map<String, String>> loadGrouped() throws SQLException {
		// Rows arrive sorted by section and key, and LinkedHashMap keeps that order; null values
		// become "".
		Map<String, Map<String, String>> grouped = new LinkedHashMap<>();
		try (Connection c = dataSource.getConnection();
				Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(
						"SELECT SECTION, SETTING_KEY, SETTING_VALUE FROM T_SERVER_SETTING ORDER BY SECTION, SETTING_KEY")) {
			while (rs.next()) {
				String section = rs.getString(1);
				if (META_SECTION.equals(section)) {
					continue;
				}
				String key = rs.getString(2);
				String value = rs.getString(3);
				if (value == null) {
					value = "";
				}
				grouped.computeIfAbsent(section, s -> new LinkedHashMap<>()).put(key, value);
			}
		}
		return grouped;
	}

	/**
	 * Unlike loadGrouped this includes _meta rows, and null values become "".
	 */
	public List<SettingRow> loadAll() throws SQLException {
		List<SettingRow> rows = new ArrayList<>();
		try (Connection c = dataSource.getConnection();
				Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(
						"SELECT SECTION, SETTING_KEY, SETTING_VALUE FROM T_SERVER_SETTING ORDER BY SECTION, SETTING_KEY")) {
			while (rs.next()) {
				String value = rs.getString(3);
				rows.add(new SettingRow(rs.getString(1), rs.getString(2), value == null ? "" : value));
			}
		}
		return rows;
	}

	/**
	 * A marker row with a blank value counts as not migrated.
	 */
	public boolean isMigratedFromFile() throws SQLException {
		String v = getValue(META_SECTION, META_MIGRATED);
		return v != null && !v.trim().isEmpty();
	}

	public void markMigratedFromFile(String source) throws SQLException {
		// Stores "<instant> from <source>", e.g. "<instant> from none" when no file was found.
		upsert(META_SECTION, META_MIGRATED, Instant.now() + " from " + source);
	}
}
