package de.eltevio.planout.common.reporter;

/**
 * Kurzinfo eines Reports für die Reportliste der Clients.
 */
public interface POReportShortInfo {

    /**
     * Kennung des Reports: der Name seiner .jasper-Datei (z.B. "Projektstruktur.jasper").
     */
    String getIdentifier();

    /**
     * Anzeigename aus dem Reportkopf (ohne Kopfangabe der Dateiname).
     */
    String getReportName();

    String getDescription();

    /**
     * Stelle der Oberfläche, von der aus der Report gestartet wird (aus dem Reportkopf).
     */
    String getStartPoint();

    /**
     * true für einen Report des Kontextmenüs (z.B. eines Projekts).
     */
    boolean isContextReport();

    /**
     * true, wenn der Report in der Reportliste erscheint.
     */
    boolean isListedReport();

    /**
     * true, wenn der Report auf einer Ansicht ausgeführt werden darf.
     */
    boolean isAllowExecuteOnView();
}
