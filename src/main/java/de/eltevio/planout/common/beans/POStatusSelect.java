/*
 * Offers a status combo filled from the mapper's status map; the combo works with external status
 * IDs while callers may use internal ones. setStatus maps an internal status to its external ID
 * before selecting it, and setStatusExternal selects directly. getStatus maps the selected
 * external ID back to internal. Both constructors hide the info button.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.common.util.OCListElementFormatter;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dataObject.POStatusMapper;
import de.eltevio.planout.common.gui.POComboPanel;

import java.io.Serializable;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POStatusSelect extends POComboPanel implements Serializable {

	private static final Logger LOG = LoggerFactory.getLogger(POStatusSelect.class);

	protected POStatusMapper moStatusMapping;

	public POStatusSelect(POStatusMapper poStatusMapping) {
		super();
		moStatusMapping = poStatusMapping;
		// The map values are copied into a Vector, so the list follows the map's iteration order.
		Vector loData = new Vector(moStatusMapping.getStatusMap().values());
		super.init(loData, 1, 2, 1, "");
		super.setAlternateFormatter(OCListElementFormatter.FORMAT_NAME);
		this.moCombo.setMaximumRowCount(10);
		setInfoButtonVisible(false);
	}

	public POStatusSelect(POStatusMapper poStatusMapping, POIdentifier poIdent) {
		super();
		moStatusMapping = poStatusMapping;
		Vector loData = new Vector(moStatusMapping.getStatusMap().values());
		super.init(loData, 1, 2, 1, "");
		super.setAlternateFormatter(OCListElementFormatter.FORMAT_NAME);
		// This constructor also binds the identifier through initPanel but does not set the
		// maximum row count.
		super.initPanel(poIdent);
		this.setInfoButtonVisible(false);
	}

	public void setStatus(long piInternalStatus) {
		setSelectedID(moStatusMapping.getExternalStatus(piInternalStatus));
	}

	public void setStatusExternal(long statusExternal) {
		setSelectedID(statusExternal);
	}

	public long getStatus() {
		return moStatusMapping.getInternalStatus(getSelection().getID());
	}

}
