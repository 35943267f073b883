/*
 * Text cell for one of five free text properties, FREE1 to FREE5, of a process, selected by
 * propertyIndex from initComponent. getEditorValue reads the property. writeDataToDataObject
 * stores the edited text and then runs a PlanningTableFreeFieldChange with the key and the old and
 * new values.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.python.userexit.PlanningTableFreeFieldChange;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tabellenzelle zur Eingabe der freien Felder.
 */
public class POTableInputFreeField extends PODjtTextField implements
		IPOTableCategoryEditor {

	private static Log LOG = LogFactory.getLog(POTableInputFreeField.class);
	
	/**
	 * 1-based field number set by initComponent; 0 matches no field.
	 */
	private int propertyIndex = 0;

	/**
	 * @see de.eltevio.planout.common.beans.IPOTableCategoryEditor#writeDataToDataObject(JPODjtDataDiagram,
	 *      Object)
	 */
	public void writeDataToDataObject(JPODjtDataDiagram diagram, Object value) {
		// Unchanged text returns at once, so neither the property nor the change object is
		// touched.
		if( !hasValueChanged() ) return;
		if (diagram.getDataObject() instanceof JPOGanttProcess) {
			JPOGanttProcess process = (JPOGanttProcess) diagram.getDataObject();
			String oldValue = null;
			String propertyKey = null;
			switch (propertyIndex) {
			case 1:
				// The old value is read before the overwrite, so the change object receives both
				// values.
				oldValue = process.getProperty("FREE1"); //$NON-NLS-1$
				process.setProperty("FREE1", value); //$NON-NLS-1$
				propertyKey = "FREE1"; //$NON-NLS-1$
				break;

			case 2:
				oldValue = process.getProperty("FREE2"); //$NON-NLS-1$
				process.setProperty("FREE2", value); //$NON-NLS-1$
				propertyKey = "FREE2"; //$NON-NLS-1$
				break;

			case 3:
				oldValue = process.getProperty("FREE3"); //$NON-NLS-1$
				process.setProperty("FREE3", value); //$NON-NLS-1$
				propertyKey = "FREE3"; //$NON-NLS-1$
				break;

			case 4:
				oldValue = process.getProperty("FREE4"); //$NON-NLS-1$
				process.setProperty("FREE4", value); //$NON-NLS-1$
				propertyKey = "FREE4"; //$NON-NLS-1$
				break;

			case 5:
				oldValue = process.getProperty("FREE5"); //$NON-NLS-1$
				process.setProperty("FREE5", value); //$NON-NLS-1$
				propertyKey = "FREE5"; //$NON-NLS-1$
				break;
			}
			// Set for any index. Outside 1 to 5 nothing was stored, and oldValue and propertyKey
			// stay null but are still passed on below.
			process.setChanged(true);
			
			// Runs after the property is set, with a null value passed as an empty string; a
			// failure is only logged and the new value stays.
			try {
				PlanningTableFreeFieldChange freeFieldChange = new PlanningTableFreeFieldChange(
						process, oldValue, null != value ? value.toString() : "", propertyKey ); //$NON-NLS-1$
				freeFieldChange.execute();
			} catch( Exception ex ) {
				LOG.error("Unexpected error", ex); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @see com.dlsc.djt.table.DjtCategoryEditor#getEditorValue(Object)
	 */
	public Object getEditorValue(Object dataObject) {
		Object returnValue = null;
		if (dataObject instanceof JPOGanttProcess) {
			JPOGanttProcess process = (JPOGanttProcess) dataObject;
			switch (propertyIndex) {
			case 1:
				returnValue = process.getPropertyObject("FREE1"); //$NON-NLS-1$
				break;

			case 2:
				returnValue = process.getPropertyObject("FREE2"); //$NON-NLS-1$
				break;

			case 3:
				returnValue = process.getPropertyObject("FREE3"); //$NON-NLS-1$
				break;

			case 4:
				returnValue = process.getPropertyObject("FREE4"); //$NON-NLS-1$
				break;

			case 5:
				returnValue = process.getPropertyObject("FREE5"); //$NON-NLS-1$
				break;
			}
		}
		// Null, an unknown index or an object that is not a process give an empty string.
		return null != returnValue ? returnValue : ""; //$NON-NLS-1$
	}

	/**
	 * @see com.dlsc.djt.table.DjtCategoryEditor#isEditable(Object)
	 */
	public boolean isEditable(Object dataObject) {
		return true;
	}

	/**
	 * @see de.eltevio.planout.common.beans.IPOTableCategoryEditor#initComponent(Object[])
	 */
	public void initComponent(Object[] object) {
		// object[0] must be an Integer, or a ClassCastException results.
		propertyIndex = ((Integer) object[0]).intValue();
	}
}
