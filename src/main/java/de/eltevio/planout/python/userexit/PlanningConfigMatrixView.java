/*
 * Supplies labels, structure criteria, a base-element flag and a date column width for the
 * planning matrix view from a user script. Each method first calls checkScript, which raises
 * POExpectedException when no interpreter exists. It then binds the task as userProcess where
 * needed, seeds the result variable with a default, runs the matching script function and reads
 * the result back. No licence check is made here. The three string methods log script errors and
 * return an empty string, while isBaseElement and getDateColumnWidth let script errors through.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.interfaces.PyDataObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanningConfigMatrixView extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(PlanningConfigMatrixView.class);

	public String getLabelH1(PyDataObject poTask) throws POExpectedException {
		checkScript();
		try {
			moInterpreter.set("userProcess", poTask);
			// The empty default is what the caller receives when the script does not set
			// userLabelH1.
			moInterpreter.set("userLabelH1", "");
			moInterpreter.exec("getLabelH1()");
			return moInterpreter.get("userLabelH1", String.class);
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			return "";
		}
	}

	public String getLabelH2(PyDataObject poTask) throws POExpectedException {
		checkScript();
		try {
			moInterpreter.set("userProcess", poTask);
			moInterpreter.set("userLabelH2", "");
			moInterpreter.exec("getLabelH2()");
			return moInterpreter.get("userLabelH2", String.class);
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			return "";
		}
	}

	public String getStructureCriteria(PyDataObject poTask)
			throws POExpectedException {
		checkScript();
		try {
			moInterpreter.set("userProcess", poTask);
			moInterpreter.set("userCriteria", "");
			moInterpreter.exec("getStructureCriteria()");
			return moInterpreter.get("userCriteria", String.class);
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			return "";
		}
	}

	public boolean isBaseElement(PyDataObject poTask)
			throws POExpectedException {
		checkScript();
		moInterpreter.set("userProcess", poTask);
		// The default is false, so a script that leaves userBaseElement alone marks the task as
		// not a base element.
		moInterpreter.set("userBaseElement", Boolean.FALSE);
		moInterpreter.exec("isBaseElement()");
		return moInterpreter.get("userBaseElement",
				Boolean.class);
	}

	public int getDateColumnWidth() throws POExpectedException {
		checkScript();
		// The width of 10 is returned when the script does not set userDateColumnWidth.
		moInterpreter.set("userDateColumnWidth", Integer.valueOf(10));
		moInterpreter.exec("getDateColumnWidth()");
		return moInterpreter.get("userDateColumnWidth",
				Integer.class);
	}

	/**
	 * Throws with code 127 and a localized message when no interpreter exists, so callers get a
	 * checked error and not a null dereference further down.
	 */
	private void checkScript() throws POExpectedException {
		if (null == moInterpreter) {
			throw new POExpectedException(127L,
					JPOMessages.getString("p_pyt_PCMV_errorDarst"));
		}
	}
}
