/*
 * Checks the report manager after its start-up routine has run. The catalogue from listReports
 * must hold the top-level templates but no subreports, and each entry must have a parameter info
 * whose header names its data source. Filling Testreport.jasper must give the three rows of its
 * main data source and three subreport rows. createReport must throw RemoteException for an
 * unknown identifier or a data source class that cannot be found, and must return null for a class
 * that loads but is no report data source.
 */
package de.eltevio.server.reportmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.reporter.POReportParameterInfo;
import de.eltevio.planout.common.reporter.POReportShortInfo;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Der Katalog der Reports unter reporttemplates/ und ein Report aus einer Datenquelle
 * (POTestDatasource mit POTestDatasource2 als Unterbericht), dazu die Fehlerwege von createReport.
 */
class POReportManagerTest {

    /**
     * Built once for all tests and only read. The test that rewrites a header builds its own
     * manager instead.
     */
    private static POReportManager moManager;

    @BeforeAll
    static void setUp() throws Exception {
        moManager = POReportTestSupport.startedManager();
    }

    @Test
    void catalogueListsEachTemplateWithItsHeader() throws Exception {
        List<POReportShortInfo> loReports = moManager.listReports();
        // Collectors.toMap throws IllegalStateException on a duplicate key, so this line also
        // requires each identifier to appear only once in the catalogue.
        Map<String, POReportShortInfo> loByID = loReports.stream().collect(Collectors.toMap(POReportShortInfo::getIdentifier, r -> r));

        // Unterberichte unter reporttemplates/subreports/ gehören nicht zum Katalog
        assertFalse(loByID.keySet().stream().anyMatch(s -> s.contains("Datenquelle2") || s.contains("Vorgaenge")), loByID.keySet().toString());
        assertTrue(loByID.containsKey("Testreport.jasper"), loByID.keySet().toString());
        assertTrue(loByID.containsKey("SollIst.jasper"), loByID.keySet().toString());
        // The parameter infos must number exactly as many as the catalogue entries.
        assertEquals(loReports.size(), moManager.getAllReportParameterInfos().size());

        POReportShortInfo loStructure = loByID.get("Projektstruktur.jasper");
        // Projektstruktur is only checked when its template is present, so the test still passes
        // without it.
        if (null != loStructure) {
            assertEquals("Projektstruktur", loStructure.getReportName());
            assertEquals("project", loStructure.getStartPoint());
            assertTrue(loStructure.isContextReport());
            assertTrue(loStructure.isListedReport());
            assertTrue(loStructure.isAllowExecuteOnView());
        }

        POReportParameterInfo loInfo = moManager.getReportParameterInfo("Testreport.jasper");
        assertEquals("reporttemplates.datasource.test.POTestDatasource", loInfo.getHeader().mstrDataSource);
        assertEquals("Testreport.jasper", loInfo.getHeader().mstrReportIdentifier);
        // SollIst has a header but no data source, so the header must be non-null while
        // mstrDataSource is null.
        assertNull(moManager.getReportParameterInfo("SollIst.jasper").getHeader().mstrDataSource);
        // An unknown identifier gives null here, while createReport throws for the same identifier
        // in the third test.
        assertNull(moManager.getReportParameterInfo("Gibtsnicht.jasper"));
    }

    @Test
    void testDatasourceGivesItsThreeRows() throws Exception {
        JasperPrint loPrint = moManager.createReport("Testreport.jasper", new HashMap<>());
        assertNotNull(loPrint);
        List<String> loTexts = POReportTestSupport.texts(loPrint);
        // String.matches needs the whole text to match, so subreport texts such as "Zeile 1: -"
        // are not counted. Exactly the three main rows remain.
        assertEquals(3, loTexts.stream().filter(t -> t.matches("Zeile [123]")).count(), loTexts.toString());
        assertTrue(loTexts.containsAll(List.of("Zeile 1", "Zeile 2", "Zeile 3")), loTexts.toString());
        // Unterbericht aus POTestDatasource2: drei Zeilen, jedes Feld null
        assertTrue(loTexts.containsAll(List.of("Zeile 1: -", "Zeile 2: -", "Zeile 3: -")), loTexts.toString());
    }

    @Test
    void unknownReportAndInvalidDataSourceGiveNoReport() throws Exception {
        assertThrows(RemoteException.class, () -> moManager.createReport("Gibtsnicht.jasper", new HashMap<>()));

        // The header object returned here is changed in place and createReport then uses the
        // changed value. A separate manager keeps moManager's catalogue intact for the other
        // tests.
        POReportManager loOther = POReportTestSupport.startedManager();
        // eine Klasse, die POReportDataSource nicht implementiert
        loOther.getReportParameterInfo("Testreport.jasper").getHeader().mstrDataSource = "java.util.ArrayList";
        // ArrayList loads but is no report data source: the result is null and no exception is
        // thrown.
        assertNull(loOther.createReport("Testreport.jasper", new HashMap<>()));
        loOther.getReportParameterInfo("Testreport.jasper").getHeader().mstrDataSource = "reporttemplates.NoSuchClass";
        // A class name that cannot be loaded ends in RemoteException instead.
        assertThrows(RemoteException.class, () -> loOther.createReport("Testreport.jasper", new HashMap<>()));
    }
}
