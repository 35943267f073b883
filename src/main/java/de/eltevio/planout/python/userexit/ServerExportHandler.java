/*
 * Lets a user script decide which object types are exported and work on the export document.
 * exportType asks exportNeeded() about one type, and execute passes the DOM document to the
 * script's execute().
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ServerExportHandler extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory.getLogger(ServerExportHandler.class);

	public boolean exportType(String pstrType) {
		if (moInterpreter != null) {
			try {
				moInterpreter.set("object_type", pstrType);
				moInterpreter.exec("exportNeeded()");
				// Any failure returns false, including a null process_export, which cannot be
				// unboxed.
				return moInterpreter.get("process_export", Boolean.class);
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				return false;
			}
		}
		return false;
	}

	/**
	 * Synchronized, so two execute calls on one instance cannot overlap; exceptions from the
	 * script propagate to the caller.
	 */
	public synchronized void execute(Document poDocument) {
		if (moInterpreter != null) {
			moInterpreter.set("document", poDocument);
			moInterpreter.exec("execute()");
		}
	}
}
