package de.eltevio.planout.common.util;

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
}
