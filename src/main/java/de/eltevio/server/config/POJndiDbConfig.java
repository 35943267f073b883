/*
 * Resolves the active database configuration from one of three sources: a JNDI DataSource, an
 * existing PODBData, or connection parameters received over server remoting. It stores the result
 * in a process-wide singleton and logs it with the password masked. tryApplyFromJndi looks up the
 * DataSource and reads URL, user, password and driver from it by reflection through extractDbInfo.
 * It then detects a PODbmsProfile from URL and driver and has that profile build and seed the
 * PODBData on the JPOInterface. Each entry point replaces the shared volatile instance, so
 * getInstance returns the configuration applied last, or null before any.
 */
package de.eltevio.server.config;

import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.DB.PODbConnectionParams;
import de.eltevio.planout.common.DB.PODbmsProfile;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the planout database from Tomcat JNDI and registers its PODBData on a
 * JPOInterface. The active URL/driver/user are logged whenever a configuration is applied.
 */
public final class POJndiDbConfig {

    private static final Logger LOG = LoggerFactory.getLogger(POJndiDbConfig.class);

    /**
     * The only name tryApplyFromJndi binds to; the alternative names probed in
     * logAvailableJndiResources are only logged, never used.
     */
    public static final String JNDI_DATASOURCE = "java:comp/env/jdbc/planout";

    /**
     * Written only by tryApplyFromJndi, registerFromPODBData and applyConnectionParams, and the
     * last writer wins; volatile so a thread calling getInstance sees the latest fully constructed
     * object.
     */
    private static volatile POJndiDbConfig instance;

    private final DataSource dataSource;
    private final DPIDBInfo dbInfo;
    private final PODbmsProfile profile;
    /**
     * True only for instances built by tryApplyFromJndi; the other two paths leave dataSource
     * null, so callers must check this or null before using getDataSource.
     */
    private final boolean fromJndi;

    /**
     * Used by sanitizePassword: a getter result equal to this text, or starting with its first
     * three words, is treated as no password, so it is never passed on or logged as one.
     */
    private static final String TOMCAT_PASSWORD_UNAVAILABLE = "Password not available as DataSource/JMX operation.";

    private POJndiDbConfig(DataSource dataSource, DPIDBInfo dbInfo, PODbmsProfile profile, boolean fromJndi) {
        this.dataSource = dataSource;
        this.dbInfo = dbInfo;
        this.profile = profile;
        this.fromJndi = fromJndi;
    }

    public static POJndiDbConfig getInstance() {
        return instance;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DPIDBInfo getDbInfo() {
        return dbInfo;
    }

    public PODbmsProfile getProfile() {
        return profile;
    }

    public boolean isFromJndi() {
        return fromJndi;
    }

    /**
     * The password here is null when the source's getters did not reveal it, so the resulting
     * params then carry no password.
     */
    public PODbConnectionParams toConnectionParams() {
        return new PODbConnectionParams(dbInfo.mUrl, dbInfo.mUser, dbInfo.mPwd, dbInfo.mDriver,
                profile.getDbmsName());
    }

    /**
     * Returns true only after the DataSource was found, its URL read, the PODBData set on iface
     * and instance replaced; any failure returns false and leaves the previous instance in place.
     */
    public static boolean tryApplyFromJndi(JPOInterface iface) {
        try {
            InitialContext ctx = new InitialContext();
            // The full listing does one lookup per bound name and may open pool connections
            // through extractDbInfo, so it only runs when debug logging is enabled.
            if (LOG.isDebugEnabled()) {
                logAvailableJndiResources(ctx);
            }
            LOG.info("Looking up primary DataSource: {}", JNDI_DATASOURCE);
            Object lookedUp = ctx.lookup(JNDI_DATASOURCE);
            LOG.info("JNDI lookup OK: name={}, type={}", JNDI_DATASOURCE,
                    lookedUp == null ? "null" : lookedUp.getClass().getName());
            // A binding of another type, or null, yields false without an exception; the
            // NamingException branch below only covers a name that cannot be resolved.
            if (!(lookedUp instanceof DataSource)) {
                LOG.warn("JNDI {} is not a DataSource: {}", JNDI_DATASOURCE, lookedUp);
                return false;
            }
            DataSource ds = (DataSource) lookedUp;
            DPIDBInfo info = extractDbInfo(ds);
            PODbmsProfile profile = PODbmsProfile.detect(info.mUrl, info.mDriver);
            // Detection runs first, from the URL and whatever driver was read, so an empty driver
            // can be filled with that profile's default driver.
            if (info.mDriver == null || info.mDriver.isEmpty()) {
                info.mDriver = profile.getDefaultDriver();
            }
            LOG.info("=== Active DB resource (from JNDI) ===");
            LOG.info("  JNDI name : {}", JNDI_DATASOURCE);
            LOG.info("  DBMS      : {} (detected from URL/driver)", profile.getDbmsName());
            LOG.info("  Driver    : {}", info.mDriver);
            LOG.info("  URL       : {}", info.mUrl);
            LOG.info("  User      : {}", info.mUser);
            LOG.info("  Password  : {}", maskSecret(info.mPwd));
            LOG.info("  Dialect   : {}", profile.getHibernateDialect());
            LOG.info("  DS class  : {}", ds.getClass().getName());
            LOG.info("======================================");

            // The PODBData is built from iface's ini, the connection details are seeded through
            // the profile, and only then is the data set on iface; applyConnectionParams follows
            // the same sequence.
            PODBData data = profile.createPODBData(iface, iface.getIni());
            profile.seedConnectionParams(iface, info);
            iface.setDBData(data);
            // Assigned last, so getInstance never exposes a configuration whose iface setup threw.
            instance = new POJndiDbConfig(ds, info, profile, true);
            return true;
        } catch (NamingException ex) {
            // A missing binding is logged by message only; other failures, such as extractDbInfo's
            // IllegalStateException for a DataSource with no readable URL, are logged with their
            // stack trace below.
            LOG.error("Required JNDI DataSource missing at {}: {}", JNDI_DATASOURCE, ex.getMessage());
            return false;
        } catch (Exception ex) {
            LOG.error("Failed to apply JNDI DB config from {}", JNDI_DATASOURCE, ex);
            return false;
        }
    }

    /**
     * Records an already built PODBData without touching any JPOInterface and without filling a
     * default driver; null data or null DB info is ignored and keeps the previous instance.
     */
    public static void registerFromPODBData(PODBData data) {
        if (data == null || data.getDBInfo() == null) {
            return;
        }
        DPIDBInfo info = data.getDBInfo();
        PODbmsProfile profile = PODbmsProfile.detect(info.mUrl, info.mDriver);
        instance = new POJndiDbConfig(null, info, profile, false);
        LOG.info("=== Active DB resource (registered PODBData) ===");
        LOG.info("  DBMS      : {}", profile.getDbmsName());
        LOG.info("  Driver    : {}", info.mDriver);
        LOG.info("  URL       : {}", info.mUrl);
        LOG.info("  User      : {}", info.mUser);
        LOG.info("  Password  : {}", maskSecret(info.mPwd));
        LOG.info("================================================");
    }

    /**
     * Applies remotely received parameters the same way tryApplyFromJndi applies JNDI values, but
     * with no DataSource; null params or an empty URL throws before anything is changed.
     */
    public static void applyConnectionParams(JPOInterface iface, PODbConnectionParams params) {
        if (params == null || params.getUrl() == null || params.getUrl().isEmpty()) {
            throw new IllegalArgumentException("PODbConnectionParams missing URL");
        }
        DPIDBInfo info = new DPIDBInfo();
        info.mUrl = params.getUrl();
        info.mUser = params.getUser();
        info.mPwd = params.getPassword();
        info.mDriver = params.getDriver();
        // A non-empty DBMS name in the params wins over detection; only without one is the profile
        // detected from URL and driver.
        PODbmsProfile profile = params.getDbmsName() != null && !params.getDbmsName().isEmpty()
                ? PODbmsProfile.fromDbmsName(params.getDbmsName())
                : PODbmsProfile.detect(info.mUrl, info.mDriver);
        if (info.mDriver == null || info.mDriver.isEmpty()) {
            info.mDriver = profile.getDefaultDriver();
        }
        PODBData data = profile.createPODBData(iface, iface.getIni());
        profile.seedConnectionParams(iface, info);
        iface.setDBData(data);
        instance = new POJndiDbConfig(null, info, profile, false);
        LOG.info("=== Active DB resource (from server remoting) ===");
        LOG.info("  Source    : HttpInvoker IPODbConfigService");
        LOG.info("  DBMS      : {}", profile.getDbmsName());
        LOG.info("  Driver    : {}", info.mDriver);
        LOG.info("  URL       : {}", info.mUrl);
        LOG.info("  User      : {}", info.mUser);
        LOG.info("  Password  : {}", maskSecret(info.mPwd));
        LOG.info("=================================================");
    }

    /**
     * Diagnostic only: prints the java:comp/env tree, then tries a fixed list of alternative names
     * so a binding under another name shows up; an unbound name only produces a debug line.
     */
    static void logAvailableJndiResources(InitialContext ctx) {
        LOG.info("=== JNDI resources visible to this webapp ===");
        listContext(ctx, "java:comp/env", 0);
        String[] probes = { "java:comp/env/jdbc", "java:/comp/env/jdbc", "jdbc/planout", "jdbc/PlanoutDB" };
        for (String name : probes) {
            try {
                Object o = ctx.lookup(name);
                LOG.info("  ALSO FOUND: {} -> {}", name, o == null ? "null" : o.getClass().getName());
                if (o instanceof DataSource) {
                    try {
                        DPIDBInfo tip = extractDbInfo((DataSource) o);
                        LOG.info("             URL={}, user={}, driver={}", tip.mUrl, tip.mUser, tip.mDriver);
                    } catch (Exception ex) {
                        LOG.info("             (could not read pool props: {})", ex.toString());
                    }
                }
            } catch (NamingException ignored) {
                LOG.debug("  not bound: {}", name);
            }
        }
        LOG.info("=============================================");
    }

    /**
     * Recursively logs a naming context. At depth 0, path is a name looked up in ctx; deeper calls
     * receive the child context itself and use path only for display. Children are collected
     * before visiting so an empty context can be reported as "(empty)".
     */
    private static void listContext(Context ctx, String path, int depth) {
        // Two spaces per level, starting at one level and capped at eight, e.g. depth 0 gives 2
        // spaces and depth 3 gives 8.
        String indent = "  ".repeat(Math.min(depth + 1, 8));
        try {
            Object node = depth == 0 ? ctx.lookup(path) : ctx;
            if (!(node instanceof Context)) {
                LOG.info("{}{} -> {}", indent, path, node == null ? "null" : node.getClass().getName());
                return;
            }
            LOG.info("{}[Context] {}", indent, path);
            NamingEnumeration<NameClassPair> list = ((Context) node).list("");
            List<NameClassPair> pairs = new ArrayList<NameClassPair>();
            while (list.hasMore()) {
                pairs.add(list.next());
            }
            if (pairs.isEmpty()) {
                LOG.info("{}  (empty)", indent);
                return;
            }
            for (NameClassPair pair : pairs) {
                // Avoids a double slash, e.g. "java:comp/env" plus "jdbc" gives
                // "java:comp/env/jdbc".
                String childPath = path.endsWith("/") ? path + pair.getName() : path + "/" + pair.getName();
                // A failing lookup of one child is logged and the loop moves on; a failure for
                // path itself lands in the outer catch.
                try {
                    Object child = ((Context) node).lookup(pair.getName());
                    if (child instanceof Context) {
                        listContext((Context) child, childPath, depth + 1);
                    } else if (child instanceof DataSource) {
                        LOG.info("{}  {} -> DataSource ({})", indent, pair.getName(), child.getClass().getName());
                        try {
                            DPIDBInfo tip = extractDbInfo((DataSource) child);
                            LOG.info("{}      url={}, user={}, driver={}", indent, tip.mUrl, tip.mUser, tip.mDriver);
                        } catch (Exception ex) {
                            LOG.info("{}      (pool props unavailable: {})", indent, ex.toString());
                        }
                    } else {
                        LOG.info("{}  {} -> {} ({})", indent, pair.getName(), pair.getClassName(),
                                child == null ? "null" : child.getClass().getName());
                    }
                } catch (NamingException ex) {
                    LOG.info("{}  {} -> ERROR listing: {}", indent, pair.getName(), ex.getMessage());
                }
            }
        } catch (NamingException ex) {
            LOG.info("{}{} not available ({})", indent, path, ex.getMessage());
        }
    }

    /**
     * Reads connection details from any DataSource class with matching public no-argument getters,
     * tried by reflection. Falls back step by step: direct getters, then a nested pool object,
     * then metadata of a real connection. Throws IllegalStateException if no URL is found, while
     * user, password and driver may stay null.
     */
    static DPIDBInfo extractDbInfo(DataSource ds) throws Exception {
        DPIDBInfo info = new DPIDBInfo();
        info.mUrl = invokeStringGetter(ds, "getUrl", "getURL", "getJdbcUrl");
        info.mUser = invokeStringGetter(ds, "getUsername", "getUser");
        // Sanitizing here turns a hidden-password text into null, which makes the pool object's
        // password be tried next.
        info.mPwd = sanitizePassword(invokeStringGetter(ds, "getPassword"));
        info.mDriver = invokeStringGetter(ds, "getDriverClassName", "getDriverClass");

        // Values from this nested object fill only fields still blank after the direct getters.
        Object pool = invokeGetter(ds, "getPoolProperties", "getPool");
        if (pool != null) {
            if (isBlank(info.mUrl)) {
                info.mUrl = invokeStringGetter(pool, "getUrl", "getURL", "getJdbcUrl");
            }
            if (isBlank(info.mUser)) {
                info.mUser = invokeStringGetter(pool, "getUsername", "getUser");
            }
            if (isBlank(info.mPwd)) {
                info.mPwd = sanitizePassword(invokeStringGetter(pool, "getPassword"));
            }
            if (isBlank(info.mDriver)) {
                info.mDriver = invokeStringGetter(pool, "getDriverClassName", "getDriverClass");
            }
        }
        // A corrected URL is also written back to the DataSource and pool through any matching
        // setter, so connections opened later use it, not only the returned info.
        if (!isBlank(info.mUrl)) {
            String normalized = normalizeDerbyEmbeddedWindowsUrl(info.mUrl);
            if (!normalized.equals(info.mUrl)) {
                LOG.warn("Normalized Derby embedded JDBC URL (removed erroneous slash before drive letter): {} → {}",
                        info.mUrl, normalized);
                info.mUrl = normalized;
                trySetUrl(ds, normalized);
                if (pool != null) {
                    trySetUrl(pool, normalized);
                }
            }
        }
        // Last resort: opens a connection, which try-with-resources closes, and takes the URL, and
        // the user if still blank, from its metadata; any failure is logged at debug and falls
        // through to the exception below.
        if (isBlank(info.mUrl)) {
            try (Connection conn = ds.getConnection()) {
                if (conn != null && conn.getMetaData() != null) {
                    String metaUrl = conn.getMetaData().getURL();
                    if (!isBlank(metaUrl)) {
                        info.mUrl = metaUrl;
                        LOG.info("JDBC URL resolved via Connection.getMetaData().getURL()");
                    }
                    if (isBlank(info.mUser)) {
                        info.mUser = conn.getMetaData().getUserName();
                    }
                }
            } catch (Exception ex) {
                LOG.debug("Could not resolve JDBC URL via getConnection(): {}", ex.toString());
            }
        }
        if (isBlank(info.mUrl)) {
            throw new IllegalStateException(
                    "Could not read JDBC URL from DataSource " + ds.getClass().getName()
                            + " (getUrl/getURL empty). The JNDI name is bound, but the Resource has no url=. "
                            + "Dev: copy config/samples/context-jdbc-planout.xml.sample → config/local/context.xml, "
                            + "uncomment one DBMS block, rebuild war (Gradle overlay). "
                            + "Prod: define url= on Tomcat Resource jdbc/planout (factory=org.apache.tomcat.jdbc.pool.DataSourceFactory).");
        }
        // A missing password is not an error; the returned info then has a null mPwd.
        if (isBlank(info.mPwd)) {
            LOG.info("JNDI DataSource password not readable via getters (Tomcat may hide it for JMX); "
                    + "server JDBC should use DataSource.getConnection(). Client remoting may lack SQL password.");
        }
        return info;
    }

    /**
     * Turns an embedded Derby URL with a stray slash before a Windows drive letter
     * (jdbc:derby:/C:...) into jdbc:derby:C:...; network URLs (jdbc:derby://) stay unchanged.
     */
    static String normalizeDerbyEmbeddedWindowsUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("jdbc:derby://")) {
            return url;
        }
        // The prefix is compared case-insensitively over 12 characters, index 12 must be a letter
        // and index 13 a colon, and at least one character must follow. For example,
        // "jdbc:derby:/C:/db" becomes "jdbc:derby:C:/db", while "jdbc:derby:/C:" (length 14) is
        // kept. The result always has a lowercase prefix.
        if (url.length() >= 15
                && url.regionMatches(true, 0, "jdbc:derby:/", 0, 12)
                && Character.isLetter(url.charAt(12))
                && url.charAt(13) == ':') {
            return "jdbc:derby:" + url.substring(12);
        }
        return url;
    }

    /**
     * Tries setUrl, setURL and setJdbcUrl in order and stops at the first that exists and
     * succeeds; a setter that throws is logged at debug and the next name is tried; if none
     * exists, nothing changes.
     */
    private static void trySetUrl(Object target, String url) {
        if (target == null || url == null) {
            return;
        }
        for (String name : new String[] { "setUrl", "setURL", "setJdbcUrl" }) {
            try {
                Method m = target.getClass().getMethod(name, String.class);
                m.invoke(target, url);
                LOG.info("Applied normalized JDBC URL via {}.{}()", target.getClass().getSimpleName(), name);
                return;
            } catch (NoSuchMethodException ignored) {
                // try next setter name
            } catch (Exception ex) {
                LOG.debug("Could not {} on {}: {}", name, target.getClass().getName(), ex.toString());
            }
        }
    }

    private static String sanitizePassword(String pwd) {
        if (pwd == null) {
            return null;
        }
        // Any other value, including an empty string, is returned unchanged.
        if (TOMCAT_PASSWORD_UNAVAILABLE.equals(pwd)
                || pwd.startsWith("Password not available")) {
            return null;
        }
        return pwd;
    }

    /**
     * Logs only a length hint capped at 8, e.g. a 5-character password prints "*****" and a
     * 20-character one prints eight asterisks.
     */
    private static String maskSecret(String s) {
        if (s == null || s.isEmpty()) {
            return "(empty)";
        }
        return "*".repeat(Math.min(s.length(), 8));
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * The first getter's result goes through String.valueOf, so a non-String value becomes its
     * text; null stays null.
     */
    private static String invokeStringGetter(Object target, String... methodNames) {
        Object value = invokeGetter(target, methodNames);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Returns the result of the first getter name that exists, even if that result is null, so a
     * null getUrl stops getURL from being tried. Missing names are skipped silently; a getter that
     * throws is logged and the next name is tried. Returns null for a null target or when nothing
     * matches.
     */
    private static Object invokeGetter(Object target, String... methodNames) {
        if (target == null) {
            return null;
        }
        for (String name : methodNames) {
            try {
                Method m = target.getClass().getMethod(name);
                return m.invoke(target);
            } catch (NoSuchMethodException ignored) {
                // try next getter name
            } catch (Exception ex) {
                LOG.debug("Getter {} failed on {}: {}", name, target.getClass().getName(), ex.toString());
            }
        }
        return null;
    }
}
