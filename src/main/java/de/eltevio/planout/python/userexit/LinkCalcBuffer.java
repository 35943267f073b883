/*
 * Lets a user script supply buffer calculation methods for relations. getMethodList asks the
 * script to fill a list of available methods. executeMethod passes a relation's script name,
 * factor and wrapper to calcBuffer() and reads the resulting buffer back as a whole number.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;
import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.exception.POScriptException;

import java.util.List;
import java.util.Vector;

import org.python.core.PyFloat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkCalcBuffer extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(LinkCalcBuffer.class);

	public List getMethodList() throws POScriptException {
		Vector loMethods = new Vector();
		if (checkLicence() && moInterpreter != null) {
			// The empty Vector is handed to the script to fill; without a licence or an
			// interpreter it is returned empty.
			moInterpreter.set("userMethodList", loMethods);
			moInterpreter.exec("list()");
			loMethods = (Vector) moInterpreter.get("userMethodList",
					Vector.class);
		}

		return loMethods;
	}

	public long executeMethod(JPOInterfaceRelation poRel)
			throws POScriptException {
		if (checkLicence() && moInterpreter != null) {
			// userBuffer starts at 0.0, so a script that sets nothing yields a buffer of 0.
			moInterpreter.set("userBuffer", new PyFloat(0.0F));
			moInterpreter.set("userScript", poRel.getBufferScriptName());
			moInterpreter.set("userFactor", Double.valueOf(poRel.getBufferScriptFactor()));

			moInterpreter.set("userRelation", poRel.getPyWrapper());

			try {
				moInterpreter.exec("calcBuffer()");
			} catch (Exception ex) {
				LOG.error("calcBuffer failed", ex);
				// The caller gets only the script name in the exception; the full cause goes to
				// the log.
				throw new POScriptException("calcBuffer failed for script "
						+ poRel.getBufferScriptName());
			}
			// The long cast truncates toward zero, so a buffer of 2.9 becomes 2 and -1.5 becomes
			// -1.
			long loBuffer = (long) (((PyFloat) moInterpreter.get("userBuffer"))
					.getValue());

			return loBuffer;
		}
		// Without a licence or an interpreter the buffer is 0, the same as a script that leaves
		// userBuffer unchanged.
		return 0;
	}
}
