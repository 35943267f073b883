package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POBurdonElementSheet;
import de.eltevio.planout.common.language.JPOMessages;

/**
 * Öffnet die Belastungsansicht (Ressourcen-Plantafel): ein leeres POBurdonElementSheet in einem
 * neuen Planungsfenster, mit pbInFrame als weiteres Blatt im Fenster poFrame. Die Ressourcen und
 * ihre Belastungselemente lädt danach der Aufrufer (getNewSheet().getDirector()).
 */
public class PODispNewBurdonElementView extends JPODispatchAction {

    private final boolean mbInFrame;
    private JPODjtFrame moNewFrame;
    private POBurdonElementSheet moNewSheet;

    public PODispNewBurdonElementView(JPODjtFrame poFrame, boolean pbInFrame) {
        m_pFrame = poFrame;
        mbInFrame = pbInFrame;
    }

    @Override
    public void executeAction() {
        moNewSheet = new POBurdonElementSheet(JPOMessages.getString("POActionShowResInBurdonView.Ress_plantafel_oeffnen"));
        moNewFrame = mbInFrame && m_pFrame != null ? m_pFrame : JPOInterface.getInstance().createFrameSplit();
        moNewFrame.getGanttChart().addSheet(moNewSheet);
        moNewFrame.setVisible(true);
        fireSuccess();
    }

    /** Das Fenster der Belastungsansicht; null vor dem Ausführen. */
    public JPODjtFrame getNewFrame() {
        return moNewFrame;
    }

    /** Das Blatt der Belastungsansicht; null vor dem Ausführen. */
    public POBurdonElementSheet getNewSheet() {
        return moNewSheet;
    }
}
