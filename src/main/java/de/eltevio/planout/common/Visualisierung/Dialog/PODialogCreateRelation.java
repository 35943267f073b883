/*
 * Offers two combo boxes to choose the predecessor and successor of a new process link. Both lists
 * hold the given project first, then its processes, then every other loaded project followed by
 * its processes. Preselection can add an entry that is missing from a list, and OK counts as
 * confirmed only when both sides are chosen. Callers read the result after the modal dialog
 * closes, through isOK and the two getters.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dialog.POBaseDialogOkCancel;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog zum Auswählen von Quelle (Vorgänger) und Ziel (Nachfolger) einer neuen
 * Vorgangsverbindung. Zur Wahl stehen das Projekt und seine Vorgänge, danach die der übrigen
 * geladenen Projekte (projektübergreifende Verbindungen).
 */
public class PODialogCreateRelation extends POBaseDialogOkCancel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(PODialogCreateRelation.class);

    protected JComboBox<JPOGanttProcess> moSource;

    protected JComboBox<JPOGanttProcess> moTarget;

    /**
     * Set only in the OK handler; closing any other way leaves it false.
     */
    private boolean mbOK = false;

    public PODialogCreateRelation(Frame poParent, JPOGanttProject poProject) {
        super(poParent, JPOMessages.getString("p_com_DCR_VorgangsverbAnlegen"), true);
        Vector<JPOGanttProcess> loChoice = collectProcesses(poProject);
        // Each combo gets its own copy because JComboBox wraps the given vector as its model, so
        // an entry added to one list by preselection does not appear in the other.
        moSource = new JComboBox<>(new Vector<>(loChoice));
        moTarget = new JComboBox<>(new Vector<>(loChoice));
        moSource.setRenderer(new ProcessRenderer());
        moTarget.setRenderer(new ProcessRenderer());
        JPanel loPanel = new JPanel(new GridLayout(2, 2, 6, 6));
        loPanel.add(new JLabel("Vorgänger"));
        loPanel.add(moSource);
        loPanel.add(new JLabel("Nachfolger"));
        loPanel.add(moTarget);
        jPanelContent.add(loPanel);
        try {
            // Built after the fields are in jPanelContent; a failure is only logged, and the
            // dialog is still packed and placed.
            jbInit();
        } catch (Exception ex) {
            LOG.error("Dialog konnte nicht aufgebaut werden", ex);
        }
        pack();
        setLocationRelativeTo(poParent);
    }

    private static Vector<JPOGanttProcess> collectProcesses(JPOGanttProject poProject) {
        Vector<JPOGanttProcess> loResult = new Vector<>();
        // The project itself is selectable too, which works because the list's element type
        // accepts it.
        loResult.add(poProject);
        loResult.addAll(poProject.getvProcesses());
        // With no interface instance, only this project and its processes are offered.
        if (JPOInterface.getInstance() != null) {
            for (JPOGanttProject loOther : JPOInterface.getInstance().getLoadedProjects()) {
                // Identity comparison skips the project already added at the top of the list.
                if (loOther != poProject) {
                    loResult.add(loOther);
                    loResult.addAll(loOther.getvProcesses());
                }
            }
        }
        return loResult;
    }

    /** Wählt den Vorgang als Quelle vor (null: keine Vorauswahl). */
    public void setSourcePreSelection(JPOGanttProcess poTask) {
        preSelect(moSource, poTask);
    }

    /** Wählt den Vorgang als Ziel vor (null: keine Vorauswahl). */
    public void setTargetPreSelection(JPOGanttProcess poTask) {
        preSelect(moTarget, poTask);
    }

    private static void preSelect(JComboBox<JPOGanttProcess> poBox, JPOGanttProcess poTask) {
        if (poTask == null) {
            return;
        }
        // The cast holds because the constructor built the combo from a Vector, which gives a
        // DefaultComboBoxModel; getIndexOf compares with equals, and a task not found is appended
        // so it can still be selected.
        if (((javax.swing.DefaultComboBoxModel<JPOGanttProcess>) poBox.getModel()).getIndexOf(poTask) < 0) {
            poBox.addItem(poTask);
        }
        poBox.setSelectedItem(poTask);
    }

    public JPOGanttProcess getSourceTask() {
        return (JPOGanttProcess) moSource.getSelectedItem();
    }

    public JPOGanttProcess getTargetTask() {
        return (JPOGanttProcess) moTarget.getSelectedItem();
    }

    /** true, wenn der Dialog mit OK geschlossen wurde. */
    public boolean isOK() {
        return mbOK;
    }

    @Override
    protected void jButtonOk_actionPerformed(ActionEvent e) {
        // OK always closes the dialog, but it counts as confirmed only when both sides are set.
        mbOK = getSourceTask() != null && getTargetTask() != null;
        dispose();
    }

    /** Zeigt Nummer und Name des Vorgangs. */
    private static class ProcessRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> poList, Object poValue, int piIndex, boolean pbSelected, boolean pbFocus) {
            Object loText = poValue;
            if (poValue instanceof JPOGanttProcess) {
                JPOGanttProcess loProc = (JPOGanttProcess) poValue;
                // Prefixes the number and a space when one exists; for example number "A-12" and
                // name "Montage" give "A-12 Montage", and a null number shows just the name.
                loText = (loProc.getIDNo() == null ? "" : loProc.getIDNo() + " ") + loProc.getName();
            }
            return super.getListCellRendererComponent(poList, loText, piIndex, pbSelected, pbFocus);
        }
    }
}
