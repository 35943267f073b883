/*
 * Lets a user script work on a project properties dialog. The dialog and the project's wrapper are
 * bound as userDialog and userProject while the script's execute() runs, and both are then set to
 * null.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.python.POUserExitPermanent;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectInitPropertiesDialog extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(ProjectInitPropertiesDialog.class);

	public void execute(JPOInterfaceProject poProc, JDialog poDialog) {
		// Does nothing without a licence or an interpreter; script errors are logged, not thrown.
		if (checkLicence()) {
			if (moInterpreter != null) {
				try {
					moInterpreter.set("userDialog", poDialog);
					moInterpreter.set("userProject", poProc.getPyWrapper());
					moInterpreter.exec("execute()");
					// Setting both variables to null makes the interpreter drop its references to
					// the dialog and the project once the script returns.
					moInterpreter.set("userDialog", null);
					moInterpreter.set("userProject", null);
				} catch (Exception ex) {
					LOG.error("Unexpected error", ex);
				}
				return;
			}
		} else {
			return;
		}
	}
}
