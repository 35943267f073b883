package de.eltevio.planout.common.Visualisierung;

import java.util.ArrayList;
import java.util.List;

import com.dlsc.djt.gantt.DjtSheet;

/**
 * Blatt der Planungsoberfläche, das Datenobjekte als Diagramme zeigt.
 */
public class JPODjtSheet extends DjtSheet {

    private static final long serialVersionUID = 1L;

    /**
     * Die Diagramme des Blatts in der Reihenfolge, in der sie angelegt wurden.
     */
    private final List<JPODjtDataDiagram> moDiagrams = new ArrayList<>();

    /**
     * Nimmt das Diagramm in das Blatt auf.
     */
    public void addDiagram(JPODjtDataDiagram poDiagram) {
        moDiagrams.add(poDiagram);
    }

    /**
     * Die Diagramme des Blatts (Kopie).
     */
    public List<JPODjtDataDiagram> getDiagrams() {
        return new ArrayList<>(moDiagrams);
    }
}
