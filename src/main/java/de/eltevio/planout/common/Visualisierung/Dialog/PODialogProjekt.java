/*
 * Edits the short name, number, long name and comment of a process, the base of the process
 * dialog, through three text fields above a comment area. initData loads the values and remembers
 * the target object; OK writes the edited text back into it and marks it changed. When the dialog
 * is read-only, the OK button is disabled in the constructor, so nothing is written. The flag mbOK
 * lets callers tell OK from any other way of closing.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.dialog.POBaseDialogOkCancel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eigenschaften-Dialog eines Projekts: Bezeichnung, Nummer, Beschreibung und Bemerkung
 * ({@link #initData(JPOGanttProcess)}); OK schreibt sie in das Projekt. Ein gesperrter Dialog (nur
 * lesen) lässt sich nicht mit OK bestätigen.
 */
public class PODialogProjekt extends POBaseDialogOkCancel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(PODialogProjekt.class);

    /**
     * true, wenn der Dialog nur anzeigt.
     */
    protected final boolean mbDisabled;

    protected final JTextField moShortName = new JTextField(30);

    protected final JTextField moIDNo = new JTextField(30);

    protected final JTextField moLongName = new JTextField(30);

    protected final JTextArea moComment = new JTextArea(4, 30);

    /** Das Projekt, dessen Werte der Dialog zeigt; null vor initData. */
    protected JPOGanttProcess moProject;

    private boolean mbOK = false;

    public PODialogProjekt(Frame poParent, String pstrTitle, boolean pbModal, boolean pbDisabled) {
        super(poParent, pstrTitle, pbModal);
        mbDisabled = pbDisabled;
        // Three rows of label and field pairs; the comment area sits separately in the center so
        // it can grow.
        JPanel loFields = new JPanel(new GridLayout(3, 2, 6, 6));
        loFields.add(new JLabel("Bezeichnung"));
        loFields.add(moShortName);
        loFields.add(new JLabel("Nummer"));
        loFields.add(moIDNo);
        loFields.add(new JLabel("Beschreibung"));
        loFields.add(moLongName);
        jPanelContent.add(loFields, BorderLayout.NORTH);
        jPanelContent.add(new JScrollPane(moComment), BorderLayout.CENTER);
        try {
            // Runs after the content is placed; a failure is only logged and the dialog stays
            // usable.
            jbInit();
        } catch (Exception ex) {
            LOG.error("Dialog konnte nicht aufgebaut werden", ex);
        }
        // Setting this after jbInit means the button exists and is configured before it is
        // disabled.
        jButtonOk.setEnabled(!pbDisabled);
    }

    /**
     * Zeigt die Werte des Projekts.
     */
    public void initData(JPOGanttProcess poProject) {
        // Call before showing the dialog; packing after the text is set sizes the window to the
        // loaded values.
        moProject = poProject;
        moShortName.setText(poProject.getShortName());
        moIDNo.setText(poProject.getIDNo());
        moLongName.setText(poProject.getLongName());
        moComment.setText(poProject.getComment());
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** true, wenn der Dialog mit OK geschlossen wurde. */
    public boolean isOK() {
        return mbOK;
    }

    @Override
    protected void jButtonOk_actionPerformed(ActionEvent e) {
        // Without a prior initData nothing is written, yet OK still reports success through mbOK.
        if (moProject != null) {
            // Short name and number are trimmed; long name and comment are kept exactly as typed.
            moProject.setShortName(moShortName.getText().trim());
            moProject.setIDNo(moIDNo.getText().trim());
            moProject.setLongName(moLongName.getText());
            moProject.setComment(moComment.getText());
            // Marks the object changed on every OK, even when no field was edited.
            moProject.setChanged(true);
        }
        mbOK = true;
        dispose();
    }
}
