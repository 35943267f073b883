package de.eltevio.planout.common.Visualisierung;

import static de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar.ms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Task;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Frühester Nachfolger-Beginn je Linktyp, 1 Arbeitstag Mindestabstand, über den freien Mittwoch.
 * Vorgänger: Mo 08.01. 00:00 bis Mi 10.01. 00:00 (2 Arbeitstage); Nachfolger: 2 Arbeitstage.
 */
class JPOGanttRelationDateTest {

    @BeforeAll
    static void setUp() {
        POTestPlanningCalendar.install();
    }

    private static JPOGanttRelation link(int piType) {
        PO2Task loPred = new PO2Task();
        loPred.setStartDate(ms(1, 8, 0));
        loPred.setEndDate(ms(1, 10, 0));
        PO2Task loSucc = new PO2Task();
        loSucc.setStartDate(ms(1, 12, 0));
        loSucc.setEndDate(ms(1, 16, 0));
        PO2Relation loRel = new PO2Relation();
        loRel.setBeziehung(piType);
        loRel.setMinz(1440);
        loRel.setPredObject(loPred);
        loRel.setSuccObject(loSucc);
        return loRel;
    }

    @Test
    void endToStart() throws Exception {
        // Ende Di, 1 Tag Abstand (Do, Mi frei) -> Beginn Fr
        assertEquals(ms(1, 12, 0), link(0).calculateDependentDate(true));
    }

    @Test
    void startToStart() throws Exception {
        assertEquals(ms(1, 9, 0), link(1).calculateDependentDate(true));
    }

    @Test
    void endToEnd() throws Exception {
        // Ende Do (1 Tag nach Di, Mi frei), 2 Tage Dauer (Di, Do) -> Beginn Di
        assertEquals(ms(1, 9, 0), link(2).calculateDependentDate(true));
    }

    @Test
    void startToEnd() throws Exception {
        // Ende Mo (1 Tag nach Mo 00:00), 2 Tage Dauer (Fr 05.01., Mo) -> Beginn Fr 05.01.
        assertEquals(ms(1, 5, 0), link(3).calculateDependentDate(true));
    }

    @Test
    void conflictWhenSuccessorStartsTooEarly() {
        JPOGanttRelation loRel = link(0);
        assertFalse(loRel.calculateConflict());
        ((PO2Task) loRel.getSuccObject()).setStartDate(ms(1, 11, 0));
        assertTrue(loRel.calculateConflict());
    }

    @Test
    void conflictForEndToEndLink() {
        JPOGanttRelation loRel = link(2);
        // Nachfolger Mo bis Mi 00:00 (2 Arbeitstage) beginnt vor dem frühesten Beginn Di
        ((PO2Task) loRel.getSuccObject()).setStartDate(ms(1, 8, 0));
        ((PO2Task) loRel.getSuccObject()).setEndDate(ms(1, 10, 0));
        assertTrue(loRel.calculateConflict());
    }
}
