/*
 * Dispatch action that reloads resource manager data. It refreshes the work calendar manager of
 * the resource manager frame, reads all resources, loads all capacities and reads all resource
 * companies. The results stay in fields for getRoots and getResourceCompanys, so those getters
 * give data only after executeAction. On error the failure is logged and reported, and fireSuccess
 * runs only when every step succeeded.
 */
package de.eltevio.planout.ressourceManager.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.ressourceManager.gui.PORessourceManagerFrame;
import de.eltevio.planout.ressourceManager.workcalendar.action.POActionRefreshWorkcalendarManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PORefreshDispatchAction extends OCDispatchActionBase {

	private static final Logger LOG = LoggerFactory.getLogger(PORefreshDispatchAction.class);

	/**
	 * Both lists stay null until executeAction assigns them. A failure before an assignment leaves
	 * that list null, or holding the previous run's value.
	 */
	private List<JPOInterfaceResource> moRootList;
	private List<POResourceCompany> moResourceCompanies;

	@Override
	public void executeAction() {
		try {
			// The calendar refresh action is invoked directly with a null event, and it runs
			// before any resource data is read.
			new POActionRefreshWorkcalendarManager(PORessourceManagerFrame.getInstance(),
					PORessourceManagerFrame.getInstance().getWorkCalendarInstance()).actionPerformed(null);

			moRootList = JPOInterface.getInstance().readAllResources();
			// Capacities are loaded after the resource list is read and before the companies are
			// fetched.
			PO2Resource.loadAllCapacity();
			moResourceCompanies = JPOInterface.getInstance().getBeanAccess().getResourceDelegate().getAllResourceCompanys();
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			fireFailure(new OCFailEvent(this, ex.getMessage(), -1));
			return;
		}
		fireSuccess();
	}

	public List<JPOInterfaceResource> getRoots() {
		return moRootList;
	}

	public List<POResourceCompany> getResourceCompanys() {
		return moResourceCompanies;
	}
}
