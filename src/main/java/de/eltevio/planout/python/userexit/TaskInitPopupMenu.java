/*
 * Lets the user-exit script adjust a diagram's popup menu. The diagram, the Python wrapper of its
 * data object and the menu are exposed as userDiagram, userTask and userMenu before execute()
 * runs. Nothing is returned, and errors are only logged.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.python.POUserExitPermanent;

import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskInitPopupMenu extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory.getLogger(TaskInitPopupMenu.class);

	public void execute(JPODjtDataDiagram poDiag, JPopupMenu poMenu) {
		if (!checkLicence() || moInterpreter == null)
			return;

		try {
			moInterpreter.set("userDiagram", poDiag);
			moInterpreter.set("userTask", poDiag.getDataObject().getPyWrapper());
			moInterpreter.set("userMenu", poMenu);
			moInterpreter.exec("execute()");
			// Clearing the three globals afterwards stops the interpreter from holding the diagram
			// and menu until the next call. The clearing is skipped when the script throws.
			moInterpreter.set("userDiagram", null);
			moInterpreter.set("userTask", null);
			moInterpreter.set("userMenu", null);
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
		}
	}
}
