/*
 * Dispatch action that deletes a resource, identified by the ID of the JPOInterfaceResource it was
 * built with, through the resource delegate. A failure is logged and reported with the exception
 * message. fireSuccess runs after the try block only when the delete succeeded.
 */
package de.eltevio.planout.ressourceManager.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PORMDeleteResourceDispatchAction extends OCDispatchActionBase {

	private static final Logger LOG = LoggerFactory.getLogger(PORMDeleteResourceDispatchAction.class);

	private final JPOInterfaceResource moResource;

	public PORMDeleteResourceDispatchAction(JPOInterfaceResource poRes) {
		super();
		moResource = poRes;
	}

	@Override
	public void executeAction() {
		try {
			// Only the ID is sent to the delegate. A null moResource throws here, and the catch
			// reports it as a failure.
			JPOInterface.getInstance().getBeanAccess().getResourceDelegate().deleteResource(moResource.getID());

		} catch (Exception e) {
			LOG.error("Unexpected error", e);
			fireFailure(new OCFailEvent(this, e.getMessage(), -1));
			return;
		}
		fireSuccess();
	}
}
