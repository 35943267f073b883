/*
 * Cuts one task or project diagram to the clipboard by queuing a PODispCutClipboard. The diagram
 * comes from the context event or, failing that, from the first selected diagram of a Gantt sheet.
 * It and its data object are stored in the protected fields moDiag and moCopyObject for this run.
 * Cutting is refused with a message when a task's project is read-only or when a project sits on a
 * read-only sheet.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispatchAction;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispCutClipboard;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * action to cut a object from the sheet to the clipboard ==> only for cutPaste
 * 
 * 
 */
public class POActionCutClipboard extends JPODjtAction {
    
    private final static Logger LOG = LoggerFactory.getLogger(POActionCutClipboard.class);

    private static ImageIcon mIcon;

    private static String mstrName;

    /**
     * Overwritten on every actionPerformed call, whether or not a cut is finally queued.
     */
    protected JPODjtDataDiagram moDiag;

    protected JPOInterfaceObject moCopyObject;

    static {
        mstrName = JPOMessages.getString("m_Ausschneiden"); //$NON-NLS-1$
    }

    public POActionCutClipboard(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Ausschneiden"), poFrame, mIcon, mstrName); //$NON-NLS-1$
        // The mnemonic is the first character of the localized a_cut text.
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(JPOMessages.getString("a_cut").charAt(0)));
        // The shortcut is Ctrl+X, triggered on key press because onKeyRelease is false.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false));
        setToolTipText(JPOMessages.getString("str_Ausschneiden_in_die")); //$NON-NLS-1$
    }

    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPODispatchAction loDisp = null;
        moDiag = isContextAction(poEvent);
        if (moDiag == null && getSheet() != null) {
            Object loTemp = getSheet();
            if (loTemp instanceof JPODjtGanttSheet) {
                JPODjtGanttSheet loGantt = (JPODjtGanttSheet) loTemp;

                // Only the first selected position is used, and the diagram found there is cast to
                // JPODjtDataDiagram.
                int lnSel = loGantt.getFirstSelectionPos();
                moDiag = (JPODjtDataDiagram) loGantt.getDiagramAt(lnSel);
            }
        }
        if (null != moDiag) {
            moCopyObject = moDiag.getDataObject();
            // A task is checked through its project's read-only flag.
            if (moCopyObject instanceof POProcessAdapter
                    && ((POProcessAdapter) moCopyObject).getProjectRef().isReadOnly()) {

                String lstrTemp = JPOMessages.getString("str_Ausschneiden_von")
                        + "\n"
                        + JPOMessages.getString("mb_projekt_read_only"); //$NON-NLS-1$

                LOG.error(lstrTemp);
                JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), lstrTemp, JOptionPane.INFORMATION_MESSAGE);
                return;
            } else if (moCopyObject instanceof POProjectAdapter && ((JPODjtSheet) moDiag.getSheet()).isReadOnly()) {
                // The second line of this message is a literal string, not a bundle entry.
                String lstrTemp = JPOMessages.getString("str_Ausschneiden_von") + "\nDie Ansicht ist schreibgeschützt.";
                LOG.error(lstrTemp);
                JOCErrorHandler.showMessageDialog(moDiag, lstrTemp, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The dispatcher takes a vector, but here it always holds exactly one diagram.
            Vector loVec = new Vector();
            loVec.add(moDiag);
            loDisp = new PODispCutClipboard(loVec);
        // A cut is queued only when a diagram was found. Otherwise the action does nothing.
        JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }
}
