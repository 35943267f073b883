package de.eltevio.planout.common.Visualisierung;

/**
 * Blatt der Projektvorlagen; Projekte erhalten hier das Vorlagen-Kontextmenü.
 */
public class POTemplateSheet extends JPODjtSheet {

    private static final long serialVersionUID = 1L;
}
