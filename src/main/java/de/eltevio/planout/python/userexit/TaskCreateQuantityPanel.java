/*
 * Asks the user-exit script which panel class to use for quantity entry: getPanelClass() is
 * expected to store a Java Class in userPanel. Null means no licence, no interpreter, or an error
 * during the call.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskCreateQuantityPanel extends POUserExitPermanent {

	private static final Logger LOG = LoggerFactory.getLogger(TaskCreateQuantityPanel.class);

	public TaskCreateQuantityPanel() {
		super();
	}

	public Class getPanelClass() {
		if (checkLicence() && moInterpreter != null) {

			try {
				// userPanel is preset so that a class stored by an earlier call is not returned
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

}
