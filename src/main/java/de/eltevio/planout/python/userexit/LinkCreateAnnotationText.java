/*
 * Gets a relation's annotation text from a user script's getAnnotation(). The relation is bound as
 * userRelation and userAnnotation is read back.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.dataObjects.PyRelation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkCreateAnnotationText extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(LinkCreateAnnotationText.class);

	public String getAnnotation(PyRelation poRelation) {
		// null means the exit is unlicensed or has no interpreter, and an empty string means the
		// script threw. The variables stay bound after the call.
		if (checkLicence() && moInterpreter != null) {
			try {
				moInterpreter.set("userRelation", poRelation);
				moInterpreter.set("userAnnotation", "");
				moInterpreter.exec("getAnnotation()");
				return moInterpreter.get("userAnnotation",
						String.class);
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				return "";
			}
		}
		return null;
	}
}
