/*
 * Asks a user script whether a Gantt relation is in conflict. The relation's wrapper is bound, and
 * the integer userConflict set by hasConflict() is read back.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.exception.POScriptException;

import org.python.core.PyInteger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkHasConflict extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(LinkHasConflict.class);

	public boolean hasConflict(JPOGanttRelation poRel) throws POScriptException {

		if (checkLicence() && moInterpreter != null) {
			// This is reset to 0 before each run, so the result is no conflict when the script
			// sets nothing.
			moInterpreter.set("userConflict", new PyInteger(0));

			moInterpreter.set("userRelation", poRel.getPyWrapper());

			try {
				moInterpreter.exec("hasConflict()");
			} catch (Exception ex) {
				LOG.debug("ex", ex);
				// Script failures reach the caller as a POScriptException that carries only the
				// message.
				throw new POScriptException(ex.getMessage());
			}
			int liConflict = ((PyInteger) moInterpreter.get("userConflict"))
					.getValue();
			LOG.error("" + liConflict);

			// Any nonzero value counts as a conflict, so 1, 2 or -1 all return true.
			if (liConflict == 0)
				return false;
			else
				return true;
		}
		// Without a licence or an interpreter, no conflict is reported.
		return false;
	}
}
