package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.JPOInterface;

import java.util.Collection;
import java.util.Hashtable;

/**
 * Die Anwendungs-Einstellungen: Schlüssel → {@link POAppProperty}. Gefüllt von der
 * Datenbankschnittstelle (readApplicationProperties).
 */
public class POApplicationProperties extends Hashtable<String, POAppProperty> {

    private static final long serialVersionUID = 1L;

    /** Gespeicherter Wert für "ja" */
    public static final String PROPVAL_YES = "1";

    /** Flex-Client: Übergänge (Transitions) verwenden */
    public static final String PROP_INITAPP_USEFLEXTRANSITIONS = "pro_InitAppUseFlexTransitions";

    /**
     * Virtuellen Kalender verwenden: Tage ohne Arbeitszeit werden für ein Projekt Arbeitstage, wenn
     * eine seiner Ressourcen dort Kapazität hat (POWorkCalendar.calculateVirtualCalendar).
     */
    public static final String POP_USE_VIRTUAL_CALENDAR = "pro_useVirtualCalendar";

    /** Viewer: Status und Fortschritt dürfen in der Tabelle bearbeitet werden */
    public static final String PROP_VIEWER_STATUS_PROGRESS_EDIT = "pro_viewerStatusProgressEdit";

    /** Neue Projekte erhalten eine Farbe aus dem Farbkreis (nach ihrer ID) */
    public static final String PROP_CREATE_RANDOM_COLOR_FOR_NEW_PROJECTS = "pro_CreateRandomColorForNewProjects";

    /**
     * true, wenn die Einstellung pstrName den Wert pstrValue hat (eine fehlende hat keinen).
     */
    public boolean checkValue(String pstrName, String pstrValue) {
        POAppProperty loProp = get(pstrName);
        return loProp != null && pstrValue != null && pstrValue.equals(loProp.mstrValue);
    }

    /**
     * Alle Einstellungen.
     */
    public Collection<POAppProperty> getAll() {
        return values();
    }

    /**
     * true, wenn die Einstellung pro_viewerStatusProgressEdit der Anwendung "1" ist.
     */
    public static boolean isViewerStatusProgressEditAllowed() {
        POAppProperty loProp = JPOInterface.getPropertyInstance().get(PROP_VIEWER_STATUS_PROGRESS_EDIT);
        return loProp != null && loProp.getBoolValue();
    }
}
