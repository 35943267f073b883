package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.Visualisierung.djt.POMatrixSheet;
import de.eltevio.planout.common.util.PODirectorMatrixView;

/**
 * Zeigt das Projekt in der Matrixdarstellung: ein neues Matrixblatt im Fenster des Blatts
 * (pbReplace: an Stelle des bisherigen Blatts, wenn das Diagramm nur eines zeigt).
 */
public class PODispShowMatrix extends JPODispatchAction {

    private final POUniSheet moSheet;

    private final POProjectAdapter moProject;

    public PODispShowMatrix(POUniSheet poSheet, POProjectAdapter poProject, boolean pbReplace) {
        super();
        moSheet = poSheet;
        moProject = poProject;
        m_pFrame = poSheet == null ? null : poSheet.getFrame();
    }

    @Override
    public void executeAction() {
        if (null == m_pFrame || null == moProject) {
            return;
        }
        POMatrixSheet loSheet = m_pFrame.createNewMatrixSheet(moProject.getShortName());
        new PODirectorMatrixView(moProject).fillMatrixSheet(loSheet);
        fireSuccess();
    }
}
