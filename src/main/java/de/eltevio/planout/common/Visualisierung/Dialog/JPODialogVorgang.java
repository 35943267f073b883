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
 * Eigenschaften-Dialog eines Vorgangs: Bezeichnung, Nummer, Beschreibung und Bemerkung. Weitere
 * Teile (z.B. die Ressourcen-Zuordnung der User Exits) kommen in {@link #getExtensionPanel()}.
 * OK schreibt die Werte in den Vorgang und markiert ihn als geändert; ein gesperrter Dialog (nur
 * lesen) lässt sich nicht bestätigen.
 */
public class JPODialogVorgang extends POBaseDialogOkCancel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(JPODialogVorgang.class);

    protected final JPOGanttProcess moProcess;

    protected final JTextField moShortName = new JTextField(30);

    protected final JTextField moIDNo = new JTextField(30);

    protected final JTextField moLongName = new JTextField(30);

    protected final JTextArea moComment = new JTextArea(4, 30);

    /** Platz für weitere Teile des Dialogs. */
    protected final JPanel moExtension = new JPanel(new BorderLayout());

    private boolean mbOK = false;

    public JPODialogVorgang(Frame poParent, JPOGanttProcess poProcess, boolean pbDisabled) {
        super(poParent, poProcess.getName(), true);
        moProcess = poProcess;
        moShortName.setText(poProcess.getShortName());
        moIDNo.setText(poProcess.getIDNo());
        moLongName.setText(poProcess.getLongName());
        moComment.setText(poProcess.getComment());
        JPanel loFields = new JPanel(new GridLayout(3, 2, 6, 6));
        loFields.add(new JLabel("Bezeichnung"));
        loFields.add(moShortName);
        loFields.add(new JLabel("Nummer"));
        loFields.add(moIDNo);
        loFields.add(new JLabel("Beschreibung"));
        loFields.add(moLongName);
        jPanelContent.add(loFields, BorderLayout.NORTH);
        jPanelContent.add(new JScrollPane(moComment), BorderLayout.CENTER);
        jPanelContent.add(moExtension, BorderLayout.SOUTH);
        try {
            jbInit();
        } catch (Exception ex) {
            LOG.error("Dialog konnte nicht aufgebaut werden", ex);
        }
        jButtonOk.setEnabled(!pbDisabled);
        pack();
        setLocationRelativeTo(poParent);
    }

    public JPanel getExtensionPanel() {
        return moExtension;
    }

    public JPOGanttProcess getProcess() {
        return moProcess;
    }

    /** true, wenn der Dialog mit OK geschlossen wurde. */
    public boolean isOK() {
        return mbOK;
    }

    @Override
    protected void jButtonOk_actionPerformed(ActionEvent e) {
        moProcess.setShortName(moShortName.getText().trim());
        moProcess.setIDNo(moIDNo.getText().trim());
        moProcess.setLongName(moLongName.getText());
        moProcess.setComment(moComment.getText());
        moProcess.setChanged(true);
        mbOK = true;
        dispose();
    }
}
