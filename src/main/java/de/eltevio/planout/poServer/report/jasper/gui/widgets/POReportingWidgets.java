package de.eltevio.planout.poServer.report.jasper.gui.widgets;

import java.util.Map;

/**
 * Eingabe-Widget eines Reportdialogs: es wird aus den Werten der Kopfdatei eingerichtet und gibt
 * die gewählten Werte als Reportparameter zurück.
 */
public interface POReportingWidgets {

    /**
     * Legt die gewählten Werte unter ihren Reportschlüsseln in die Map.
     */
    void getValues(Map<String, Object> poReturnMap);

    /**
     * Richtet das Widget aus den Werten der Kopfdatei (Schlüssel → Text) ein.
     */
    void setValues(Map<String, String> poValueMap);

    /**
     * Schreibt den aktuellen Zustand in derselben Form, wie ihn setValues liest.
     */
    void getValuesMapForReInit(Map<String, String> poReturnMap);
}
