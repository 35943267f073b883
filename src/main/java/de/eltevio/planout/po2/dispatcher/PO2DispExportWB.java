/*
 * Runs the PlanningExportScript user exit as a dispatcher action with the automatic wait cursor
 * enabled. Success is fired only when execute returns normally. Any exception is logged and turned
 * into a failure event that carries a localized message and the code 4016.
 */
package de.eltevio.planout.po2.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.userexit.PlanningExportScript;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PO2DispExportWB extends OCDispatchActionBase {

	private static final Logger LOG = LoggerFactory.getLogger(PO2DispExportWB.class);

	public PO2DispExportWB() {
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
			new PlanningExportScript().execute();
			fireSuccess();
		} catch (Exception loEx) {
			LOG.error("Unexpected error", loEx);
			fireFailure(new OCFailEvent(this,
					JPOMessages.getString("p_po2_DEWB_errorexecSkript"),
					4016));
		}
	}

}
