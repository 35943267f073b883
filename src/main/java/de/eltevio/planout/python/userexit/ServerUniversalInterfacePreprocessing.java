package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExit;

import java.io.File;

/**
 * Super User Python script which is executed for each file of the universal interface before it is
 * processed; the file is in "userFile".
 */
public class ServerUniversalInterfacePreprocessing extends POUserExit {
	private final File moFile;

	public ServerUniversalInterfacePreprocessing(File poFile) {
		moFile = poFile;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userFile", moFile);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userFile", null);
	}
}
