/*
 * Lets the user edit the comment of the process or project found through the context menu, or else
 * through the first selected diagram, in a modal dialog. After OK it queues a PODispChangeValues
 * action that sets the new text, and this action reports failures through the error handler.
 * createDispatchAction is public and static, so the same change can be built without the dialog.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispChangeValues;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Bearbeitet die Bemerkung des Projekts bzw. Vorgangs aus dem Kontextmenü; die Änderung ist
 * rückgängig machbar.
 */
public class POActionEditUsercomment extends JPODjtAction implements OCFailListener {

    private static final long serialVersionUID = 1L;

    public POActionEditUsercomment(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Bemerkung bearbeiten"), poFrame, null, "Bemerkung bearbeiten");
    }

    /** Die Dispatcher-Aktion, die die Bemerkung setzt. */
    public static PODispChangeValues createDispatchAction(JPOGanttProcess poProcess, String pstrComment) {
        // The lambda captures the new text, which is applied to the process only when the
        // dispatcher runs the action, not here.
        return new PODispChangeValues("Bemerkung bearbeiten", poProcess, poProc -> poProc.setComment(pstrComment));
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProcess loProcess = getContextProcess(poEvent);
        // Without a resolved process or project, no dialog is shown.
        if (loProcess == null) {
            return;
        }
        // The text area opens with 8 rows and 40 columns and wraps at word boundaries, so long
        // comments wrap instead of widening the dialog; the scroll pane handles overflow.
        JTextArea loText = new JTextArea(loProcess.getComment(), 8, 40);
        loText.setLineWrap(true);
        loText.setWrapStyleWord(true);
        // The dialog blocks until it is closed, and cancelling or closing the window returns a
        // value other than OK, so the edited text is discarded.
        int liAnswer = JOptionPane.showConfirmDialog(getFrame(), new JScrollPane(loText), "Bemerkung: " + loProcess.getName(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (liAnswer == JOptionPane.OK_OPTION) {
            // The text is passed as it is, so an emptied text area is passed on as an empty
            // string.
            PODispChangeValues loDisp = createDispatchAction(loProcess, loText.getText());
            loDisp.addFailListener(this);
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        JOCErrorHandler.displayException(poEvent);
    }
}
