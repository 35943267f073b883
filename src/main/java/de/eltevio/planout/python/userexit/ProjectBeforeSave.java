package de.eltevio.planout.python.userexit;

import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed before the planning client saves a project; the
 * project is in "userProject".
 */
public class ProjectBeforeSave extends POUserExit {
	private final PO2Project moProject;

	public ProjectBeforeSave(PO2Project poProject) {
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
