package de.eltevio.server.universalinterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Schalter eines Exports der Universalschnittstelle, je Thread: ein Aufruf setzt sie vor dem Export
 * (z.B. COMMON_EXPORT_INTERNAL_IDS = false für eine Übertragung in eine andere Datenbank) und ruft
 * danach {@link #cleanup()}. Nicht gesetzte Schalter sind eingeschaltet.
 * <ul>
 * <li>COMMON_EXPORT_INTERNAL_IDS: interne IDs der Objekte und Verweise per interner ID</li>
 * <li>RES_EXPORT_CALENDAR, RES_EXPORT_COMPANY: Kalender bzw. Unternehmen einer Ressource</li>
 * <li>TASK_EXPORT_RESPONSIBLE: Verantwortlicher eines Projekts/Vorgangs</li>
 * <li>RES_EXPORT_CAPACITY_CHANGES, RES_EXPORT_RESPONSIBLE: werden gemerkt; das Dokument enthält
 * (noch) keine Kapazitätsänderungen und die Ressourcen keinen Verantwortlichen</li>
 * </ul>
 */
public final class POUniversalInterfaceConfig {

    private static final ThreadLocal<Map<String, Boolean>> PROPERTIES = ThreadLocal.withInitial(HashMap::new);

    private POUniversalInterfaceConfig() {
    }

    public static void setProperty(String pstrKey, boolean pbValue) {
        PROPERTIES.get().put(pstrKey, pbValue);
    }

    /**
     * Der Schalter, true wenn er in diesem Thread nicht gesetzt ist.
     */
    public static boolean getProperty(String pstrKey) {
        Boolean loValue = PROPERTIES.get().get(pstrKey);
        return null == loValue || loValue;
    }

    /**
     * Setzt alle Schalter des Threads zurück.
     */
    public static void cleanup() {
        PROPERTIES.remove();
    }
}
