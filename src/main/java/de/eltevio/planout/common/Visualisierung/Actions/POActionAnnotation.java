/*
 * Toggles whether the current sheet's diagram panel draws annotations and applies the same new
 * state to the dependent resource sheet's panel, if there is one. Turning annotations on also sets
 * the panel to mode 0. When the action is bound to a button, initMenu brings the panel in line
 * with the sheet's stored view setting by calling the toggle itself.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POActionAnnotation extends JPODjtAction {

	private static final Logger LOG = LoggerFactory.getLogger(POActionAnnotation.class);
	private static ImageIcon mIcon = null;
	private static String mstrName = JPOMessages.getString("str_Notizen"); //$NON-NLS-1$

	static {
		// Runs once per class, after the name field above is set, so both are ready before any
		// constructor passes them to the superclass.
		mIcon = POResourceLoader.loadIcon("vorgang_kommentar_zu.png"); //$NON-NLS-1$
	}
	
	public POActionAnnotation(JPODjtFrame poFrame) {
		super(new POIdentifier("Projektplanung.Aktionen",
				"Notizen"), poFrame, mIcon, mstrName);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JPODjtSheet loSheet = (JPODjtSheet)getSheet();
		if (loSheet != null) {
			// The state is read once, so the main panel and the dependent panel both receive the
			// same value even if they were out of step.
			boolean isShowing = loSheet.getDiagramPanel().isShowingAnnotations();
			loSheet.getDiagramPanel().showAnnotations(!isShowing);
			if (loSheet.hasDependentResourceSheet() != null){
				loSheet.hasDependentResourceSheet().getDiagramPanel().showAnnotations(!isShowing);
			}
			// The mode switch happens only when annotations have just been turned on. Turning them
			// off leaves the mode unchanged.
			if (!isShowing) {
				getSheet().getDiagramPanel().setMode(0);
			}
		} else {
			// Without a sheet nothing is toggled; the case is only logged.
			LOG.error(JPOMessages.getString("e_DjtAnnotationAction")); //$NON-NLS-1$
		}
	}
	
	/**
	 * @see de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction#initMenu(javax.swing.JMenuItem,
	 *      de.eltevio.planout.common.Visualisierung.JPODjtSheet)
	 */
	@Override
	public void initMenu(JMenuItem poItem, JPODjtSheet poSheet) {
		super.initMenu(poItem, poSheet);
	}
	
	/* (non-Javadoc)
	 * @see de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction#initMenu(javax.swing.AbstractButton, de.eltevio.planout.common.Visualisierung.JPODjtSheet)
	 */
	@Override
	public void initMenu(AbstractButton poItem, JPODjtSheet poSheet) {
		super.initMenu(poItem, poSheet);
		boolean isShowing = poSheet.getDiagramPanel().isShowingAnnotations();
		// This only ever switches annotations on. A stored setting of false never hides
		// annotations that are showing. Passing null is harmless because actionPerformed never
		// reads its event.
		if (poSheet.getViewShortInfo().showAnnotations&&!isShowing){
			actionPerformed(null);
		}
	}
}
