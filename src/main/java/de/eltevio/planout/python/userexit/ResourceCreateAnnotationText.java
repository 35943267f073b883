/*
 * Gets a resource's annotation text from a user script's getAnnotation(). The resource is bound as
 * userResource and userAnnotation is read back.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;
import de.eltevio.planout.python.dataObjects.PyResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceCreateAnnotationText extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory.getLogger(ResourceCreateAnnotationText.class);

	public String getAnnotation(PyResource poResource) {
		if (checkLicence() && moInterpreter != null) {
			try {
				moInterpreter.set("userResource", poResource);
				// This is seeded with null, unlike the other annotation exits, which seed an empty
				// string.
				moInterpreter.set("userAnnotation", (Object) null);
				moInterpreter.exec("getAnnotation()");
				String lstrRet = moInterpreter.get("userAnnotation", String.class);
				return lstrRet;
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				return "";
			}
		}
		// null means the exit is unlicensed or has no interpreter, and an empty string means the
		// script threw.
		return null;
	}
}
