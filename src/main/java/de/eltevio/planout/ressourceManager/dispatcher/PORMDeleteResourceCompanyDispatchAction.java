/*
 * Dispatch action that deletes one resource company through the resource delegate of the client
 * interface. An exception is logged and reported with fireFailure, carrying the exception's cause
 * when that is an Exception, else the exception itself. fireSuccess is called only when the delete completes.
 */
package de.eltevio.planout.ressourceManager.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POResourceCompany;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PORMDeleteResourceCompanyDispatchAction extends OCDispatchActionBase {

	private static final Logger LOG = LoggerFactory.getLogger(PORMDeleteResourceCompanyDispatchAction.class);

	/**
	 * Holds the company given at construction; executeAction passes it to the delegate unchanged.
	 */
	private POResourceCompany moCompany = null;

	public PORMDeleteResourceCompanyDispatchAction(POResourceCompany poRes) {
		super();
		moCompany = poRes;
	}

	@Override
	public void executeAction() {
		try {
			JPOInterface.getInstance().getBeanAccess().getResourceDelegate().deleteResourceCompany(moCompany);

		} catch (Exception e) {
			LOG.error("Unexpected error", e);
			fireFailure(new OCFailEvent(this, e.getCause() instanceof Exception ? (Exception) e.getCause() : e, -1));
			return;
		}
		fireSuccess();
	}

}
