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
