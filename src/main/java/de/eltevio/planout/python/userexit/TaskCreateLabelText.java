/*
 * Computes a label for a task by handing its Python wrapper to the user-exit script as userTask
 * and reading back userLabel. Without a licence or an interpreter, or on any exception, the label
 * is "" and never null.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.python.POUserExitPermanent;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskCreateLabelText extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory.getLogger(TaskCreateLabelText.class);

	public TaskCreateLabelText() {
		super();
	}

	public String getLabel(POProcessAdapter poTask) {
		if (!checkLicence() || moInterpreter == null)
			return "";

		try {
			moInterpreter.set("userTask", poTask.getPyWrapper());
			moInterpreter.set("userLabel", "");
			// Runs the code held in the inherited execute field. userLabel is preset to "", so a
			// script that never assigns it produces an empty label.
			moInterpreter.exec(execute);
			return Optional.ofNullable(moInterpreter.get("userLabel", String.class)).orElse("");
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			return "";
		}
	}

}
