package de.eltevio.server.reportmanager;

import de.eltevio.planout.common.reporter.POReportParameterInfo;
import de.eltevio.planout.common.reporter.POReportShortInfo;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Reportmanager des Servers: listet die Reports unter reporttemplates/ (je ein .jasper mit
 * gleichnamigem Kopf .xml) und füllt sie aus ihrer Datenquelle oder der Datenbankverbindung.
 */
public interface IPOReportManager {

    /**
     * Füllt den Report (Kennung = Name der .jasper-Datei) mit den Parametern; null, wenn kein
     * Report entstand.
     */
    JasperPrint createReport(String pstrReportIdentifier, Map<String, Object> poPropertiesMap) throws Exception;

    /**
     * Die Beschreibungen aller Reports nach ihrer Kennung.
     */
    Map<String, POReportParameterInfo> getAllReportParameterInfos() throws Exception;

    /**
     * Die Beschreibung des Reports, null für eine unbekannte Kennung.
     */
    POReportParameterInfo getReportParameterInfo(String pstrReportIdentifier) throws Exception;

    /**
     * Kurzinfos aller gefundenen Reports.
     */
    List<POReportShortInfo> listReports() throws RemoteException;
}
