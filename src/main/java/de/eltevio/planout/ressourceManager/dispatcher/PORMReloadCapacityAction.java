/*
 * Dispatch action that reloads capacities for a resource and all its parent resources, then
 * signals every capacity table model that its data changed. Success is fired only when all steps
 * finish. Any exception is logged and reported once through fireFailure.
 */
package de.eltevio.planout.ressourceManager.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.ressourceManager.gui.models.PORMCapacityTableModel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PORMReloadCapacityAction extends OCDispatchActionBase {
	private static final Logger LOG = LoggerFactory.getLogger(PORMReloadCapacityAction.class);

	private JPOInterfaceResource moResource = null;

	public PORMReloadCapacityAction(JPOInterfaceResource poRes) {
		super();
		moResource = poRes;
	}

	@Override
	public void executeAction() {
		try {
			List<JPOInterfaceResource> loParents = moResource.getAllParentResources();
			// Appending the resource itself lets one loop cover it and its ancestors. The list
			// returned by getAllParentResources must therefore accept add.
			loParents.add(moResource);
			for (JPOInterfaceResource loTemp : loParents)
				loTemp.reloadCapacities();
			// Refreshing the tables after all reloads means they see every capacity already
			// updated.
			PORMCapacityTableModel.fireGlobalTableDataChanged();
			fireSuccess();
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			fireFailure(new OCFailEvent(this, ex, -1));
		}

	}

}
