/*
 * Writes a startup log summary of the license in effect, either loading it from the configured
 * files or taking data from the caller. logFromConfiguredFiles prefers lizenz.txt, then
 * lizenzd.txt, and otherwise logs a "none" or "load-error" entry. Both paths funnel into
 * logSnapshot, which prints customer, quota, application and option details. Load errors and
 * logging errors are caught inside, so they appear only in the log.
 */
package de.eltevio.server.config;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.server.licensemanager.POLicensemanager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Logs a summary of the active license at server start. */
public final class POLicenseStartupLog {

    private static final Logger LOG = LoggerFactory.getLogger(POLicenseStartupLog.class);

    private POLicenseStartupLog() {
    }

    /**
     * Only the first existing file is read: when lizenz.txt exists, lizenzd.txt is ignored even if
     * present.
     */
    public static void logFromConfiguredFiles() {
        File realLicense = POLicenseFileLocation.resolveLicenseFile().toFile();
        File demoLicense = POLicenseFileLocation.resolveDemoLicenseFile().toFile();
        try {
            if (realLicense.isFile()) {
                POLicenseData data = new POLicenseData(POLicensemanager.getLInfo(realLicense.getAbsolutePath()));
                logSnapshot(data, "lizenz.txt", realLicense, demoLicense);
                return;
            }
            if (demoLicense.isFile()) {
                POLicenseData data = new POLicenseData(POLicensemanager.getLInfo(demoLicense.getAbsolutePath()));
                logSnapshot(data, "lizenzd.txt (existing)", realLicense, demoLicense);
                return;
            }
            logSnapshot(null, "none", realLicense, demoLicense);
        } catch (Exception ex) {
            // After a read failure the snapshot is still logged without data, so paths and
            // existence flags still appear.
            LOG.error("Could not load license for startup log from {} / {}", realLicense.getAbsolutePath(), demoLicense.getAbsolutePath(), ex);
            logSnapshot(null, "load-error", realLicense, demoLicense);
        }
    }

    /**
     * Any exception while logging is caught at the end, so a partly written summary can be
     * followed by an error entry.
     */
    public static void logSnapshot(POLicenseData data, String sourceLabel, File realLicense, File demoLicense) {
        try {
            LOG.info("=== Active license (at server start) ===");
            // Labels starting with "lizenz.txt" show realLicense; anything else, including null,
            // "none" and "lizenzd.txt (existing)", shows demoLicense, since "lizenzd" differs from
            // "lizenz." at index 6.
            boolean useReal = sourceLabel != null && sourceLabel.startsWith("lizenz.txt");
            String sourcePath = useReal ? realLicense.getAbsolutePath() : demoLicense.getAbsolutePath();
            LOG.info("  Source      : {} → {}", sourceLabel, sourcePath);
            LOG.info("  lizenz.txt  : exists={}", realLicense.isFile());
            LOG.info("  lizenzd.txt : exists={}", demoLicense.isFile());
            if (data == null) {
                LOG.info("  Status      : no license data loaded");
                LOG.info("========================================");
                return;
            }

            Properties props = data.getLicenseProperties();
            LOG.info("  --- Customer ---");
            LOG.info("  Company     : {}", nz(data.getFirma()));
            LOG.info("  Street      : {}", nz(data.getStrasse()));
            LOG.info("  City        : {}", nz(data.getOrt()));
            LOG.info("  Phone       : {}", nz(data.getTelefon()));
            LOG.info("  Email       : {}", nz(data.getEmail()));
            // The contact line is skipped entirely without a properties object, unlike the other
            // customer fields, which print "(empty)".
            if (props != null) {
                LOG.info("  Contact     : {}", nz(props.getProperty("Kontaktperson")));
            }

            LOG.info("  --- License ---");
            LOG.info("  Type        : {}", nz(data.getLicenseType()));
            LOG.info("  Version     : {}", nz(data.getVersion()));
            LOG.info("  Expiration  : {}", formatExpiration(data));
            // Demo is derived by a case-sensitive comparison of the license type with "Demo".
            LOG.info("  Demo        : {}, secondDemo={}",
                    "Demo".equals(data.getLicenseType()), data.isSecondDemoLicense());

            // Every count goes through safeInt, so a getter that throws or returns null prints 0
            // and does not abort the summary.
            LOG.info("  --- Seat quotas (license file) ---");
            LOG.info("  Full        : user={}, computer={}, floating={}",
                    safeInt(data::getFullUserLicenses),
                    safeInt(data::getFullComputerLicenses),
                    safeInt(data::getFloatingFull));
            LOG.info("  Viewer      : user={}, computer={}, floating={}",
                    safeInt(data::getViewerUserLicenses),
                    safeInt(data::getViewerComputerLicenses),
                    safeInt(data::getFloatingViewer));
            LOG.info("  Visualizer  : {}", safeInt(data::getVisualizerLicenses));
            LOG.info("  Exchange    : {}, Acknowledgment={}, B\u00fcroware={}",
                    safeInt(data::getExchangeClients),
                    safeInt(data::getAcknowledgmentClients),
                    safeInt(data::getBueroware));

            LOG.info("  --- Application licenses ---");
            boolean anyApp = false;
            Enumeration<?> apps = data.getApplikationsListe();
            // A null enumeration is treated as no applications.
            while (apps != null && apps.hasMoreElements()) {
                String appName = String.valueOf(apps.nextElement());
                LOG.info("  App         : {} = {}", appName, data.getLizenzAnzahl(appName));
                anyApp = true;
            }
            if (!anyApp) {
                LOG.info("  App         : (none listed)");
            }

            LOG.info("  --- Options ---");
            // Lists only those known options for which the license grants a tool license by
            // internal name; a failure here is logged as one line and the summary continues.
            try {
                List loOptions = OCApplicationOptions.getAllOptions();
                boolean anyOpt = false;
                for (int i = 0; i < loOptions.size(); i++) {
                    OCApplicationOptions opt = (OCApplicationOptions) loOptions.get(i);
                    if (opt != null && data.getToolLicense(opt.getInternalName())) {
                        LOG.info("  Option      : {} ({})", opt.getInternalName(), opt.getOptionName());
                        anyOpt = true;
                    }
                }
                if (!anyOpt) {
                    LOG.info("  Option      : (none licensed)");
                }
            } catch (Exception ex) {
                LOG.info("  Option      : (could not list: {})", ex.getMessage());
            }

            LOG.info("========================================");
        } catch (Exception ex) {
            LOG.error("Failed to log active license summary", ex);
        }
    }

    private static String nz(String value) {
        // Returns "(empty)" for null or whitespace-only text; other values are returned untrimmed.
        return value == null || value.trim().isEmpty() ? "(empty)" : value;
    }

    private static String formatExpiration(POLicenseData data) {
        try {
            // Zero or negative millis count as not set; otherwise day.month.year in the JVM's
            // default time zone is printed, followed by the raw millis in parentheses.
            long millis = data.getAblauf();
            if (millis <= 0) {
                return "(not set)";
            }
            return new SimpleDateFormat("dd.MM.yyyy").format(new Date(millis)) + " (" + millis + ")";
        } catch (Exception ex) {
            // If reading the expiry throws, the raw "Ablaufdatum" property text is shown instead,
            // or "(empty)" if absent.
            String raw = data.getLicenseProperties() == null ? null
                    : data.getLicenseProperties().getProperty("Ablaufdatum");
            return "(unreadable: " + nz(raw) + ")";
        }
    }

    private static int safeInt(Callable<Integer> getter) {
        // A null result or any exception yields 0, so a 0 in the log does not tell a zero quota
        // from an unreadable one.
        try {
            Integer v = getter.call();
            return v == null ? 0 : v.intValue();
        } catch (Exception ex) {
            return 0;
        }
    }
}
