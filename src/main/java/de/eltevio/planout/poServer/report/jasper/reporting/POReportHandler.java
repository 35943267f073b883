package de.eltevio.planout.poServer.report.jasper.reporting;

import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Füllt einen kompilierten Report (.jasper) entweder aus einer Datenquelle oder über eine
 * Datenbankverbindung und hält das Ergebnis für {@link #getPrintableReport()}.
 */
public class POReportHandler {

    private static final Logger LOG = LoggerFactory.getLogger(POReportHandler.class);

    /** Parameter des nächsten Füllens */
    private Map<String, Object> moReportParameters = new HashMap<>();

    /** zuletzt gefüllter Report */
    private JasperPrint moPrintableReport = null;

    /**
     * Verwirft die Parameter und den zuletzt gefüllten Report.
     */
    public void clearReportParameters() {
        moReportParameters = new HashMap<>();
        moPrintableReport = null;
    }

    /**
     * Füllt den Report aus der Datenquelle; false, wenn Jasper ihn nicht füllen konnte.
     */
    public boolean fillPrintableReport(InputStream poReport, Map<String, Object> poParameters,
        POReportDataSource poDataSource) {
        try (InputStream loIn = poReport) {
            moPrintableReport = JasperFillManager.fillReport(loIn, collectParameters(poParameters), poDataSource);
            return true;
        } catch (Exception e) {
            LOG.error("report fill failed", e);
            return false;
        }
    }

    /**
     * Füllt den Report über die Datenbankverbindung (die Abfrage steht im Report); false, wenn
     * Jasper ihn nicht füllen konnte.
     */
    public boolean fillPrintableReport(InputStream poReport, Map<String, Object> poParameters, Connection poConnection) {
        try (InputStream loIn = poReport) {
            moPrintableReport = JasperFillManager.fillReport(loIn, collectParameters(poParameters), poConnection);
            return true;
        } catch (Exception e) {
            LOG.error("report fill failed", e);
            return false;
        }
    }

    public JasperPrint getPrintableReport() {
        return moPrintableReport;
    }

    private Map<String, Object> collectParameters(Map<String, Object> poParameters) {
        if (null != poParameters) {
            moReportParameters.putAll(poParameters);
        }
        return moReportParameters;
    }
}
