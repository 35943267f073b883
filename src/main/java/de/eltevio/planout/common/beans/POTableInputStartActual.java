/*
 * Date cell for the actual start of a process; isEditable always returns false. getDateValue reads
 * the start as a Calendar from any IPOTIProcess. When the inherited mbInputChanged flag is set,
 * writeDataToDataObject stores the entered date on a POProcessAdapter, or clears it.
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

/**
 * Eingbafeld für das Start Ist Datu eines Prozesses.
 * 
 * 
 */
public class POTableInputStartActual extends POTableInputDate {

    private static final Logger LOG = LoggerFactory.getLogger(POTableInputStartActual.class);

    /**
     * Erzeugt ein neues EIngabefeld für den ACTUAL Startdatume
     */
    public POTableInputStartActual() {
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

        // Nothing is written unless the field's input changed.
        if (mbInputChanged) {
            loCal = Calendar.getInstance();
            // Objects that are not process adapters are logged and left untouched.
            if (!(poDiagram.getDataObject() instanceof POProcessAdapter)) {
                LOG.info(JPOMessages.getString("i_Daten_bernahme_aus"));
                return;
            }

            POProcessAdapter loProcess = (POProcessAdapter) poDiagram.getDataObject();
            // An empty field clears the actual start with null; otherwise the date is wrapped in a
            // Calendar in the default time zone.
            if (null == getDate()) { // Löschen des Datums
                loProcess.setTiStartDate(null);
            } else {
                loCal.setTime(getDate());
                loProcess.setTiStartDate(loCal, true);
            }
            loProcess.setChanged(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDateValue(Object poDataObject) {
        Calendar loTemp = null;

        if (poDataObject instanceof IPOTIProcess) {
            loTemp = ((IPOTIProcess) poDataObject).getTiStartDate();
        }
        // An empty cell is shown for objects that are not an IPOTIProcess and for processes
        // without an actual start.
        if (null == loTemp) {
            return null;
        }
        return loTemp.getTime();
    }
}
