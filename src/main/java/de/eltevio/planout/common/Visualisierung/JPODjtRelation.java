package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtRelation;

/**
 * Gezeichnete Beziehungslinie zwischen zwei Balken (Griffe: 4 = Start, 16 = Ende), mit der
 * Beziehung der Planung, die sie darstellt.
 */
public class JPODjtRelation extends DjtRelation {

    private JPOGanttRelation moRelationObject = null;

    public JPODjtRelation(DjtDiagramEntry poSource, DjtDiagramEntry poTarget, int piSourceHandle, int piTargetHandle) {
        super(poSource, poTarget, piSourceHandle, piTargetHandle);
    }

    /** Verbindet Linie und Beziehung in beide Richtungen (die Beziehung kennt danach diese Linie). */
    public void setRelationObject(JPOGanttRelation poRelation) {
        moRelationObject = poRelation;
        poRelation.setDjtRelation(this);
    }

    public JPOGanttRelation getRelationObject() {
        return moRelationObject;
    }
}
