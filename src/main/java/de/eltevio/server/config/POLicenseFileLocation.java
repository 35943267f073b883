/*
 * Computes where license files live from system properties, falling back to a conf directory under
 * catalina.base or, failing that, user.dir. resolveLicenseDir is the common base: the demo file
 * and backup directory always sit inside it, while the main license file may be named directly.
 * Paths are computed anew on every call.
 */
package de.eltevio.server.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves planout license file locations: Java system properties, then catalina.base (Tomcat) / user.dir.
 */
public final class POLicenseFileLocation {

    private static final Logger LOG = LoggerFactory.getLogger(POLicenseFileLocation.class);

    public static final String PROP_LICENSE_FILE = "planout.license.file";
    public static final String PROP_LICENSE_DIR = "planout.license.dir";
    public static final String LIZENZFILE = "lizenz.txt";
    public static final String DEMOLIZENZFILE = "lizenzd.txt";

    private POLicenseFileLocation() {
    }

    /**
     * Precedence: the dir property, then the parent of the file property's path, then
     * catalina.base/conf, then user.dir/conf; a file property whose path has no parent falls
     * through to catalina.base.
     */
    public static Path resolveLicenseDir() {
        String dir = System.getProperty(PROP_LICENSE_DIR);
        if (dir != null && !dir.trim().isEmpty()) {
            return POPathMacros.toAbsolutePath(dir);
        }
        String file = System.getProperty(PROP_LICENSE_FILE);
        if (file != null && !file.trim().isEmpty()) {
            Path p = POPathMacros.toAbsolutePath(file);
            Path parent = p.getParent();
            if (parent != null) {
                return parent;
            }
        }
        String catalinaBase = System.getProperty("catalina.base");
        if (catalinaBase != null && !catalinaBase.trim().isEmpty()) {
            return Paths.get(catalinaBase.trim(), "conf").toAbsolutePath().normalize();
        }
        return Paths.get(System.getProperty("user.dir"), "conf").toAbsolutePath().normalize();
    }

    public static Path resolveLicenseFile() {
        // The file property is used even when the dir property points elsewhere; only without it
        // is lizenz.txt looked up in resolveLicenseDir.
        String file = System.getProperty(PROP_LICENSE_FILE);
        if (file != null && !file.trim().isEmpty()) {
            return POPathMacros.toAbsolutePath(file);
        }
        return resolveLicenseDir().resolve(LIZENZFILE);
    }

    public static Path resolveDemoLicenseFile() {
        return resolveLicenseDir().resolve(DEMOLIZENZFILE);
    }

    public static Path resolveLicenseBackupDir() {
        return resolveLicenseDir().resolve("licensebackup");
    }

    /** Creates {@link #resolveLicenseDir()} if missing. */
    public static Path ensureLicenseDir() {
        Path dir = resolveLicenseDir();
        try {
            // Failure is only logged and the path is still returned, so callers may get a
            // directory that does not exist.
            Files.createDirectories(dir);
        } catch (IOException ex) {
            LOG.warn("Could not create license directory {}", dir, ex);
        }
        return dir;
    }
}
