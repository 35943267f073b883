/*
 * Table cell editor for a task's degree of completion. It shows the stored fraction as a
 * percentage with two decimals and a " %" suffix, and writes an edited percentage back as a
 * fraction. After writing, it reschedules the task on its Gantt sheet. isEditable decides whether
 * editing may start, and writeDataToDataObject acts only when the field reports a changed value.
 * Projects are formatted for display but never written back.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.JPOTermOptions;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.common.util.PODegreeOfCompletionType;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eingabefeld für den Fort schritt eines Prozesses.
 * 
 * 
 */
public class POTableInputProgress extends PODjtTextField implements IPOTableCategoryEditor {

    private static final Logger LOG = LoggerFactory.getLogger(POTableInputProgress.class);

    /**
     * Erzeugt eine neue Progress-Eingabezelle
     */
    public POTableInputProgress() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEditable(Object poDataObject) {
        // In the PO2 viewer application, editing is refused for every object type unless the
        // viewer setting for progress editing allows it.
        if (null != JPOInterface.mstrApplication && JPOInterface.mstrApplication.equals(OCApplicationType.PO2_VIEWER)
                && !POApplicationProperties.isViewerStatusProgressEditAllowed()) {
            return false;
        }
        // Only tasks whose completion type is MANUAL can be edited, so projects and computed
        // progress stay read-only.
        if (poDataObject instanceof PO2Task
                && ((PO2Task) poDataObject).getDegreeOfCompletionType() == PODegreeOfCompletionType.MANUAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {
        if (!hasValueChanged()) {
            return;
        }
        try {
            if (poDiagram.getDataObject() instanceof PO2Task) {
                PO2Task loProc = (PO2Task) poDiagram.getDataObject();
                String loValue = String.valueOf(poValue);
                // Everything except digits, comma, dot and minus is removed, so a displayed "45,50
                // %" becomes "45,50", then "45.50", and is stored as 0.455. If the result is empty
                // or cannot be parsed, Double.parseDouble throws and the catch below leaves the
                // task unchanged.
                loValue = loValue.replaceAll("[^\\d,.-]", "");
                loValue = loValue.replace(',', '.');
                loProc.setDegreeOfCompletion(Double.parseDouble(loValue) / 100.0, true);
                loProc.setChanged(true);
                JPODjtGanttSheet loSheet = (JPODjtGanttSheet) poDiagram.getSheet();
                // Moving the task to its own start date reschedules it under the new progress
                // value without shifting it.
                loSheet.moveProcess(loProc, loProc.getStartDateS(), new POScheduleParameter(false, true, false,
                        true, false), JPOTermOptions.TERM_NONE, true);
                // Only the edited task is handed to the sheet for refreshing.
                Vector loTouched = new Vector();
                loTouched.add(loProc);
                loSheet.refreshObjects(loTouched, 7);
            }
        }
        catch (Exception ex) {
            // Any failure, including a parse error or a sheet that is not a JPODjtGanttSheet, is
            // logged and not rethrown.
            LOG.error(JPOMessages.getString("w_Fehler_bei_der3"), ex);
            return;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getEditorValue(Object poDataObject) {
        // Any object that is neither a task nor a project yields an empty string.
        if (poDataObject instanceof PO2Task) {
            PO2Task loProc = (PO2Task) poDataObject;
            return String.format("%.2f", loProc.getDegreeOfCompletion() * 100.0) + " %";
        } else if (poDataObject instanceof PO2Project) {
            PO2Project loProject = (PO2Project) poDataObject;
            return String.format("%.2f", loProject.getDegreeOfCompletion() * 100.0) + " %";
        }
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initComponent(Object[] poObject) {
        // Not needed
    }
}
