/*
 * Date cell for the planned start of a process, kept in the generic "datestart_plan" property
 * instead of a typed field. Values are read only from a JPOGanttProcess and written only to a
 * POProcessAdapter, and only when mbInputChanged is set. isEditable always returns false.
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
 * Eingabefeld für den Starptermin-Plan eines Prozesses.
 * 
 * 
 */
public class POTableInputStartPlan extends POTableInputDate {

    private static final Logger LOG = LoggerFactory.getLogger(POTableInputStartPlan.class);

    /**
     * Erzeugt ein neues EIngabefeld für Starttermin-Plan
     */
    public POTableInputStartPlan() {
        super(true, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEditable(Object poDataObject) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {
        Date loDate;

        if (mbInputChanged) {
            if (!(poDiagram.getDataObject() instanceof POProcessAdapter)) {
                LOG.info(JPOMessages.getString("i_Daten_bernahme_aus"));
                return;
            }

            POProcessAdapter loProcess = (POProcessAdapter) poDiagram.getDataObject();
            // A null date from an empty field is stored as the property value as well, together
            // with the changed flag.
            loDate = getDate();
            loProcess.setProperty("datestart_plan", loDate);
            loProcess.setChanged(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDateValue(Object poDataObject) {
        Object loTemp = null;

        if (poDataObject instanceof JPOGanttProcess) {
            loTemp = ((JPOGanttProcess) poDataObject).getPropertyObject("datestart_plan");
        }
        // The property is shown only if it holds a Date; a missing value or any other type gives
        // an empty cell.
        if (loTemp instanceof Date) {
            return (Date) loTemp;
        }
        return null;
    }
}
