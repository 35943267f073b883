/*
 * Runs the PlanningFixProcess user exit for one Gantt process, passing the fix flag given at
 * construction. Success is fired only if execute returns normally. Any exception is logged and
 * reported as a failure event with a localized message and code 4015. The wait cursor is not
 * switched on here.
 */
package de.eltevio.planout.po2.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.userexit.PlanningFixProcess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PO2DispFixProcess extends OCDispatchActionBase {
	private JPOGanttProcess moProc;
	private boolean mbFix;
	private static final Logger LOG = LoggerFactory.getLogger(PO2DispFixProcess.class);

	public PO2DispFixProcess(JPOGanttProcess poProc, boolean pbFix) {
		super();
		moProc = poProc;
		mbFix = pbFix;
	}

	@Override
	public void executeAction() {
		try {
			new PlanningFixProcess(moProc, mbFix).execute();
			fireSuccess();
		} catch (Exception loEx) {
			LOG.error("Unexpected error", loEx);
			fireFailure(new OCFailEvent(this,
					JPOMessages.getString("p_po2_DFP_errorexecAktion"),
					4015));
		}
	}

}
