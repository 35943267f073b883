/*
 * Logs a block of INFO lines on each call, showing the filesystem locations the server resolves
 * for its properties file, license file and demo license, plus catalina.home, catalina.base and
 * planout.runtime. The paths come from POServerPropertiesStore and POLicenseFileLocation, so the
 * block shows exactly what those classes resolve. The source labels only report which system
 * properties are set. The class is a static utility with a private constructor.
 */
package de.eltevio.server.config;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Emits a single clear startup block with resolved filesystem paths for server config, license, demo license, and where JNDI is expected.
 */
public final class POConfigLocationsBanner {

    private static final Logger LOG = LoggerFactory.getLogger(POConfigLocationsBanner.class);

    private POConfigLocationsBanner() {
    }

    public static void logResolvedLocations() {
        LOG.info("=== PLANOUT config locations ===");

        String catalinaHome = System.getProperty("catalina.home");
        String catalinaBase = System.getProperty("catalina.base");
        LOG.info("  catalina.home     : {}", absOrUnset(catalinaHome));
        LOG.info("  catalina.base     : {}", absOrUnset(catalinaBase));
        // Backslashes are turned into slashes first so the check also works for Windows paths, and
        // both directory names must appear before the hint is logged.
        if (catalinaBase != null && catalinaBase.replace('\\', '/').contains("/JetBrains/") && catalinaBase.replace('\\', '/').contains("/tomcat/")) {
            LOG.info("  note              : catalina.base is an IntelliJ-managed Tomcat base (not CATALINA_HOME). "
                    + "Prefer -Dplanout.server.config / -Dplanout.license.file → config/local/ for transparent Dev paths.");
        }

        String runtime = System.getProperty("planout.runtime");
        LOG.info("  planout.runtime   : {}", runtime != null && !runtime.isEmpty() ? runtime : "(unset)");

        String configOverride = System.getProperty("planout.server.config");
        Path configPath = POServerPropertiesStore.resolvePath();
        // A property that is blank after trimming counts as unset, so the label says default even
        // though the property exists.
        boolean configOverrideSet = configOverride != null && !configOverride.trim().isEmpty();
        LOG.info("  server.properties : {}", configPath);
        // Files.isRegularFile reports false for a directory as well as for a missing file.
        LOG.info("                      exists={}, source={}",
                Files.isRegularFile(configPath),
                configOverrideSet ? "-Dplanout.server.config" : "default (${catalina.base}/conf or user.dir)");

        String licenseFileOverride = System.getProperty("planout.license.file");
        String licenseDirOverride = System.getProperty("planout.license.dir");
        Path licenseFile = POLicenseFileLocation.resolveLicenseFile();
        Path demoLicense = POLicenseFileLocation.resolveDemoLicenseFile();
        String licenseSource;
        // In the label, a license file override takes precedence over a directory override, and
        // blank values count as unset.
        if (licenseFileOverride != null && !licenseFileOverride.trim().isEmpty()) {
            licenseSource = "-Dplanout.license.file";
        } else if (licenseDirOverride != null && !licenseDirOverride.trim().isEmpty()) {
            licenseSource = "-Dplanout.license.dir";
        } else {
            licenseSource = "default (${catalina.base}/conf or user.dir/conf)";
        }
        LOG.info("  license file      : {}", licenseFile);
        LOG.info("                      exists={}, source={}",
                Files.isRegularFile(licenseFile),
                licenseSource);
        LOG.info("  demo license file : {}", demoLicense);
        LOG.info("                      exists={}", Files.isRegularFile(demoLicense));

        LOG.info("  jdbc/planout      : JNDI java:comp/env/jdbc/planout "
                + "(Dev: Gradle overlays project config/local/context.xml into META-INF if present)");
        LOG.info("=================================");
    }

    /**
     * Null or blank gives "(unset)". Otherwise the trimmed value is made absolute against the
     * working directory and normalized: " ./base/../conf " run from /srv gives /srv/conf. The path
     * need not exist.
     */
    private static String absOrUnset(String path) {
        if (path == null || path.trim().isEmpty()) {
            return "(unset)";
        }
        return Path.of(path.trim()).toAbsolutePath().normalize().toString();
    }
}
