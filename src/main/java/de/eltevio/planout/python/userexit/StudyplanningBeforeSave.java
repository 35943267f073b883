package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

import java.util.Set;

/**
 * Super User Python script which is executed before the study planning saves projects; the
 * projects are in "userProjects", the Exchange flags in "userUpdateExchange" and
 * "userDeleteExchange".
 */
public class StudyplanningBeforeSave extends POUserExit {
	private final Set<?> moProjects;
	private final boolean mbUpdateExchange;
	private final boolean mbDeleteExchange;

	public StudyplanningBeforeSave(Set<?> poProjects, boolean pbUpdateExchange, boolean pbDeleteExchange) {
		moProjects = poProjects;
		mbUpdateExchange = pbUpdateExchange;
		mbDeleteExchange = pbDeleteExchange;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userProjects", moProjects);
		moInterpreter.set("userUpdateExchange", mbUpdateExchange);
		moInterpreter.set("userDeleteExchange", mbDeleteExchange);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userProjects", null);
	}
}
