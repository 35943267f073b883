package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed to update a project from outside; the project is in
 * "userProject".
 */
public class PlanningStartWBUpdate extends POUserExit {
	private final POProjectAdapter moProject;

	public PlanningStartWBUpdate(POProjectAdapter poProject) {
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
