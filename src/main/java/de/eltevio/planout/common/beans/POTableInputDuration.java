/*
 * Read-only cell that shows a process's duration as text with a unit label. getEditorValue asks
 * the application's work calendar for the duration in the process's own duration type and unit.
 * For type 0 with unit 2 it uses calcWorkDays instead, the ratio of the calendar duration to the
 * working time of the start day. writeDataToDataObject does nothing and isEditable is always
 * false, so the cell never writes back.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;
import de.eltevio.planout.common.language.JPOMessages;

import java.text.NumberFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zeigt die Dauer des Task an.
 */

public class POTableInputDuration extends PODjtTextField implements
	IPOTableCategoryEditor {
	
    private static final Logger LOG = LoggerFactory.getLogger( POTableInputDuration.class ); 
	
    /**
     * Shared by all instances and allows at most one fraction digit, so 2.34 shows as 2.3.
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    static {
		numberFormat.setMaximumFractionDigits( 1 );
	}

    /**
     * @see de.eltevio.planout.common.beans.IPOTableCategoryEditor#writeDataToDataObject(JPODjtDataDiagram,
     *      Object)
     */

    public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {
    }

    private double calcWorkDays( JPOGanttProcess process ) {
		long duration;
		long workingTime;
		try {
			POWorkCalendar calendar = JPOInterface.getAppExt().getWorkCalendar();
			duration = calendar.calcDuration(
					process.getStartDateS(),
					process.getEndDateS(),
					process.getDurationType());
			POWorkCalendarDay day = calendar.getDayObject(
					new Date( process.getStartDateS() ) );
			// Working minutes of the start day: the time after the day's interval start, in
			// milliseconds, divided by 1000 and then by 60.
			workingTime = day.getTimeAfter( day
					.getIntervalFrom().getTime() ) / 1000 / 60;
			// Guards the division below; a day with no working time shows 0.
			if( workingTime==0 )
				return 0.0;
		} catch (Exception ex) {
		    LOG.error("Unexpected error", ex); //$NON-NLS-1$
		    // Any calendar failure yields 1 rather than an error text.
		    return 1;
		}
		// A duration of 960 over a working time of 480 gives 2.0.
		return (double)duration / workingTime;
	}

    /**
     * @see com.dlsc.djt.table.DjtCategoryEditor#getEditorValue(Object)
     */

    public Object getEditorValue(Object poDataObject) {
    	if (poDataObject instanceof JPOGanttProcess) {
	    	JPOGanttProcess process = (JPOGanttProcess) poDataObject;
			Double duration = 0.0;
			
			try {
				duration = JPOInterface.getInstance().getAppExtension().getWorkCalendar()
					.calcDuration(
						(process).getStartDateS(), 
						(process).getEndDateS(), 
						(process).getDurationType(), 
						(process).getDurationUnit());
			} catch (POExcWorkCalendarExceeded e) {
			    // On this exception the duration stays 0.0 and is still formatted below.
			    LOG.error("Unexpected error", e); //$NON-NLS-1$
			}
			// Type and unit pick the label. Only type 0 with unit 2 takes its number from
			// calcWorkDays; every other listed pair formats the duration read above.
			if( (process).getDurationType()==0 ) {
				if( (process).getDurationUnit()==2 ) 
					return numberFormat.format( calcWorkDays( process ) )+" "+JPOMessages.getString("l_short_BKT_table"); //$NON-NLS-1$ //$NON-NLS-2$
				else if( (process).getDurationUnit()==0 )
					return numberFormat.format( duration)+" "+JPOMessages.getString("l_short_minute_table"); //$NON-NLS-1$ //$NON-NLS-2$
				else if( (process).getDurationUnit()==1 )
					return numberFormat.format( duration)+" "+JPOMessages.getString("l_short_houre_table"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if( (process).getDurationType()==1 ) {
				if( (process).getDurationUnit()==2 )
					return numberFormat.format( duration)+" "+JPOMessages.getString("l_short_KT_table"); //$NON-NLS-1$ //$NON-NLS-2$
				else if( (process).getDurationUnit()==0 )
					return numberFormat.format( duration)+" "+JPOMessages.getString("l_short_minute_table"); //$NON-NLS-1$ //$NON-NLS-2$
				else if( (process).getDurationUnit()==1 )
					return numberFormat.format( duration)+" "+JPOMessages.getString("l_short_houre_table"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Type/unit pairs not covered above return the raw Double, with no formatting and no
			// label.
			return duration;
		}
		// Rows that are not processes show a dash.
		return "-"; //$NON-NLS-1$
    }

    /**
     * @see com.dlsc.djt.table.DjtCategoryEditor#isEditable(Object)
     */
    public boolean isEditable(Object poDataObject) {
    	return false;
    }

    /**
     * @see de.eltevio.planout.common.beans.IPOTableCategoryEditor#initComponent(Object[])
     */
    public void initComponent(Object[] object) {

    }
}
