/*
 * Cell for the planned end date, which is kept as the generic process property "dateend_plan"
 * rather than in a dedicated field. Reading and writing use the same key, and binding and keys
 * come from POTableInputDate.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tabellenzelle zum editieren von Terminen des geplanten Ende
 */

public class POTableInputEndPlan extends POTableInputDate {

    private static final Logger LOG = LoggerFactory.getLogger( POTableInputEndPlan.class ); 

    public POTableInputEndPlan() {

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

    // Only changed input is stored, and the process is marked changed only then.
    if (mbInputChanged) {

		if (poDiagram.getDataObject() instanceof POProcessAdapter) {
		    POProcessAdapter loProcess = (POProcessAdapter) poDiagram.getDataObject();
	
		    // An empty field gives null here, and null is stored under the key.
		    Date loDate = getDate();
		    loProcess.setProperty("dateend_plan", loDate);
		    loProcess.setChanged(true);
	
		} else {
		    LOG.info(JPOMessages.getString("i_Daten_bernahme_aus")); //$NON-NLS-1$
		}
    }
    }

	public Date getDateValue(Object poDataObject) {
		Object loTemp = null;
		if (poDataObject instanceof JPOGanttProcess) {
			JPOGanttProcess loProcess = (JPOGanttProcess)poDataObject;
		    loTemp = loProcess.getPropertyObject( "dateend_plan" );
		}
		// A missing property, or a value of another type, counts as no date.
		if( loTemp instanceof Date )
			return (Date)loTemp;
		return null;
	}

}
