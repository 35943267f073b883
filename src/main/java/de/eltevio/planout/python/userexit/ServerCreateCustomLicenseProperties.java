package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

import java.util.Set;

/**
 * Super User Python script which is executed at the login of a client: it adds the
 * customer specific user permissions to the set "userCustomProperties".
 */
public class ServerCreateCustomLicenseProperties extends POUserExit {

	/** The set the scripts fill */
	private final Set<String> moCustomProperties;

	public ServerCreateCustomLicenseProperties(Set<String> poCustomProperties) {
		moCustomProperties = poCustomProperties;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userCustomProperties", moCustomProperties);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userCustomProperties", null);
	}
}
