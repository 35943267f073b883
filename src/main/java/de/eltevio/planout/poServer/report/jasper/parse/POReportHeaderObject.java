package de.eltevio.planout.poServer.report.jasper.parse;

import java.io.Serializable;

/**
 * Kopf eines Reports, wie ihn {@link POReporterXMLParser} aus dem Element &lt;header&gt; der
 * Kopfdatei liest; fehlende Angaben bleiben null.
 */
public class POReportHeaderObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Kennung (der Reportmanager setzt sie auf den Namen der .jasper-Datei) */
    public String mstrReportIdentifier = null;
    /** Anzeigename */
    public String mstrReportName = null;
    public String mstrReportDescription = null;
    /** Stelle der Oberfläche, von der der Report gestartet wird */
    public String mstrStartPoint = null;
    /** "true"/"false": Report des Kontextmenüs */
    public String mstrIsContextRep = null;
    /** "true"/"false": Report erscheint in der Reportliste */
    public String mstrIsListedRep = null;
    /** "true"/"false": Report darf auf einer Ansicht laufen */
    public String mstrAllowExecuteOnView = null;
    /** voller Klassenname der Datenquelle (POReportDataSource); null = Datenbankverbindung */
    public String mstrDataSource = null;
}
