package de.eltevio.planout.common.visitor;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Zeichnet die Ressourcenzeilen eines Blatts neu: die der Ressourcen eines Projekts, die der
 * gegebenen Ressourcen oder (Zeitraum) alle.
 */
public class POVisitorRepaintRessources extends POVisitor {

    /** die neu zu zeichnenden Ressourcen; null = alle */
    private final Set<Object> moResources;

    private Calendar moFrom = null;

    private Calendar moTo = null;

    public POVisitorRepaintRessources(JPOGanttProject poProject) {
        moResources = new HashSet<>(poProject.getUsedResources(true));
    }

    public POVisitorRepaintRessources(Calendar poFrom, Calendar poTo) {
        moResources = null;
        moFrom = poFrom;
        moTo = poTo;
    }

    /**
     * @param piMode Art des Neuzeichnens (bisher ohne Unterschied)
     */
    public POVisitorRepaintRessources(Collection<?> poResources, int piMode) {
        moResources = new HashSet<>(poResources);
    }

    public Calendar getFrom() {
        return moFrom;
    }

    public Calendar getTo() {
        return moTo;
    }

    @Override
    public void visitDiagram(JPODjtDataDiagram poDiagram) {
        if (poDiagram instanceof JPODjtResourceDiagram) {
            JPOInterfaceResource loRes = ((JPODjtResourceDiagram) poDiagram).getResource();
            if (moResources == null || moResources.contains(loRes)) {
                poDiagram.refreshVisualObjects();
            }
        }
    }
}
