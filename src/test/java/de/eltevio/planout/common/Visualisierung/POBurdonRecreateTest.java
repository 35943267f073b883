package de.eltevio.planout.common.Visualisierung;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispRecreateBurdonsForResInRange;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.server.POEntityTestDatabase;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Nach einer Kapazitätsänderung aus der Planung rechnet PODispRecreateBurdonsForResInRange die
 * Belastungen der Vorgänge neu, die laut Datenbank die Ressource im Zeitraum nutzen.
 */
class POBurdonRecreateTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        moDb = new POEntityTestDatabase(moDir);
        JPOInterface.mJPOInterface = new POResourceBurdonTest.POTestResources(POTestPlanningCalendar.install());
    }

    @AfterAll
    static void tearDown() {
        moDb.close();
    }

    @Test
    void burdensOfTheResourceAreRecomputedInTheRange() throws Exception {
        POResourceBurdonTest.moR1 = POResourceBurdonTest.resource(1, "R1");
        try (Statement loStmt = ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).createNewStatement()) {
            loStmt.executeUpdate("insert into T_TASK (TASK_ID, PROJECT_FK, SHORT_NAME) values (1, 1, 'P')");
            loStmt.executeUpdate("insert into T_TASK (TASK_ID, PROJECT_FK, PARENT_FK, SHORT_NAME, DATESTART_TARGET, DATEEND_TARGET) "
                + "values (11, 1, 1, 'A', '2024-01-08 00:00:00', '2024-01-10 00:00:00')");
            loStmt.executeUpdate("insert into T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) values (1, 11, 1)");
        }
        PO2Task loTask = POResourceBurdonTest.scheduledTask();
        JPOInterface.getInstance().addProject(loTask.getProjectRef());
        // die Belastungen passen nicht mehr (z.B. nach geänderter Kapazität verworfen)
        loTask.deaktivateAllBurdons(ms(1, 8, 0) / 86400000L, ms(1, 10, 0) / 86400000L);
        assertEquals(0, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 8));

        new PODispRecreateBurdonsForResInRange(Set.of(1L), ms(1, 8, 0) / 86400000L, ms(1, 9, 0) / 86400000L).executeAction();
        assertEquals(480, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 8));
        assertEquals(480, POResourceBurdonTest.burdon(POResourceBurdonTest.moR1, 9));
    }
}
