/*
 * Builds a text annotation for a process by calling the Jython function getAnnotation, which reads
 * the global userProcess and writes userAnnotation. Every failure path falls back to
 * safeShortName, so callers always get a string. These paths are a failed licence check, no
 * interpreter, an undefined function, a blank result or any exception. dumpInterpreterNames only
 * logs the interpreter locals at debug level, to show why a script was not picked up.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.dataObjects.PyProcess;
import de.eltevio.planout.python.interfaces.PyDataObject;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PyStringMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskCreateAnnotationText extends POUserExitPermanent {

	private static final Logger LOG = LoggerFactory.getLogger(TaskCreateAnnotationText.class);

	public TaskCreateAnnotationText() {
		super();
	}

	public String getAnnotation(PyDataObject poProcess) {
		if (!checkLicence() || moInterpreter == null) {
			LOG.warn("Jython interpreter not available or licence check failed. Falling back to poProcess.getShortName().");
			return safeShortName(poProcess);
		}

		try {
			moInterpreter.set("userProcess", poProcess);
			// userAnnotation is reset before the call so that a value left by an earlier process
			// is not returned when the script does not assign it.
			moInterpreter.set("userAnnotation", "");

			PyObject fn = moInterpreter.get("getAnnotation");
			// Checking that the name resolves before exec avoids calling an undefined function
			// when the script was not loaded. A missing name can come back as null or as Py.None,
			// so both count as absent.
			if (fn == null || fn == Py.None) {
				LOG.warn("Python function 'getAnnotation' not defined (script missing/not loaded). Falling back to poProcess.getShortName().");
				dumpInterpreterNames();
				return safeShortName(poProcess);
			}

			moInterpreter.exec("getAnnotation()");
			String result = moInterpreter.get("userAnnotation", String.class);
			// A blank answer such as "  " is treated like no answer and replaced by the fallback
			// text.
			if (result == null || result.trim().isEmpty()) {
				return safeShortName(poProcess);
			}
			return result;
		} catch (Exception ex) {
			LOG.error("Unexpected error while creating annotation text. Falling back to poProcess.getShortName().", ex);
			dumpInterpreterNames();
			return safeShortName(poProcess);
		}
	}

	private String safeShortName(PyDataObject poProcess) {
		try {
			if (poProcess == null)
				return "";
			PyProcess pyProcess = (PyProcess) poProcess;

			// Produces "shortName (id)", for example "Pump (42)". A null poProcess yields "", and
			// so does an object that fails the PyProcess cast, because the catch returns "".
			String sn = pyProcess.getShortName() + " (" + pyProcess.getID() + ")";
			return sn != null ? sn : "";

		} catch (Exception e) {
			return "";
		}
	}

	private void dumpInterpreterNames() {
		try {
			PyObject locals = moInterpreter.getLocals();
			if (locals instanceof PyStringMap) {
				PyStringMap map = (PyStringMap) locals;
				LOG.debug("Jython locals keys: {}", map.keys());
			} else if (locals != null) {
				LOG.debug("Jython locals: {}", locals);
			} else {
				LOG.debug("Jython locals are null.");
			}
		} catch (Exception e) {
			LOG.debug("Failed to dump Jython interpreter locals", e);
		}
	}
}
