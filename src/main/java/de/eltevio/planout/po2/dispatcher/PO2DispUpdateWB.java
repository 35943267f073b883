/*
 * Starts the PlanningStartWBUpdate user exit for the project given at construction. Success is
 * fired only when execute returns normally. Any exception is logged and becomes a failure event
 * with a localized message and code 4015.
 */
package de.eltevio.planout.po2.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.userexit.PlanningStartWBUpdate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PO2DispUpdateWB extends OCDispatchActionBase {

	private static final Logger LOG = LoggerFactory.getLogger(PO2DispUpdateWB.class);

	/**
	 * Package-private and set only in the constructor. It is handed unchanged to the user exit,
	 * with no null check.
	 */
	POProjectAdapter moProjekt;

	public PO2DispUpdateWB(POProjectAdapter poProject) {
		super();
		moProjekt = poProject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.eltevio.common.dispatcher.OCDispatchActionBase#executeAction()
	 */
	@Override
	public void executeAction() {
		try {
			new PlanningStartWBUpdate(moProjekt).execute();		
			fireSuccess();
		} catch (Exception loEx) {
			LOG.error("Unexpected error", loEx);
			fireFailure(new OCFailEvent(this,
					JPOMessages.getString("p_po2_DUWB_errorProjektDaten"),
					4015));
		}
	}

}
