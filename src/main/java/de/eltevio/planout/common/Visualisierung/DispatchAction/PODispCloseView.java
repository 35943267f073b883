package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.dataObject.POViewShortInfo;

/**
 * Schließt die Ansicht des Fensters: das Blatt wird (nach Rückfrage zu ungespeicherten
 * Änderungen) geleert und zeigt wieder keine gespeicherte Ansicht.
 */
public class PODispCloseView extends JPODispatchAction {

    public PODispCloseView(JPODjtFrame poFrame) {
        super();
        m_pFrame = poFrame;
    }

    @Override
    public void executeAction() {
        if (null != m_pFrame && m_pFrame.closeSheetsWithUI()) {
            if (m_pFrame.getGanttChart().getSheet() != null) {
                m_pFrame.getGanttChart().getSheet().setViewShortInfo(new POViewShortInfo());
            }
            fireSuccess();
        }
    }
}
