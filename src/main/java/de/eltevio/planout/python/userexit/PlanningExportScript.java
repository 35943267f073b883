package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed by the export action of the planning client.
 */
public class PlanningExportScript extends POUserExit {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		// The scripts get nothing beyond the interpreter's "contexturl".
	}
}
