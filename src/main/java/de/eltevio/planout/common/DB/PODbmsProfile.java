/*
 * Describes each supported database type: its name, a default JDBC driver class, a Hibernate
 * dialect class name, and a factory for the matching PODBData subclass. A profile is chosen either
 * from a JDBC URL and driver name (detect) or from a stored name (fromDbmsName).
 * seedConnectionParams then copies server-supplied connection data into that type's INI keys. It
 * parses host, port, database and instance from the URL where it can and fills any keys still
 * empty with fixed defaults.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

import java.util.Locale;
import java.util.function.BiFunction;

/**
 * Planout DBMS-specific behavior: JDBC driver defaults, Hibernate dialect, and {@link PODBData}
 * factory.
 */
public enum PODbmsProfile {
    /**
     * The Derby server and client profiles share one dialect but use different drivers and
     * factories.
     */
    ORACLE(
            "oracle",
            "oracle.jdbc.OracleDriver",
            "de.eltevio.server.POOracleDialect",
            (iface, ini) -> new PODBDataOracle(iface, ini)),

    MSSQLSERVER(
            "mssqlserver",
            "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            "de.eltevio.server.POSQLServerDialect",
            (iface, ini) -> new PODBDataMSSQLServer(iface, ini)),

    DERBY_SERVER(
            "derby_server",
            "org.apache.derby.jdbc.EmbeddedDriver",
            "de.eltevio.server.PODerbyDialect",
            (iface, ini) -> new PODBDataDerbyServer(iface, ini)),

    DERBY_CLIENT(
            "derby_client",
            "org.apache.derby.jdbc.ClientDriver",
            "de.eltevio.server.PODerbyDialect",
            (iface, ini) -> new PODBDataDerbyClient(iface, ini));

    /**
     * Matched case-insensitively by fromDbmsName. For example, "Oracle" resolves to ORACLE.
     */
    private final String dbmsName;
    private final String defaultDriver;
    private final String hibernateDialect;
    private final BiFunction<JPOInterface, JPOIniInterface, PODBData> factory;

    PODbmsProfile(
            String dbmsName,
            String defaultDriver,
            String hibernateDialect,
            BiFunction<JPOInterface, JPOIniInterface, PODBData> factory) {
        this.dbmsName = dbmsName;
        this.defaultDriver = defaultDriver;
        this.hibernateDialect = hibernateDialect;
        this.factory = factory;
    }

    public String getDbmsName() {
        return dbmsName;
    }

    public String getDefaultDriver() {
        return defaultDriver;
    }

    public String getHibernateDialect() {
        return hibernateDialect;
    }

    /**
     * Each call runs the constant's lambda and so builds a new PODBData instance.
     */
    public PODBData createPODBData(JPOInterface iface, JPOIniInterface ini) {
        return factory.apply(iface, ini);
    }

    public static PODbmsProfile detect(String url, String driverClassName) {
        String u = url == null ? "" : url.toLowerCase(Locale.ROOT);
        String d = driverClassName == null ? "" : driverClassName.toLowerCase(Locale.ROOT);
        if (u.startsWith("jdbc:oracle:") || d.contains("oracle")) {
            return ORACLE;
        }
        if (u.startsWith("jdbc:sqlserver:") || u.startsWith("jdbc:jtds:sqlserver:")
                || d.contains("sqlserver") || d.contains("jtds")) {
            return MSSQLSERVER;
        }
        if (u.startsWith("jdbc:derby://") || (d.contains("clientdriver") && d.contains("derby"))) {
            return DERBY_CLIENT;
        }
        if (u.startsWith("jdbc:derby:") || d.contains("embeddeddriver") || d.contains("derby")) {
            return DERBY_SERVER;
        }
        throw new IllegalArgumentException(
                "Unsupported JDBC URL/driver for Planout (expected oracle, sqlserver or derby): url="
                        + url + ", driver=" + driverClassName);
    }

    /**
     * Throws for null or for any name that matches no profile; it never returns null.
     */
    public static PODbmsProfile fromDbmsName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("dbms name is null");
        }

        for (PODbmsProfile p : values()) {
            if (p.dbmsName.equalsIgnoreCase(name)) {
                return p;
            }
        }
        throw new IllegalArgumentException("Unknown Planout DBMS name: " + name);
    }

    /**
     * Seeds per-DBMS INI keys from server {@link DPIDBInfo}.
     */
    public void seedConnectionParams(JPOInterface iface, DPIDBInfo info) {
        // A driver supplied by the server wins; a null or empty one falls back to this profile's
        // default.
        String driver
                = (info.mDriver != null && !info.mDriver.isEmpty())
                ? info.mDriver
                : defaultDriver;

        switch (this) {
            case ORACLE:
                // The URL, user and password keys are always overwritten, with null written as "".
                // The password goes under both the pwd and password keys, and the pwdsv flag is
                // set to "1".
                iface.writeIniMap("db_url_oracle", nullToEmpty(info.mUrl));
                iface.writeIniMap("db_user_oracle", nullToEmpty(info.mUser));
                iface.writeIniMap("db_pwd_oracle", nullToEmpty(info.mPwd));
                iface.writeIniMap("db_password_oracle", nullToEmpty(info.mPwd));
                iface.writeIniMap("db_pwdsv_oracle", "1");

                // ensureIniValue fills only keys that are absent or empty, so host, port and
                // database values already stored are kept.
                ensureIniValue(iface, "db_host_oracle", "localhost");
                ensureIniValue(iface, "db_port_oracle", "1521");
                ensureIniValue(iface, "db_db_oracle", "XE");
                break;

            case MSSQLSERVER:
                iface.writeIniMap("db_url_mssqlserver", nullToEmpty(info.mUrl));
                iface.writeIniMap("db_user_mssqlserver", nullToEmpty(info.mUser));
                iface.writeIniMap("db_pwd_mssqlserver", nullToEmpty(info.mPwd));
                iface.writeIniMap("db_password_mssqlserver", nullToEmpty(info.mPwd));
                iface.writeIniMap("db_pwdsv_mssqlserver", "1");

                // URL parsing runs before the defaults, so parsed values take precedence and the
                // defaults only fill what the URL lacked.
                seedMssqlUrlParts(iface, info.mUrl);
                ensureIniValue(iface, "db_host_mssqlserver", "localhost");
                ensureIniValue(iface, "db_port_mssqlserver", "1433");
                ensureIniValue(iface, "db_database_mssqlserver", "planout");
                ensureIniValue(iface, "db_instance_mssqlserver", "MSSQLSERVER");
                break;

            case DERBY_SERVER:
            case DERBY_CLIENT:
                // The Derby server and client profiles write the same keys. No URL key is stored,
                // only the parts parsed from it.
                iface.writeIniMap("db_user_derby", nullToEmpty(info.mUser));
                iface.writeIniMap("db_pwd_derby", nullToEmpty(info.mPwd));
                iface.writeIniMap("db_pwdsv_derby", "1");

                seedDerbyUrlParts(iface, info.mUrl);
                ensureIniValue(iface, "db_host_derby", "localhost");
                ensureIniValue(iface, "db_port_derby", "1528");
                break;

            // Unreachable with the four current constants; a new constant without a case here
            // fails at runtime.
            default:
                throw new IllegalStateException("Unhandled profile: " + this);
        }

        // Writes the effective driver back into info, so the caller sees the default when the
        // server sent none.
        if (info.mDriver == null || info.mDriver.isEmpty()) {
            info.mDriver = driver;
        }
    }
    /**
     * Best-effort extraction of database, instance, host and port from a SQL Server JDBC URL into
     * the SQL Server INI keys.
     */
    private void seedMssqlUrlParts(JPOInterface iface, String url) {
        // A null or empty URL writes nothing here, and the defaults that follow apply.
        if (url == null || url.isEmpty()) {
            return;
        }
        String lower = url.toLowerCase(Locale.ROOT);

        // databaseName is preferred; "database" is read only when databaseName is absent.
        String db = extractSqlServerProperty(url, "databaseName");
        if (db == null) {
            db = extractSqlServerProperty(url, "database");
        }
        if (db != null && !db.isEmpty()) {
            iface.writeIniMap("db_database_mssqlserver", db);
        }

        String instance = extractSqlServerProperty(url, "instanceName");
        if (instance != null && !instance.isEmpty()) {
            iface.writeIniMap("db_instance_mssqlserver", instance);
        }

        int scheme = lower.indexOf("://");
        if (scheme >= 0) {
            String hostPart = url.substring(scheme + 3);
            int semi = hostPart.indexOf(';');
            if (semi >= 0) hostPart = hostPart.substring(0, semi);
            int slash = hostPart.indexOf('/');
            if (slash >= 0) hostPart = hostPart.substring(0, slash);
            int colon = hostPart.lastIndexOf(':');
            if (colon >= 0) {
                iface.writeIniMap("db_host_mssqlserver", hostPart.substring(0, colon));
                iface.writeIniMap("db_port_mssqlserver", hostPart.substring(colon + 1));
            } else if (!hostPart.isEmpty()) {
                iface.writeIniMap("db_host_mssqlserver", hostPart);
            }
        }
    }

    /**
     * Splits the URL on ';' and returns the trimmed value of the first segment whose key matches
     * name, ignoring case. For example, "databaseName = planout" yields "planout". Segments with
     * no '=' or with '=' in first position are skipped; the result is null when no segment
     * matches.
     */
    private static String extractSqlServerProperty(String url, String name) {
        String[] parts = url.split(";");
        for (String part : parts) {
            int eq = part.indexOf('=');
            if (eq <= 0) continue;
            String key = part.substring(0, eq).trim();
            if (key.equalsIgnoreCase(name)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private void seedDerbyUrlParts(JPOInterface iface, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (url.startsWith("jdbc:derby://")) {
            String rest = url.substring("jdbc:derby://".length());
            int slash = rest.indexOf('/');
            String hostPort = slash >= 0 ? rest.substring(0, slash) : rest;
            // A client URL without a '/' stores an empty database name, which replaces any
            // existing value.
            String db = slash >= 0 ? rest.substring(slash + 1) : "";
            int semi = db.indexOf(';');
            if (semi >= 0) {
                db = db.substring(0, semi);
            }
            int colon = hostPort.lastIndexOf(':');
            if (colon >= 0) {
                iface.writeIniMap("db_host_derby", hostPort.substring(0, colon));
                iface.writeIniMap("db_port_derby", hostPort.substring(colon + 1));
            } else {
                iface.writeIniMap("db_host_derby", hostPort);
            }

            iface.writeIniMap("db_db_derby", db);
        } else if (url.startsWith("jdbc:derby:")) {
            String path = url.substring("jdbc:derby:".length());
            int semi = path.indexOf(';');
            if (semi >= 0) {
                path = path.substring(0, semi);
            }
            iface.writeIniMap("db_db_derby", path);
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * The default is written only when the stored value is null or empty; any other value is left
     * as it is.
     */
    private static void ensureIniValue(JPOInterface iface, String key, String defaultValue) {
        String current = iface.readIniMap(key);
        if (current == null || current.isEmpty()) {
            iface.writeIniMap(key, defaultValue);
        }
    }
}
