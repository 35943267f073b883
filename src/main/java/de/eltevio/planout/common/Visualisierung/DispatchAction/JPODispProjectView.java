package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;

/**
 * Öffnet ein neues Planungsfenster mit einem leeren universellen Blatt (neben poFrame).
 */
public class JPODispProjectView extends JPODispatchAction {

    private JPODjtFrame moNewFrame = null;

    public JPODispProjectView(JPODjtFrame poFrame) {
        super();
        m_pFrame = poFrame;
    }

    @Override
    public void executeAction() {
        moNewFrame = JPOInterface.getInstance().createFrameSplit();
        moNewFrame.createNewUniSheet("");
        moNewFrame.setVisible(true);
        fireSuccess();
    }

    /**
     * Das neue Fenster (nach executeAction), sonst null.
     */
    public JPODjtFrame getNewFrame() {
        return moNewFrame;
    }
}
