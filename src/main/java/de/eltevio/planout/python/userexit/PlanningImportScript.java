package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed by the import action of the planning client.
 */
public class PlanningImportScript extends POUserExit {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		// The scripts get nothing beyond the interpreter's "contexturl".
	}
}
