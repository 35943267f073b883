package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Super User Python script which is executed at the beginning of the register
 * method of each client.
 */
public class ServerBeforeClientRegistration extends POUserExit {
	private static final Logger LOG = LoggerFactory
			.getLogger(ServerBeforeClientRegistration.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		try {
			moInterpreter.set("contexturl",
					new File(getClass().getClassLoader().getResource("scripts")
							.toURI()).getAbsolutePath());
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
		}
	}
}
