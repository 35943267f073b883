package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.python.POUserExit;

import microsoft.exchange.webservices.data.core.service.item.Appointment;

/**
 * Super User Python script which is executed for each Outlook appointment found for a task and
 * resource; they are in "userTask", "userResource" and "userAppointment".
 */
public class ServerReceiveOutlookAppointment extends POUserExit {
	private final PO2Task moTask;
	private final JPOInterfaceResource moResource;
	private final Appointment moAppointment;

	public ServerReceiveOutlookAppointment(PO2Task poTask, JPOInterfaceResource poResource, Appointment poAppointment) {
		moTask = poTask;
		moResource = poResource;
		moAppointment = poAppointment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userTask", moTask);
		moInterpreter.set("userResource", moResource);
		moInterpreter.set("userAppointment", moAppointment);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userTask", null);
		moInterpreter.set("userResource", null);
		moInterpreter.set("userAppointment", null);
	}
}
