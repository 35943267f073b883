/*
 * Fetches two icons for a process from the user-exit script. The script reads userProcess, runs
 * calculateIcons() and leaves a Python list named icons. The result is a two-element array; null
 * means no licence, no interpreter or an error.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.dataObjects.PyProcess;

import javax.swing.Icon;

import org.python.core.PyList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskCreateTableIcon extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory.getLogger(TaskCreateTableIcon.class);

	public TaskCreateTableIcon() {
		super();
	}

	public Icon[] getIcons(PyProcess poProcess) {
		if (!checkLicence() || moInterpreter == null)
			return null;

		try {

			// Locking on the class object keeps the set, exec and get sequence of one call from
			// interleaving with another thread's call on the interpreter globals.
			synchronized (TaskCreateTableIcon.class) {
				moInterpreter.set("userProcess", poProcess);
				moInterpreter.exec("calculateIcons()");
				PyList loRet = (PyList) moInterpreter.get("icons");
				Icon[] loResult = new Icon[2];
				// With no icons list, the array holds two nulls. A list with fewer than two items
				// throws on get, and the catch then returns null.
				if (null != loRet) { 
					loResult[0] = (Icon) loRet.get(0);
					loResult[1] = (Icon) loRet.get(1);
				} 
				return loResult;
			}

		} catch (Exception ex) {

			LOG.error("Unexpected error", ex);
			return null;
		}

	}

}
