package de.eltevio.planout.common.visitor;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;

/**
 * Setzt den Verantwortlichen (Benutzer-ID) jedes besuchten Vorgangs und merkt ihn als geändert.
 */
public class JPOVisitorChangeProcResponsible extends POVisitor {

    private final int miUserID;

    public JPOVisitorChangeProcResponsible(int piUserID) {
        miUserID = piUserID;
    }

    @Override
    public void visitProcess(JPOGanttProcess poProcess) {
        poProcess.setVerantwortl(miUserID);
        poProcess.setChanged(true);
    }
}
