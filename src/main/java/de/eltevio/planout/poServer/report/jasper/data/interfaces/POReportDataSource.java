package de.eltevio.planout.poServer.report.jasper.data.interfaces;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Datenquelle eines Reports: der Kopf des Reports nennt die Klasse, der Reportmanager erzeugt sie
 * über den Konstruktor ohne Argumente, übergibt ihr mit {@link #setProperties(Map)} die Parameter
 * des Aufrufs und füllt den Report dann mit ihr (next/getFieldValue).
 */
public interface POReportDataSource extends JRDataSource {

    /**
     * Übernimmt die Parameter des Reportaufrufs (dieselbe Map geht als Reportparameter an Jasper);
     * die Datenquellen stellen hier ihre Daten zusammen.
     */
    void setProperties(Map<String, Object> poProper);
}
