/*
 * Gives the user-exit script a task properties dialog to adjust. The dialog is passed as
 * userDialog and the task's Python wrapper as userTask before execute() runs. Errors are only
 * logged.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.python.POUserExitPermanent;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskInitPropertiesDialog extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory.getLogger(TaskInitPropertiesDialog.class);

	public TaskInitPropertiesDialog() {
		super(true);
	}

	public void execute(JPOInterfaceProcess poProc, JDialog poDialog) {
		if (!checkLicence() || moInterpreter == null)
			return;

		try {
			moInterpreter.set("userDialog", poDialog);
			moInterpreter.set("userTask", poProc.getPyWrapper());
			moInterpreter.exec("execute()");
			// Resetting both globals to null drops the interpreter's references once the script
			// has returned normally.
			moInterpreter.set("userDialog", null);
			moInterpreter.set("userTask", null);
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
		}

	}
}
