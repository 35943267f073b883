/*
 * Defines a user column for the planning view. The script's getColumnName() sets the header
 * through userColumnName, and getColumnValue() sets each process's value through userColumnValue.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.dataObjects.PyProcess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanningUserDefColumn extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(PlanningUserDefColumn.class);

	public String getColumnName() {
		if (checkLicence()) {
			if (moInterpreter != null) {
				try {
					moInterpreter.exec("getColumnName()");
					// The name is fetched as an Object and then cast, so a name that is not a
					// string fails the cast inside the try and yields an empty string.
					return (String) moInterpreter.get("userColumnName",
							Object.class);
				} catch (Exception ex) {
					LOG.error("Unexpected error", ex);
					return "";
				}
			}
		} else {
			return null;
		}
		// This is reached when licensed but no interpreter exists, and the result is null, as for
		// an unlicensed exit.
		return null;
	}

	public Object getValue(PyProcess poProcess) {
		if (checkLicence()) {
			if (moInterpreter != null) {
				try {
					moInterpreter.set("userProcess", poProcess);
					moInterpreter.exec("getColumnValue()");
					// The value is read as an Object, so the script may return any type; on
					// failure an empty string is returned.
					return moInterpreter.get("userColumnValue", Object.class);
				} catch (Exception ex) {
					LOG.error("Unexpected error", ex);
					return "";
				}
			}
		} else {
			return null;
		}

		return null;
	}
}
