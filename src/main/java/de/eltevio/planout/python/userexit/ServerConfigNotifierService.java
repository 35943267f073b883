package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extension point for applications to control the default Notifier service. By
 * default true is returned, if no interpreter is available or the script does
 * not set the variable {@code defaultNotifierEnabled}.
 */
public class ServerConfigNotifierService extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(ServerConfigNotifierService.class);

	public boolean isDefaultNotifierEnabled() {
		// if no interpreter, enable feature
		if (moInterpreter == null) {
			return true;
		}

		// check variable
		try {
			Boolean val = moInterpreter.get(
					"defaultNotifierEnabled", Boolean.class);
			return val != null ? val : true;
		} catch (Exception e) {
			LOG.warn(
					"Failed to read 'defaultNotifierEnabled' from python interpreter. Falling back to true.",
					e);
			return true;
		}
	}
}
