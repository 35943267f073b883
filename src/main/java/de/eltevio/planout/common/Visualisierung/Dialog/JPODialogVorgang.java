package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Eigenschaften-Dialog eines Vorgangs: Bezeichnung, Nummer, Beschreibung und Bemerkung (das Formular
 * von {@link PODialogProjekt}). Weitere Teile (z.B. die Ressourcen-Zuordnung der User Exits) kommen
 * in {@link #getExtensionPanel()}. OK schreibt die Werte in den Vorgang und markiert ihn als
 * geändert; ein gesperrter Dialog (nur lesen) lässt sich nicht bestätigen.
 */
public class JPODialogVorgang extends PODialogProjekt {

    private static final long serialVersionUID = 1L;

    /** Platz für weitere Teile des Dialogs. */
    protected final JPanel moExtension = new JPanel(new BorderLayout());

    public JPODialogVorgang(Frame poParent, JPOGanttProcess poProcess, boolean pbDisabled) {
        super(poParent, poProcess.getName(), true, pbDisabled);
        jPanelContent.add(moExtension, BorderLayout.SOUTH);
        initData(poProcess);
    }

    public JPanel getExtensionPanel() {
        return moExtension;
    }

    public JPOGanttProcess getProcess() {
        return moProject;
    }
}
