/*
 * Gets an element's display text from a user script through the userProcess and userText
 * variables.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.interfaces.PyDataObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BurdonElementCreateText extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(BurdonElementCreateText.class);

	public String getText(PyDataObject poProcess) {
		// Returns null without a licence or an interpreter, and an empty string when the script
		// fails.
		if (checkLicence() && moInterpreter != null) {
			try {
				moInterpreter.set("userProcess", poProcess);
				// Seeding userText with an empty string means a script that leaves it untouched
				// yields empty text, not a value left by an earlier call.
				moInterpreter.set("userText", "");
				moInterpreter.exec("getText()");
				String lstrRet = moInterpreter.get("userText",
						String.class);
				// Both variables are set to null after the read, so the process object does not
				// stay bound in the interpreter.
				moInterpreter.set("userProcess", null);
				moInterpreter.set("userText", null);
				return lstrRet;
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				return "";
			}
		}
		return null;
	}
}
