/*
 * Dispatch action that adds a resource company through the resource delegate, passing the current
 * user's name with it. Success is fired only after the call returns; otherwise the error is logged
 * and fireFailure reports its message.
 */
package de.eltevio.planout.ressourceManager.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POResourceCompany;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PORMSaveResourceCompany extends OCDispatchActionBase {
	private static final Logger LOG = LoggerFactory.getLogger(PORMSaveResourceCompany.class);

	private POResourceCompany moResourceComp = null;

	public PORMSaveResourceCompany(POResourceCompany poComp) {
		moResourceComp = poComp;
	}

	@Override
	public void executeAction() {

		try {
			JPOInterface.getInstance().getBeanAccess().getResourceDelegate().addResourceCompany(moResourceComp, JPOInterface.getInstance().getActUserName());
			fireSuccess();
		} catch (Exception e) {
			LOG.error("Unexpected error", e);
			// Unlike the other actions here, the failure event's source is the exception itself
			// rather than this action.
			fireFailure(new OCFailEvent(e, e.getMessage(), -1));
		}

	}

}
