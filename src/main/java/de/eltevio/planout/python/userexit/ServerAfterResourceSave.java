package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

import java.util.List;

/**
 * Super User Python script which is executed after resources have been saved; the saved resources
 * are in "userResources".
 */
public class ServerAfterResourceSave extends POUserExit {
	private final List<?> moResources;

	public ServerAfterResourceSave(List<?> poResources) {
		moResources = poResources;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userResources", moResources);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userResources", null);
	}
}
