/*
 * Project properties dialog for the PO2 applications; it passes parent, title, modality and the
 * disabled flag unchanged to PODialogProjekt and adds nothing else.
 */
package de.eltevio.planout.po2.gui.dialog;

import de.eltevio.planout.common.Visualisierung.Dialog.PODialogProjekt;

import java.awt.Frame;

/**
 * Eigenschaften-Dialog eines Projekts in den PO2-Anwendungen.
 */
public class PO2DialogProject extends PODialogProjekt {

    private static final long serialVersionUID = 1L;

    public PO2DialogProject(Frame poParent, String pstrTitle, boolean pbModal, boolean pbDisabled) {
        super(poParent, pstrTitle, pbModal, pbDisabled);
    }
}
