package de.eltevio.planout.common.util;

import java.io.File;

/**
 * Betriebssystemabhängige Angaben: welches System läuft und wo das Anwendungsverzeichnis liegt.
 */
public final class POOSSupport {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    private POOSSupport() {
    }

    public static boolean isOSX() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.contains("linux");
    }

    /**
     * Verzeichnis der Anwendung im Benutzerverzeichnis (".planout", unter Windows "Planout"); es
     * wird angelegt, wenn es fehlt.
     */
    public static File getPlanoutApplicationDirectory() {
        File loDir = new File(System.getProperty("user.home"), isOSX() || isLinux() ? ".planout" : "Planout");
        loDir.mkdirs();
        return loDir;
    }
}
