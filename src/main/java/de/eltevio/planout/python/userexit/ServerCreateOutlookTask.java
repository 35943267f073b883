package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.python.POUserExit;

import microsoft.exchange.webservices.data.core.ExchangeService;

/**
 * Super User Python script which is executed for each task and resource with a mail address after
 * the appointments were received; task, resource and the Exchange service are in "userTask",
 * "userResource" and "userService".
 */
public class ServerCreateOutlookTask extends POUserExit {
	private final PO2Task moTask;
	private final JPOInterfaceResource moResource;
	private final ExchangeService moService;

	public ServerCreateOutlookTask(PO2Task poTask, JPOInterfaceResource poResource, ExchangeService poService) {
		moTask = poTask;
		moResource = poResource;
		moService = poService;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userTask", moTask);
		moInterpreter.set("userResource", moResource);
		moInterpreter.set("userService", moService);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userTask", null);
		moInterpreter.set("userResource", null);
		moInterpreter.set("userService", null);
	}
}
