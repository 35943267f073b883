package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

import java.util.List;

/**
 * Super User Python script which is executed when the Exchange entries of projects are to be
 * deleted; the project IDs are in "userProjectIDs".
 */
public class ServerDeleteExchange extends POUserExit {
	private final List<Number> moProjectIDs;

	public ServerDeleteExchange(List<Number> poProjectIDs) {
		moProjectIDs = poProjectIDs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userProjectIDs", moProjectIDs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userProjectIDs", null);
	}
}
