/*
 * Text cell for a process's demand. The data object keeps demand in minutes, while the cell shows
 * and accepts hours. getEditorValue formats minutes/60 with exactly two decimals.
 * writeDataToDataObject parses hours back, stores them as minutes on the main task resource and
 * reschedules the process on the Gantt sheet. Input is checked by the PODemandVerifier set in the
 * constructor.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.dataObject.IPOScheduleProcRes;
import de.eltevio.planout.common.dataObject.JPOTermOptions;
import de.eltevio.planout.common.dataObject.PCCProcessResource;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.language.JPOMessages;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tabellenzelle zur Eingabe des Bedarfs.
 * <p>
 * Die Werte werden unabhängig von der verwendeten Work-Unit als Stunden angezeigt
 * </p>
 */
public class POTableInputDemand extends PODjtTextField implements
	IPOTableCategoryEditor {
    
    private static final Logger LOG = LoggerFactory.getLogger( POTableInputDemand.class ); 
    
    /**
     * Per-instance format, fixed to two fraction digits in the constructor and used only for
     * display; parsing uses a fresh default-locale instance.
     */
    NumberFormat moFormat = NumberFormat.getInstance();

    public POTableInputDemand() {

		setInputVerifier(new PODemandVerifier());
		moFormat.setMinimumFractionDigits(2);		
		moFormat.setMaximumFractionDigits(2);
    }	

    /**
     * @see de.eltevio.planout.common.beans.IPOTableCategoryEditor#writeDataToDataObject(JPODjtDataDiagram,
     *      Object)
     */

    public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {

		JPOInterfaceProcess loProc = null;
		try {
	
		    if (poDiagram.getDataObject() instanceof JPOInterfaceProcess) {
	
		    	loProc = (JPOInterfaceProcess) poDiagram.getDataObject();
				// Unchanged input ends here, before any resource lookup or rescheduling.
				if(!hasValueChanged(poValue.toString())) return;
				IPOScheduleProcRes loProcRes = loProc.getTaskResourceMain();
				if(loProcRes instanceof PCCProcessResource) {
					double ldBurdon = 0;
					// Empty input is stored as zero demand.
					if(poValue.toString().length() > 0) {
						// Dots become the locale's decimal separator before parsing with the default
						// locale. Under a locale with a decimal comma, both "1.5" and "1,5" read as
						// 1.5 hours, which is stored as 90 minutes after truncation to long.
						ldBurdon = NumberFormat.getInstance().parse(poValue.toString().replace('.', new DecimalFormatSymbols().getDecimalSeparator())).doubleValue();	
					}
					((PCCProcessResource)loProcRes).setDemand((long)(ldBurdon * 60));		
					
					((JPODjtGanttSheet)poDiagram.getSheet()).moveProcess(loProc, loProc.getStartDateS(), 
							new POScheduleParameter(false, true, false, true, false), JPOTermOptions.TERM_NONE, true);
				
					// moveProcess runs just before this, with the process's current start date, so
					// the process is rescheduled with its new demand. A failure in parsing or
					// moving skips this flag and is only logged.
					loProc.setChanged(true);
				}
		    } else {
		    	LOG.info(JPOMessages.getString("i_Daten_bernahme_aus")); //$NON-NLS-1$
		    }
	
		} catch (Exception ex) {
		    LOG.error(JPOMessages.getString("w_Fehler_bei_der"), ex); //$NON-NLS-1$
		}
    }

    /**
     * @see com.dlsc.djt.table.DjtCategoryEditor#getEditorValue(Object)
     */

    public Object getEditorValue(Object poDataObject) {
	// Fallback text for data objects of other types, and for a resource whose process is not a
	// JPOInterfaceProcess.
	Object loRetu="0.0";
	
	if (poDataObject instanceof JPOInterfaceProcess) {
			JPOInterfaceProcess loProc = (JPOInterfaceProcess)poDataObject;
			IPOScheduleProcRes loProcRes = loProc.getTaskResourceMain();
			if(loProcRes == null) return "0.0";
			// Minutes to hours: a demand of 90 becomes 1.5 and is shown with two decimals.
			return moFormat.format( loProcRes.getDemand() / 60f);
				
	} else if (poDataObject instanceof PCCProcessResource) {
		PCCProcessResource loProcRes = (PCCProcessResource)poDataObject; 
		POProcessAdapter loProc = loProcRes.getProcess();
		if(loProc instanceof JPOInterfaceProcess) {
			JPOInterfaceProcess loInterProc = (JPOInterfaceProcess)loProc;
			long llDemand = 0;
			// For a resource row, the value shown is the total over the precision-planning tasks
			// whose main resource has the same resource id; tasks with 60 and 30 minutes give 1.5
			// hours.
			for(JPOInterfaceProcess loPrecProc : loInterProc.getPricisionPlanningTasks()) {
				PCCProcessResource loPrecProcTaskRes = (PCCProcessResource)loPrecProc.getTaskResourceMain();
				if(loPrecProcTaskRes.getResource_id_fk() == loProcRes.getResource_id_fk()) {
					llDemand += loPrecProcTaskRes.getDemand();			
				}
			}
			return moFormat.format( llDemand / 60f);
		}
	}
	return loRetu;
    }

    /**
     * @see com.dlsc.djt.table.DjtCategoryEditor#isEditable(Object)
     */
    public boolean isEditable(Object poDataObject) {
    	return true;
    }

    /**
     * @see de.eltevio.planout.common.beans.IPOTableCategoryEditor#initComponent(Object[])
     */
    public void initComponent(Object[] object) {

    }
}
