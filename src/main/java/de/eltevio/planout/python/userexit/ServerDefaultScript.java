/*
 * Prepares a script run. startup binds contexturl to the absolute path of the classpath folder
 * named scripts, then binds each stored property under its own key as a variable. setParameters
 * has to be called before startup for the properties to reach the interpreter.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDefaultScript extends POUserExit {
	private static final Logger LOG = LoggerFactory
			.getLogger(ServerDefaultScript.class);
	HashMap<String, String> moProperties;

	@Override
	protected void startup() {
		try {
			moInterpreter
					.set("contexturl",
							new File(getClass().getClassLoader()
									.getResource("scripts").toURI())
									.getAbsolutePath());
		} catch (URISyntaxException e) {
			LOG.error("Unexpected error", e);
		}

		// When no parameters were set, only contexturl is bound.
		if (null != moProperties) {
			Iterator<String> loKeyIter = moProperties.keySet().iterator();
			while (loKeyIter.hasNext()) {
				String lstrKex = loKeyIter.next();

				moInterpreter.set(lstrKex, moProperties.get(lstrKex));
			}
		}
	}

	public void setParameters(HashMap<String, String> poProperties) {
		moProperties = poProperties;
	}
}
