/*
 * Read-only cell for a process's actual end date. The date is read through
 * IPOTIProcess.getTiEndDate and written back through setTiEndDate on the POProcessAdapter; binding
 * and key handling come from POTableInputDate.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.dataObject.IPOTIProcess;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POTableInputEndActual extends POTableInputDate {
    
    private static final Logger LOG = LoggerFactory.getLogger( POTableInputStartActual.class ); 

    public POTableInputEndActual() {
	// Built with UI and with empty input allowed, so the date can be cleared.
	super(true, true);
    }


    /**
     * @see com.dlsc.djt.table.DjtCategoryEditor#isEditable(Object)
     */

    public boolean isEditable(Object poDataObject) {
    	return false;
    }


    /**
     * @see de.eltevio.planout.common.beans.IPOTableCategoryEditor#writeDataToDataObject(JPODjtDataDiagram, Object)
     */

    public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {

	    // Writes only when the input changed; otherwise the process is left alone and is not
	    // marked changed.
	    if (mbInputChanged) {

		Calendar loCal = Calendar.getInstance();

		if (poDiagram.getDataObject() instanceof POProcessAdapter) {
		    POProcessAdapter loProcess = (POProcessAdapter) poDiagram.getDataObject();
		
		    // An empty field clears the actual end date instead of storing a date.
		    if (null == getDate()) {
			loProcess.setTiEndDate(null);
	
		    } else {
			loCal.setTime(getDate());
			loProcess.setTiEndDate(loCal, true);
		    }
		    loProcess.setChanged(true);
	
		} else {
		    LOG.info(JPOMessages.getString("i_Daten_bernahme_aus")); //$NON-NLS-1$
		}
	    }
    }


	public Date getDateValue(Object poDataObject) {
		Calendar loTemp = null;
	
		// Other data objects, and processes without an actual end, yield null, which the base
		// class shows as an empty cell.
		if (poDataObject instanceof IPOTIProcess) {
		    loTemp = ((IPOTIProcess) poDataObject).getTiEndDate();
		}
		if (null == loTemp) {
		    return null;
		}
		return loTemp.getTime();
	}
}
