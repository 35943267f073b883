/*
 * Cell for a process's scheduled end date. The date is read from getEndDateS as milliseconds and
 * written with setEndDate on the POProcessAdapter; binding and keys come from the base class.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POTableInputEnddate extends POTableInputDate {
    
    private static final Logger LOG = LoggerFactory.getLogger( POTableInputEnddate.class ); 


    public POTableInputEnddate() {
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

	// Nothing is written unless the input changed.
	if (mbInputChanged) {

	    Calendar loCal = Calendar.getInstance();

	    if (poDiagram.getDataObject() instanceof POProcessAdapter) {
		POProcessAdapter loProcess = (POProcessAdapter) poDiagram.getDataObject();

		if (null == getDate()) {
		    // An empty field is stored as an end of -1.
		    loProcess.setEndDate(-1L);

		} else {
		    loCal.setTime(getDate());
		    loProcess.setEndDate(loCal);
		}
		loProcess.setChanged(true);
	    } else {
		LOG.info(JPOMessages.getString("i_Daten_bernahme_aus")); //$NON-NLS-1$
	    }
	}
    }


	public Date getDateValue(Object poDataObject) {
		long llTemp;
	
		// The cast is unchecked: the data object must be a JPOGanttProcess, or this throws
		// ClassCastException.
		llTemp = ((JPOGanttProcess) poDataObject).getEndDateS();
	
		// An end of 0 counts as unset and shows as an empty cell.
		if (0 == llTemp) {
		    return null;
		}
		return new Date(llTemp);
	}

}
