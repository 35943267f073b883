package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed once after the database structure has been
 * created in an empty database (custom tables and data).
 */
public class CreateDatabase extends POUserExit {

	/**
	 * {@inheritDoc} The scripts get nothing beyond the interpreter's "contexturl".
	 */
	@Override
	protected void startup() {
	}
}
