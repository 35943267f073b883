/*
 * Checks POReporterXMLParser.parseFile on report descriptions given inline as strings. Header
 * fields come back as raw strings, parameters keep their document order, and default values are
 * converted to each parameter's declared class. The second test covers a file without a header, a
 * header without a data source, and XML that cannot be parsed.
 */
package de.eltevio.planout.poServer.report.jasper.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.reporter.POReportParameterInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Kopf, Parameter (mit ihren Vorgaben als Werte ihrer Klasse) und Widgets einer Kopfdatei.
 */
class POReporterXMLParserTest {

    /**
     * The four parameters cover Integer, Date and Boolean defaults, plus one parameter with
     * neither a class nor a default. The widget carries two key/value entries.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report>\n"
        + "<header><name>Wochenreport</name><description>Je Tag</description><startPoint>project</startPoint>"
        + "<contextReport>true</contextReport><listedReport>false</listedReport><allowExecuteOnView>true</allowExecuteOnView>"
        + "<dataSource>a.b.CDataSource</dataSource></header>\n"
        + "<parameter name=\"week\" class=\"java.lang.Integer\" default=\"7\">Kalenderwoche</parameter>\n"
        + "<parameter name=\"start\" class=\"java.util.Date\" default=\"02.03.2026\"/>\n"
        + "<parameter name=\"flag\" class=\"java.lang.Boolean\" default=\"true\"/>\n"
        + "<parameter name=\"ids\"/>\n"
        + "<widget class=\"a.b.Widget\"><value key=\"reportKey\">flag</value><value key=\"headLine\">Kopf</value></widget>\n"
        + "</report>";

    @Test
    void headerParametersAndWidgetsAreRead() throws Exception {
        POReportParameterInfo loInfo = new POReporterXMLParser().parseFile(XML);

        assertTrue(loInfo.hasHeader());
        POReportHeaderObject loHeader = loInfo.getHeader();
        assertEquals("Wochenreport", loHeader.mstrReportName);
        assertEquals("Je Tag", loHeader.mstrReportDescription);
        assertEquals("project", loHeader.mstrStartPoint);
        // The header flags stay text ("true", "false") and are not converted to booleans.
        assertEquals("true", loHeader.mstrIsContextRep);
        assertEquals("false", loHeader.mstrIsListedRep);
        assertEquals("true", loHeader.mstrAllowExecuteOnView);
        assertEquals("a.b.CDataSource", loHeader.mstrDataSource);
        // The header has no identifier element, so this field stays null.
        assertNull(loHeader.mstrReportIdentifier);

        assertEquals(4, loInfo.getParameters().size());
        assertEquals("Kalenderwoche", loInfo.getParameters().get(0).mstrDescription);
        // The fourth parameter, "ids", declares no class, and the parser is expected to give it
        // java.lang.String.
        assertEquals("java.lang.String", loInfo.getParameters().get(3).mstrClassName);
        Map<String, Object> loDefaults = loInfo.getDefaultValues();
        // The map holds three entries, not four, because "ids" has no default attribute and so
        // gets no entry.
        assertEquals(3, loDefaults.size());
        assertEquals(Integer.valueOf(7), loDefaults.get("week"));
        // The date default is expected to be parsed as day.month.year, the same pattern this
        // formatter uses.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").parse("02.03.2026"), loDefaults.get("start"));
        assertEquals(Boolean.TRUE, loDefaults.get("flag"));

        assertEquals(1, loInfo.getWidgets().size());
        assertEquals("a.b.Widget", loInfo.getWidgets().get(0).mstrClassName);
        assertEquals("flag", loInfo.getWidgets().get(0).moValues.get("reportKey"));
        assertEquals("Kopf", loInfo.getWidgets().get(0).moValues.get("headLine"));
    }

    @Test
    void withoutHeaderNoDataSourceAndBrokenXmlFails() throws Exception {
        // Without a header element, hasHeader is false, but the parameters are still read.
        POReportParameterInfo loInfo = new POReporterXMLParser().parseFile("<report><parameter name=\"x\"/></report>");
        assertFalse(loInfo.hasHeader());
        assertEquals(1, loInfo.getParameters().size());

        // The header element exists here, so getHeader returns an object; only its data source is
        // left null.
        assertNull(new POReporterXMLParser().parseFile("<report><header><name>n</name></header></report>").getHeader().mstrDataSource);

        // Truncated XML is expected to surface as an IOException.
        assertThrows(IOException.class, () -> new POReporterXMLParser().parseFile("<report><header>"));
    }
}
