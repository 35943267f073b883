/*
 * Holds server settings kept outside the database in a Properties file, with one shared instance
 * per file path. forPath caches instances by their normalized absolute path, and the constructor
 * loads the file before the instance is published. Every read and write of the properties goes
 * through a single lock per instance. setValue writes the whole file back after each change unless
 * persistence is turned off, in which case values live only in memory.
 */
package de.eltevio.server.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central store for non-database server configuration ({@code planout-server.properties}).
 * <p>
 * Default path: {@code <catalina.base>/conf/planout-server.properties}<br>
 * Override: {@code -Dplanout.server.config=<absolute-path>}
 */
public final class POServerPropertiesStore {
    private static final Logger LOG = LoggerFactory.getLogger(POServerPropertiesStore.class);

    public static final String PROP_CONFIG_PATH = "planout.server.config";

    public static final String DEFAULT_FILE_NAME = "planout-server.properties";

    /**
     * Keys are normalized absolute path strings, so different spellings of one file share one
     * instance and one lock.
     */
    private static final Map<String, POServerPropertiesStore> INSTANCES = new ConcurrentHashMap<>();

    private final Path path;
    private final Properties props = new Properties();
    private final Object lock = new Object();
    /**
     * Volatile, so a change is seen by other threads without the lock. saveUnlocked checks it
     * again.
     */
    private volatile boolean persistEnabled = true;

    private POServerPropertiesStore(Path path) {
        this.path = path.toAbsolutePath().normalize();
        load();
    }

    /** When false, reads still work but save() / writes do not create or update the file. */
    public void setPersistEnabled(boolean enabled) {
        this.persistEnabled = enabled;
        if (!enabled) {
            LOG.info("Server properties file persistence disabled (DB is source of truth): {}", path);
        }
    }

    public boolean isPersistEnabled() {
        return persistEnabled;
    }

    /**
     * True when a {@code .migrated*} archive exists next to the given properties file.
     */
    public static boolean hasMigratedArchive(Path activePath) {
        if (activePath == null) {
            return false;
        }
        Path parent = activePath.getParent();
        String name = activePath.getFileName() != null ? activePath.getFileName().toString() : "";
        if (parent == null || name.isEmpty()) {
            // Without a parent or file name, only the exact "<path>.migrated" file is tested.
            return Files.isRegularFile(Paths.get(activePath + ".migrated"));
        }
        try (DirectoryStream<Path> stream =
                Files.newDirectoryStream(parent, name + ".migrated*")) {
            return stream.iterator().hasNext();
        } catch (IOException e) {
            // An IOException, such as a missing parent directory, falls back to testing the exact
            // ".migrated" file only.
            return Files.isRegularFile(parent.resolve(name + ".migrated"));
        }
    }

    /**
     * Resolves the configuration file path.
     */
    public static Path resolvePath() {
        // Precedence runs from the override property, expanded through POPathMacros, to
        // catalina.base/conf, then the working directory.
        String override = System.getProperty(PROP_CONFIG_PATH);
        if (override != null && !override.trim().isEmpty()) {
            return POPathMacros.toAbsolutePath(override);
        }
        String catalinaBase = System.getProperty("catalina.base");
        if (catalinaBase != null && !catalinaBase.trim().isEmpty()) {
            return Paths.get(catalinaBase.trim(), "conf", DEFAULT_FILE_NAME).toAbsolutePath()
                    .normalize();
        }
        return Paths.get(System.getProperty("user.dir"), DEFAULT_FILE_NAME).toAbsolutePath()
                .normalize();
    }

    public static POServerPropertiesStore getDefault() {
        return forPath(resolvePath());
    }

    public static POServerPropertiesStore forPath(Path path) {
        Path normalized = path.toAbsolutePath().normalize();
        // computeIfAbsent builds the instance, and so loads the file, at most once per key.
        return INSTANCES.computeIfAbsent(normalized.toString(), k -> new POServerPropertiesStore(normalized));
    }

    public static POServerPropertiesStore forPath(String path) {
        return forPath(Paths.get(path));
    }

    public Path getPath() {
        return path;
    }

    /** Property key as {@code section.key}; the key alone when no section is given. */
    public static String toPropertyKey(String section, String key) {
        if (section == null || section.isEmpty()) {
            return key;
        }
        return section + "." + key;
    }

    public String getValue(String section, String key) {
        synchronized (lock) {
            return props.getProperty(toPropertyKey(section, key));
        }
    }

    public String getValue(String section, String key, String defaultValue) {
        String v = getValue(section, key);
        // An empty stored value is treated like a missing one.
        return v == null || v.isEmpty() ? defaultValue : v;
    }

    public void setValue(String section, String key, String value) throws IOException {
        synchronized (lock) {
            String propKey = toPropertyKey(section, key);
            // A null value removes the key rather than storing an empty string.
            if (value == null) {
                props.remove(propKey);
            } else {
                props.setProperty(propKey, value);
            }
            // Each call rewrites the whole file, so setting many keys one by one writes the file
            // many times.
            if (persistEnabled) {
                saveUnlocked();
            }
        }
    }

    public void load() {
        synchronized (lock) {
            // Clearing first drops keys that are no longer in the file. A missing file leaves the
            // store empty, and a read error is logged, not thrown.
            props.clear();
            if (!Files.exists(path)) {
                LOG.info("Server properties file not found (will be created on first save): {}", path);
                return;
            }
            try (InputStream in = Files.newInputStream(path)) {
                props.load(in);
                LOG.info("Loaded server properties from {}", path);
            } catch (IOException ex) {
                LOG.error("Failed to load server properties from " + path, ex);
            }
        }
    }

    public void save() throws IOException {
        synchronized (lock) {
            if (!persistEnabled) {
                LOG.debug("Skip properties save (persist disabled): {}", path);
                return;
            }
            saveUnlocked();
        }
    }

    /**
     * The caller must hold the lock. Files.newOutputStream truncates an existing file before the
     * full property set is written.
     */
    private void saveUnlocked() throws IOException {
        if (!persistEnabled) {
            return;
        }
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        try (OutputStream out = Files.newOutputStream(path)) {
            props.store(out, "PLANOUT server configuration (non-DB). DB via JNDI jdbc/planout.");
        }
    }

    public boolean exists() {
        // Checks the file on disk, not the lock or any in-memory values.
        return Files.exists(path);
    }
}
