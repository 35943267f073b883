package de.eltevio.server.reportmanager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Hilfen der Reporttests: ein Reportmanager wie nach dem Start des Servers und die Texte eines
 * gefüllten Reports.
 */
final class POReportTestSupport {

    private POReportTestSupport() {
    }

    /**
     * Ein Reportmanager, dessen @PostConstruct-Methode (Suche der Reports) gelaufen ist.
     */
    static POReportManager startedManager() throws Exception {
        POReportManager loManager = new POReportManager();
        Method loInit = POReportManager.class.getDeclaredMethod("initTheService");
        loInit.setAccessible(true);
        loInit.invoke(loManager);
        return loManager;
    }

    /**
     * Alle Texte des Reports in Seitenreihenfolge (auch die in Rahmen von Unterberichten).
     */
    static List<String> texts(JasperPrint poPrint) {
        List<String> loTexts = new ArrayList<>();
        for (JRPrintPage loPage : poPrint.getPages()) {
            collect(loPage.getElements(), loTexts);
        }
        return loTexts;
    }

    private static void collect(List<JRPrintElement> poElements, List<String> poTexts) {
        for (JRPrintElement loElem : poElements) {
            if (loElem instanceof JRPrintText) {
                poTexts.add(((JRPrintText) loElem).getFullText());
            } else if (loElem instanceof JRPrintFrame) {
                collect(((JRPrintFrame) loElem).getElements(), poTexts);
            }
        }
    }
}
