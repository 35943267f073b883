/*
 * Asks a user script's getPanelClass() for a Class object and reads it from userPanel after the
 * script runs.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectCreateQuantityPanel extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(ProjectCreateQuantityPanel.class);

	public Class getPanelClass() {
		if (checkLicence() && moInterpreter != null) {
			try {
				moInterpreter.set("userPanel", "");
				moInterpreter.exec("getPanelClass()");
				return moInterpreter.get("userPanel", Class.class);
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				return null;
			}
		}
		// null covers every case with no class: no licence, no interpreter or a failed script.
		return null;
	}
}
