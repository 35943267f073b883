package de.eltevio.planout.python.userexit;

import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed after a project has been saved; the project is in
 * "userProject".
 */
public class ServerProjectAfterSave extends POUserExit {
	private final PO2Project2 moProject;

	public ServerProjectAfterSave(PO2Project2 poProject) {
		moProject = poProject;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userProject", moProject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userProject", null);
	}
}
