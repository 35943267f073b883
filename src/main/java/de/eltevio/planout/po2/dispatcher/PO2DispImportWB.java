/*
 * Runs the PlanningImportScript user exit as a dispatcher action with the automatic wait cursor
 * enabled. Success is fired only when execute completes without throwing. Any exception is logged
 * and reported through a failure event with a localized message and the code 4015.
 */
package de.eltevio.planout.po2.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.userexit.PlanningImportScript;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PO2DispImportWB extends OCDispatchActionBase {

	private static final Logger LOG = LoggerFactory.getLogger(PO2DispImportWB.class);

	public PO2DispImportWB() {
		super();
		setAutoWaitCursor(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.eltevio.common.dispatcher.OCDispatchActionBase#executeAction()
	 */
	@Override
	public void executeAction() {
		try {
			new PlanningImportScript().execute();		
			fireSuccess();
		} catch (Exception loEx) {
			LOG.error("Unexpected error", loEx);
			fireFailure(new OCFailEvent(this,
					JPOMessages.getString("p_po2_DIWB_errorexecSkript"),
					4015));
		}
	}

}
