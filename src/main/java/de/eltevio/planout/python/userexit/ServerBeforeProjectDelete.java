package de.eltevio.planout.python.userexit;

import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.python.POPythonInterpreter;
import de.eltevio.planout.python.POUserExit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Super User Python script which is executed prior to every delete of a project
 * object.
 */
public class ServerBeforeProjectDelete extends POUserExit {
	private static final Logger LOG = LoggerFactory
			.getLogger(ServerBeforeProjectDelete.class);

	/** Reference to the project that is about to be deleted */
	private PO2Project2 moProject;

	/** Creates the user exit for the given project */
	public ServerBeforeProjectDelete(PO2Project2 poProject) {
		this.moProject = poProject;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userProject", moProject);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userProject", null);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected void postExecution(POPythonInterpreter poInterpreter) {
		LOG.info("ServerBeforeProjectDelete script execute() returned");
	}
}
