/*
 * Lets the user-exit script supply a replacement for a Gantt table value. The task and the
 * original value go in as userTask and userOriginalValue, and formatReplacement() runs. A non-null
 * userReplacement is then converted to POFormattedTableValue. No licence, no interpreter, no
 * replacement and any error all return null.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.djt.POFormattedTableValue;
import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.dataObjects.PyProcess;

import org.python.core.Py;
import org.python.core.PyObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskFormatGanttTableValue extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory.getLogger(TaskFormatGanttTableValue.class);

	public TaskFormatGanttTableValue() {
		super();
	}

	public POFormattedTableValue formatReplacementObject(Object poOriginalValue, PyProcess poTask) {
		if (!checkLicence() || moInterpreter == null) {
			return null;
		}

		try {
			moInterpreter.set("userTask", poTask);
			moInterpreter.set("userOriginalValue", poOriginalValue);
			// Clearing userReplacement first stops a replacement left by an earlier value from
			// being reused when the script sets none.
			moInterpreter.set("userReplacement", null);
			moInterpreter.exec("formatReplacement()");
			PyObject loTemp = moInterpreter.get("userReplacement");
			POFormattedTableValue loReplacer = null;
			if (null != loTemp) {
				// Py.tojava converts the Python object to the Java type. If that conversion fails,
				// the catch turns the error into null.
				loReplacer = (POFormattedTableValue) Py.tojava(loTemp, POFormattedTableValue.class);
			}
			return loReplacer;

		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			return null;
		}

	}
}
