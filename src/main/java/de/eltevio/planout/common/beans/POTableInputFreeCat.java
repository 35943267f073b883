/*
 * Combo-box cell for one of five free category properties, FREE1_CAT to FREE5_CAT, of a process or
 * project. initComponent fixes which one through propertyIndex. setTableEntry then fills the
 * choices with values already in the database for the matching project or task column and selects
 * the current value, and writeDataToDataObject stores the chosen item back. propertyIndex must be
 * 1 to 5 before binding.
 */
package de.eltevio.planout.common.beans;

import com.dlsc.djt.DjtComboBox;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tabellenzelle zur Auswahl der freien Kategorien.
 */
public class POTableInputFreeCat extends DjtComboBox implements
	IPOTableCategoryEditor {

    private static final Logger LOG = LoggerFactory.getLogger( POTableInputFreeCat.class ); 

    /**
     * 1-based selector, 0 until initComponent runs.
     */
    private int propertyIndex = 0; 

    public void setTableEntry(DjtTableEntry entry, int index, Object value) {
    	try {
    		// The superclass binding runs first; the model is replaced afterwards.
    		super.setTableEntry(entry, index, value);

    		JPOInterfaceObject loObject = ((JPODjtDataDiagram)entry).getDataObject();

    		if( loObject instanceof JPOGanttProcess ) {

    			JPOGanttProcess loProc = (JPOGanttProcess)loObject;

    			PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon)JPOGetDBInterface.getDBInstance();
    			String loSelectCols[][] = null;
    			// Projects and tasks use separate column lists, chosen by the concrete type of the
    			// process.
    			if( loProc instanceof JPOGanttProject ) {
    				loSelectCols = loDB.getFreeCatColumnsProject();
    			} else {
    				loSelectCols = loDB.getFreeCatColumnsTask();
    			}
    			// propertyIndex is 1-based, so index 3 reads loSelectCols[2]. With 0 this throws;
    			// the catch below logs it and the superclass binding stays.
    			Collection loCol = loDB.getExistentValues(loSelectCols[propertyIndex - 1]);
    			// An empty entry is added so the category can be cleared.
    			loCol.add(""); //$NON-NLS-1$
    			this.setModel(new DefaultComboBoxModel(loCol.toArray()));
    			// Selection goes through getEditorValue, so a missing property selects the empty
    			// entry.
    			this.setSelectedItem(getEditorValue(loProc));
    			    
    		}
    	} catch (Exception ex) {
    		LOG.error("Unexpected error", ex); //$NON-NLS-1$
    	}
    }

    /**
     * @see de.eltevio.planout.common.beans.IPOTableCategoryEditor#writeDataToDataObject(JPODjtDataDiagram,
     *      Object)
     */
    public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {

    	if (poDiagram.getDataObject() instanceof JPOGanttProcess) {
    		JPOGanttProcess loProc = (JPOGanttProcess) poDiagram.getDataObject();
    		switch (propertyIndex) {
    		case 1 :
    			loProc.setProperty("FREE1_CAT", poValue); //$NON-NLS-1$
    			break;

    		case 2 :
    			loProc.setProperty("FREE2_CAT", poValue); //$NON-NLS-1$
    			break;

    		case 3 :
    			loProc.setProperty("FREE3_CAT", poValue); //$NON-NLS-1$
    			break;

    		case 4 :
    			loProc.setProperty("FREE4_CAT", poValue); //$NON-NLS-1$
    			break;

    		case 5 :
    			loProc.setProperty("FREE5_CAT", poValue); //$NON-NLS-1$
    			break;
    		}
    		// Set for any index, even outside 1 to 5 where nothing was stored.
    		loProc.setChanged(true);
		}
    }


    /**
     * @see com.dlsc.djt.table.DjtCategoryEditor#getEditorValue(Object)
     */
    public Object getEditorValue(Object poDataObject) {
    	Object loRetu=null;
	
    	if (poDataObject instanceof JPOGanttProcess) {
    		JPOGanttProcess loProc = (JPOGanttProcess) poDataObject;
    		switch (propertyIndex) {
    		case 1:
    			loRetu = loProc.getPropertyObject("FREE1_CAT"); //$NON-NLS-1$
	    		break;
	
    		case 2:
    			loRetu = loProc.getPropertyObject("FREE2_CAT"); //$NON-NLS-1$
    			break;
	
    		case 3:
    			loRetu = loProc.getPropertyObject("FREE3_CAT"); //$NON-NLS-1$
    			break;
	
    		case 4:
    			loRetu = loProc.getPropertyObject("FREE4_CAT"); //$NON-NLS-1$
    			break;
	
    		case 5:
    			loRetu = loProc.getPropertyObject("FREE5_CAT"); //$NON-NLS-1$
    			break;
	
    		default:
    			break;
    		}
    	}
    	// Null, an unknown index or an object that is not a process all give an empty string,
    	// matching the empty combo entry.
    	return null != loRetu ? loRetu : ""; //$NON-NLS-1$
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
	public void initComponent(Object[] poObject) {
		// poObject[0] must be an Integer; it becomes the 1-based category number.
		propertyIndex = ((Integer) poObject[0]).intValue();
	}
}
