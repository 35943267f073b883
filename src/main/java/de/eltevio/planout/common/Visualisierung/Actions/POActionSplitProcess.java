/*
 * Splits a single task chosen from a diagram context menu. actionPerformed checks that the task is
 * writeable and has no children, shows PO2DialogSplitProcess, and from the chosen split mode (by
 * date type, by percentage data, or at one date) builds a PODispSplitProcess. That dispatch action
 * is queued on the interface with this object as success and fail listener. On success the task's
 * project is re-added to the sheet so the split result is shown; fail has no reaction.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.common.dispatcher.OCSuccessListener;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispSplitProcess;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.po2.gui.dialog.PO2DialogSplitProcess;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POActionSplitProcess extends JPODjtAction implements OCFailListener, OCSuccessListener {

	private static final Logger LOG = LoggerFactory.getLogger(POActionSplitProcess.class);

	private static String _strName = JPOMessages.getString("m_Splitten");

	/**
	 * Task of the latest run; success reads its project reference, so it has to still point to the
	 * split task when the dispatch action reports back.
	 */
	private PO2Task loTask;

	public POActionSplitProcess(JPODjtFrame frame) {
		super(
				new de.eltevio.planout.common.dataObject.POIdentifier("Projektplanung.Aktionen", "Vorgang splitten"),
				frame, null, _strName);
		// The mnemonic is the character code of the first character of the localized string.
		putValue(MNEMONIC_KEY, (int) JPOMessages.getString("a_ProcessSplit").charAt(0));
	}

	@Override
	public void actionPerformed(ActionEvent poEvent) {
		super.actionPerformed(poEvent);
		JPODjtDataDiagram loDiag = isContextAction(poEvent);
		if (null != loDiag) {
			JPOInterfaceObject loObject = loDiag.getDataObject();
			if (loObject instanceof PO2Task) {
				loTask = (PO2Task) loObject;
				// Without write permission a combined localized message is logged and shown on the
				// active frame, and nothing is split.
				if (!loTask.isWriteable()) {
					String lstrTemp = JPOMessages.getString("p_com_DSP_ungenuegRechte1")
							+ JPOMessages.getString("p_com_DSP_ungenuegRechte2");
					LOG.error(lstrTemp);
					JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), lstrTemp);
					return;
				}
				
				// Tasks with child tasks are left alone without any message.
				if (loTask.getChildren().size() != 0) {
					return;
				}
				
				PO2DialogSplitProcess loDialog = new PO2DialogSplitProcess(loTask, (JPODjtSheet) getSheet());
				loDialog.setVisible(true);
				// Cancelling the dialog ends the action with nothing queued.
				if (loDialog.isDialogOK()) {
					PODispSplitProcess loDisp = null;
					// The modes are checked in order; whatever is neither by date nor by percent
					// falls to splitting at a single date value.
					if (loDialog.isSplitByDate()) {
						loDisp = new PODispSplitProcess(loTask, loDialog.getByDateSplitType(), loDialog.getLinkProcs(),
								loDialog.getCreateSumProcess());
					} else if (loDialog.isSplitPercent()) {
						loDisp = new PODispSplitProcess(loTask, loDialog.getData(), loDialog.getLinkProcs(),
								loDialog.getCreateSumProcess());
					} else {
						loDisp = new PODispSplitProcess(loTask, loDialog.getSplitAtDateValue(), loDialog.getLinkProcs(),
								loDialog.getCreateSumProcess());
					}

					loDisp.addSuccessListener(this);
					loDisp.addFailListener(this);

					JPOInterface.getInstance().addTodoAction(loDisp, true);

				}
			}
		}
	}

	public void fail(OCFailEvent obj) {
	}

	public void success(EventObject obj) {
		((POUniSheet) this.getSheet()).reAddProject(loTask.getProjectRef());

	}
}
