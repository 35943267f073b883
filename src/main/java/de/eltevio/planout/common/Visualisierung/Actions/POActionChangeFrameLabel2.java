/*
 * Selects a frame label mode described by a config object holding the display name, the label type
 * and the label closure. Choosing it stores both type and closure on the frame. A burden element
 * sheet is then only repainted, while other Gantt sheets reload their objects.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.POBurdonElementSheet;
import de.eltevio.planout.common.exception.POException;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class POActionChangeFrameLabel2 extends JPODjtAction {

	private static Log LOG = LogFactory.getLog(POActionChangeFrameLabel2.class);
	private static final long serialVersionUID = -8261588411205505841L;
	private POActionChangeFrameLabelConfig config;

	public POActionChangeFrameLabel2(JPODjtFrame poFrame, POActionChangeFrameLabelConfig cnf) {
		super(null, poFrame, null, cnf.getName());
		config = cnf;
	}

	@Override
	public void initMenu(JMenuItem poItem, JPODjtSheet poSheet) {
		JPODjtFrame loFrame = poSheet.getFrame();
		if (loFrame.getFrameLabelType() == config.getLabelType()) {
			poItem.setSelected(true);
			// Building the menu has a side effect: when this type is active, its closure is
			// reinstalled on the frame.
			loFrame.setFrameLabelClosure(config.getClosure());
		} else {
			poItem.setSelected(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent parm1) {
		final JPODjtFrame loFrame = getFrame();
		loFrame.setFrameLabelType(config.getLabelType());
		loFrame.setFrameLabelClosure(config.getClosure());
		final JPODjtGanttSheet sheet = (JPODjtGanttSheet) loFrame.getGanttChart().getSheet();
		try {
			// Burden element sheets keep their loaded objects and are only redrawn. All other
			// sheets reload through refreshObjects.
			if (sheet instanceof POBurdonElementSheet) {
				// hier nur neu zeichnen, keine Objekte neu laden
				loFrame.getGanttChart().repaint();
			} else {
				sheet.refreshObjects(null, 1);
			}					
		} catch (final POException e) {
			LOG.error("Unexpected error", e);
		}
	}

	/**
	 * Always reports enabled and ignores the enabled state kept by the superclass.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	public POActionChangeFrameLabelConfig getFrameLabelConfig() {
		return config;
	}

}
