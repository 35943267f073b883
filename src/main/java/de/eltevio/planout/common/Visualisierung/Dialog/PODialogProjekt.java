package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.planout.common.dialog.POBaseDialogOkCancel;

import java.awt.Frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eigenschaften-Dialog eines Projekts. Ein gesperrter Dialog (nur lesen) lässt sich nicht mit OK
 * bestätigen.
 */
public class PODialogProjekt extends POBaseDialogOkCancel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(PODialogProjekt.class);

    /**
     * true, wenn der Dialog nur anzeigt.
     */
    protected final boolean mbDisabled;

    public PODialogProjekt(Frame poParent, String pstrTitle, boolean pbModal, boolean pbDisabled) {
        super(poParent, pstrTitle, pbModal);
        mbDisabled = pbDisabled;
        try {
            jbInit();
        } catch (Exception ex) {
            LOG.error("Dialog konnte nicht aufgebaut werden", ex);
        }
        jButtonOk.setEnabled(!pbDisabled);
    }
}
