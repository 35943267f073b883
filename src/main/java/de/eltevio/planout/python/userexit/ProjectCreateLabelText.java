/*
 * Builds a project label from a user script's execute(). The project's wrapper is bound as
 * userProject and userLabel is read back.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.python.POUserExitPermanent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectCreateLabelText extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(ProjectCreateLabelText.class);

	public String getLabel(POProjectAdapter poTask) {
		if (checkLicence() && moInterpreter != null) {
			try {
				moInterpreter.set("userProject", poTask.getPyWrapper());
				moInterpreter.set("userLabel", "");
				moInterpreter.exec("execute()");
				return moInterpreter.get("userLabel", String.class);
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				return "";
			}
		}
		// Every path yields a string: it is empty without a licence or an interpreter, and also
		// when the script fails.
		return "";
	}
}
