/*
 * Read-only table cell showing a resource ID. For a process adapter it shows the ID of its main
 * resource, and for a process resource it shows that resource's own ID. isEditable always returns
 * false and writeDataToDataObject ignores its input, so the verifier set in the constructor never
 * affects stored data.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.dataObject.IPOScheduleProcRes;
import de.eltevio.planout.common.dataObject.PCCProcessResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editor feld für die Ressourcen ID.
 * 
 * 
 */
public class POTableInputResID extends PODjtTextField implements IPOTableCategoryEditor {

    private static final Logger LOG = LoggerFactory.getLogger(POTableInputResID.class);

    /**
     * Erzeugt ein neues Editierfeld für die ResID
     */
    public POTableInputResID() {
        setInputVerifier(new POResourceIDVerifier());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getEditorValue(Object poDataObject) {
        // A process adapter yields an ID only when its main resource is a PCCProcessResource. A
        // missing main resource, any other resource type, or any other object gives an empty
        // string.
        if (poDataObject instanceof POProcessAdapter) {
            IPOScheduleProcRes res = ((POProcessAdapter) poDataObject).getTaskResourceMain();
            if (res instanceof PCCProcessResource) {
                return res.getResourceID();
            } else {
                return "";
            }
        } else if (poDataObject instanceof PCCProcessResource) {
            return ((PCCProcessResource) poDataObject).getResourceID();
        } else {
            return "";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEditable(Object poDataObject) {
        // Always read-only, whatever object is passed.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initComponent(Object[] poObject) {
        // Not needed
    }
}
