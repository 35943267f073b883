/*
 * Acts as a radio-style menu action for one frame label type. initMenu checks the item whenever
 * the frame's current type matches this action's type. actionPerformed stores the type on the
 * frame and reloads the Gantt sheet's objects, so the new labels are drawn.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.exception.POException;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class POActionChangeFrameLabel extends JPODjtAction {

	private static Log LOG = LogFactory.getLog(POActionChangeFrameLabel.class);
	private static final long serialVersionUID = -8261588411205505841L;
	private short msLabelType;

	public POActionChangeFrameLabel(JPODjtFrame poFrame, final short psLabeltType,
			final String pstrActionName) {
		// No identifier and no icon are passed; the action is known only by its display name.
		super(null, poFrame, null, pstrActionName);
		msLabelType = psLabeltType;
	}

	@Override
	public void initMenu(JMenuItem poItem, JPODjtSheet poSheet) {
		JPODjtFrame loFrame = poSheet.getFrame();
		// The checked state is recomputed each time the menu is built, so it follows changes made
		// elsewhere.
		if (loFrame.getFrameLabelType() == msLabelType) {
			poItem.setSelected(true);
		} else {
			poItem.setSelected(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent parm1) {
		super.actionPerformed(parm1);
		final JPODjtFrame loFrame = getFrame();
		loFrame.setFrameLabelType(msLabelType);
		final JPODjtGanttSheet sheet = (JPODjtGanttSheet) loFrame.getGanttChart().getSheet();
		try {
			// If the refresh fails, the new label type has already been stored on the frame; the
			// error is only logged.
			sheet.refreshObjects(null, 1);
		} catch (final POException e) {
			LOG.error("Unexpected error", e);
		}
	}
}
