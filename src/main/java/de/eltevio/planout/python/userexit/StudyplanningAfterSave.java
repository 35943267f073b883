package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

import java.util.Set;

/**
 * Super User Python script which is executed after the study planning has saved projects; the
 * saved projects are in "userProjects".
 */
public class StudyplanningAfterSave extends POUserExit {
	private final Set<?> moProjects;

	public StudyplanningAfterSave(Set<?> poProjects) {
		moProjects = poProjects;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userProjects", moProjects);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userProjects", null);
	}
}
