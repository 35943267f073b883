/*
 * Connects the task-resource edit panel to a user-exit script in three steps. getPanelClass asks
 * which panel class to show, initDemandQuantityBase passes current and additional values to
 * initDemandBase(), and getQuantity reads a quantity back. Each step writes interpreter globals
 * and runs one script function. getPanelClass logs errors and returns null, while the other two
 * let POScriptException reach the caller.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogVorgang;
import de.eltevio.planout.common.dataObject.IPOTaskResQuantity;
import de.eltevio.planout.common.dataObject.PCCProcessResource;
import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.exception.POScriptException;

import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskResCreateEditPanel extends POUserExitPermanent {

	private static final Logger LOG = LoggerFactory.getLogger(TaskResCreateEditPanel.class);

	public TaskResCreateEditPanel() {
		super();
	}

	public Class getPanelClass() {
		if (checkLicence() && moInterpreter != null) {

			try {
				// userPanel is preset so that a class from an earlier call is never returned
				// again.
				moInterpreter.set("userPanel", "");
				moInterpreter.exec("getPanelClass()");

				return moInterpreter.get("userPanel", Class.class);

			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				return null;
			}

		} else {
			return null;
		}
	}

	/**
	 * Without an interpreter or a licence this does nothing. Otherwise both collections are
	 * exposed as userCurrent and userAdditional before initDemandBase() runs.
	 */
	public void initDemandQuantityBase(Vector poCurrentValues, Map poAdditionalValues) throws POScriptException {
		if (null != moInterpreter && checkLicence()) {
			moInterpreter.set("userCurrent", poCurrentValues);
			moInterpreter.set("userAdditional", poAdditionalValues);
			moInterpreter.exec("initDemandBase()");
		}
	}

	/**
	 * Returns 0 without a licence or an interpreter. Otherwise userQuantity starts at 0.0, so a
	 * script that sets nothing yields 0.0.
	 */
	public double getQuantity(IPOTaskResQuantity.QUANTITY_BASE poQuantityBase, JPanel poPanel, PCCProcessResource poTaskRes) throws POScriptException {
		if (checkLicence() && moInterpreter != null) {
			moInterpreter.set("userQuantity", 0.);
			moInterpreter.set("userSelection", poQuantityBase);
			moInterpreter.set("userTaskRes", null != poTaskRes ? poTaskRes.getPyWrapper() : null);
			// With a panel, the script gets the enclosing JPODialogVorgang, or null if the panel
			// sits inside none, and getQuantityFromPanel() runs. Without a panel, poTaskRes must
			// be non-null, because its process and wrapper are read directly.
			if (poPanel != null) {
				JPODialogVorgang loTaskDialog = (JPODialogVorgang) SwingUtilities
						.getAncestorOfClass(de.eltevio.planout.common.Visualisierung.Dialog.JPODialogVorgang.class, poPanel);
				moInterpreter.set("userTaskDialog", loTaskDialog);
				moInterpreter.exec("getQuantityFromPanel()");
			} else {
				moInterpreter.set("userTask", poTaskRes.getProcess().getPyWrapper());
				moInterpreter.set("userTaskRes", poTaskRes.getPyWrapper());
				moInterpreter.exec("getQuantityFromDataObject()");
			}
			// The result is unboxed to a primitive double, so the method never returns null.
			return moInterpreter.get("userQuantity", Double.class);
		} else {
			return 0;
		}
	}

}
