/*
 * Asks a user script for an element's annotation text. The process is bound as userProcess, the
 * script's getAnnotation() fills userAnnotation, and the text is read back.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.interfaces.PyDataObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BurdonElementCreateAnnotationText extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(BurdonElementCreateAnnotationText.class);

	public String getAnnotation(PyDataObject poProcess) {
		// Returns null when the licence check fails or no interpreter exists, and an empty string
		// when the script throws, so callers can tell the two cases apart.
		if (checkLicence() && moInterpreter != null) {
			try {
				moInterpreter.set("userProcess", poProcess);
				moInterpreter.set("userAnnotation", "");
				moInterpreter.exec("getAnnotation()");
				String lstrRet = moInterpreter.get(
						"userAnnotation", String.class);
				// Both variables are set to null after the read, so the interpreter drops the
				// process object between calls.
				moInterpreter.set("userProcess", null);
				moInterpreter.set("userAnnotation", null);
				return lstrRet;
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				return "";
			}
		}
		return null;
	}
}
