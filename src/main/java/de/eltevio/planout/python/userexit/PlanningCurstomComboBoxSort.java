/*
 * Lets a user script decide whether a combo box list is custom sorted, and performs that sort.
 * Both methods pass the list as userData. active() reads the flag userActive, and sortData reads
 * userData back as the sorted list.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.python.POUserExitPermanent;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanningCurstomComboBoxSort extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(POProjectAdapter.class);

	public boolean active(List data) {
		if (checkLicence() && moInterpreter != null) {
			moInterpreter.set("userData", data);
			moInterpreter.exec("active()");
			Boolean userActive = moInterpreter.get("userActive", Boolean.class);
			// A missing or null userActive counts as inactive.
			return userActive != null && userActive;
		} else {
			return false;
		}

	}

	public List sortData(List data) {
		if (checkLicence() && moInterpreter != null) {
			try {
				moInterpreter.set("userData", data);
				moInterpreter.exec("sort()");
				return (List) moInterpreter
						.get("userData");
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
				// When the script fails, and also when there is no licence or interpreter, the
				// list that was passed in is returned.
				return data;
			}
		}
		return data;
	}
}
