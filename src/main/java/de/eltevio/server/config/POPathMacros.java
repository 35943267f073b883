/*
 * Expands project-directory placeholders in configured path strings into an absolute root
 * directory. The root comes from a system property, then an environment variable, and otherwise
 * from a search upward from the java.library.path entries. toAbsolutePath passes the expanded
 * string to Paths and normalizes the result. If no root can be found, the text is returned
 * unchanged and a warning is logged.
 */
package de.eltevio.server.config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IntelliJ path macros: {@code $PROJECT_DIR$} expands at dev runtime but Tomcat sees the literal string.
 */
public final class POPathMacros {

    private static final Logger LOG = LoggerFactory.getLogger(POPathMacros.class);

    public static final String PROP_PROJECT_DIR = "planout.project.dir";

    private POPathMacros() {
    }

    public static String expand(String raw) {
        if (raw == null) {
            return null;
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            return s;
        }
        // A string with neither placeholder is returned trimmed, and the root lookup, with its
        // possible filesystem scan, is skipped.
        if (!s.contains("$PROJECT_DIR$") && !s.contains("${PROJECT_DIR}")) {
            return s;
        }
        // Java evaluates all three arguments first, so the library-path scan runs even when the
        // property or variable is set. The first non-blank value wins, trimmed.
        String projectDir = firstNonBlank(
                System.getProperty(PROP_PROJECT_DIR),
                System.getenv("PLANOUT_PROJECT_DIR"),
                detectProjectDirFromLibraryPath());
        if (projectDir == null) {
            LOG.warn("Path still contains unresolved $PROJECT_DIR$ (IntelliJ did not expand it for Tomcat). "
                    + "Set -Dplanout.project.dir=<absolute project root> or use an absolute path. Raw={}", s);
            // The trimmed raw text is returned so the caller still gets a string, though it keeps
            // the literal placeholder.
            return s;
        }
        String normalizedRoot = Paths.get(projectDir.trim()).toAbsolutePath().normalize().toString();
        String expanded = s.replace("$PROJECT_DIR$", normalizedRoot)
                .replace("${PROJECT_DIR}", normalizedRoot);
        if (!expanded.equals(s)) {
            LOG.info("Expanded $PROJECT_DIR$ → {}", normalizedRoot);
            LOG.info("  {} → {}", s, expanded);
        }
        return expanded;
    }

    public static Path toAbsolutePath(String raw) {
        return Paths.get(expand(raw)).toAbsolutePath().normalize();
    }

    private static String detectProjectDirFromLibraryPath() {
        String libPath = System.getProperty("java.library.path");
        if (libPath == null || libPath.isEmpty()) {
            return null;
        }
        // The ";" default applies only when path.separator is unset. Pattern.quote makes split
        // treat the separator literally rather than as a regex.
        String sep = System.getProperty("path.separator", ";");
        for (String part : libPath.split(Pattern.quote(sep))) {
            if (part == null || part.isBlank()) {
                continue;
            }
            Path p = Paths.get(part.trim()).toAbsolutePath().normalize();
            // Checks each entry and at most nine ancestors, and stops early when getParent reaches
            // null at the filesystem root. For the entry /w/app/lib, it tests /w/app/lib, then
            // /w/app, then /w. The first directory that holds both a build.gradle file and a
            // config directory is returned.
            for (int i = 0; i < 10 && p != null; i++, p = p.getParent()) {
                if (Files.isRegularFile(p.resolve("build.gradle"))
                        && Files.isDirectory(p.resolve("config"))) {
                    return p.toString();
                }
            }
        }
        return null;
    }

    private static String firstNonBlank(String... values) {
        if (values == null) {
            return null;
        }
        for (String v : values) {
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }
}
