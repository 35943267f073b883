package de.eltevio.planout.common.visitor;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;

/**
 * Besucher der Zeilen eines Blatts (JPODjtSheet.executeVisitorOnGanttDiagram) bzw. der Vorgänge
 * eines Projekts; die Unterklassen überschreiben, was sie besuchen.
 */
public abstract class POVisitor {

    /**
     * Besucht eine Zeile des Blatts.
     */
    public void visitDiagram(JPODjtDataDiagram poDiagram) throws Exception {
    }

    /**
     * Besucht einen Vorgang.
     */
    public void visitProcess(JPOGanttProcess poProcess) throws Exception {
    }

    /**
     * true, sobald der Besucher nichts mehr braucht (weitere Zeilen werden nicht besucht).
     */
    public boolean isDone() {
        return false;
    }
}
