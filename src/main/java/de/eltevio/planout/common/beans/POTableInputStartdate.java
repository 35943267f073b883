/*
 * Date cell for the scheduled start of a process, read as a millisecond timestamp from a
 * JPOGanttProcess. When mbInputChanged is set, the entered date is written to a POProcessAdapter.
 * isEditable always returns false.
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

/**
 * Eingabefeld für den Starttermin eines Prozesses.
 * 
 * 
 */
public class POTableInputStartdate extends POTableInputDate {

    private static final Logger LOG = LoggerFactory.getLogger(POTableInputStartdate.class);

    /**
     * Erzeugt ein neues EIngabefeld für Starttermin
     */
    public POTableInputStartdate() {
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
        Calendar loCal;

        if (mbInputChanged) {
            loCal = Calendar.getInstance();
            if (!(poDiagram.getDataObject() instanceof POProcessAdapter)) {
                LOG.info(JPOMessages.getString("i_Daten_bernahme_aus"));
                return;
            }

            POProcessAdapter loProcess = (POProcessAdapter) poDiagram.getDataObject();
            // An empty field sets the start to -1L; a date is passed as a Calendar in the default
            // time zone.
            if (null == getDate()) { // Löschen des Datums
                loProcess.setStartDate(-1L);
            } else {
                loCal.setTime(getDate());
                loProcess.setStartDate(loCal);
            }
            loProcess.setChanged(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDateValue(Object poDataObject) {
        long llTemp;

        // Precondition: the object must be a JPOGanttProcess, since there is no type check before
        // this cast.
        llTemp = ((JPOGanttProcess) poDataObject).getStartDateS();
        // A timestamp of 0 counts as unset and gives an empty cell; any other value, including a
        // negative one, becomes a Date.
        if (0 == llTemp) {
            return null;
        }
        return new Date(llTemp);
    }
}
