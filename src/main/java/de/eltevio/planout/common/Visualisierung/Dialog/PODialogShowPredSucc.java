package de.eltevio.planout.common.Visualisierung.Dialog;

import com.dlsc.djt.gantt.DjtSheet;

import de.eltevio.planout.common.Visualisierung.Actions.POActionCreateRelation;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDeleteRelation;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtProcessDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;
import de.eltevio.planout.common.util.PODataCache;
import de.eltevio.planout.common.util.POLinkType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zeigt die Vorgänger und Nachfolger eines Vorgangs (auch in anderen geladenen Projekten); eine
 * ausgewählte Verbindung lässt sich löschen (rückgängig machbar).
 */
public class PODialogShowPredSucc extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(PODialogShowPredSucc.class);

    /**
     * fill matches relation ends against this object by identity (==), so a different object
     * standing for the same task would not be found.
     */
    private final JPOGanttProcess moTask;

    /**
     * Relations in which moTask is the successor; the renderer shows their predecessor end, and
     * moSucc is the mirror case.
     */
    private final DefaultListModel<JPOGanttRelation> moPred = new DefaultListModel<>();

    private final DefaultListModel<JPOGanttRelation> moSucc = new DefaultListModel<>();

    public PODialogShowPredSucc(JPODjtFrame poFrame, JPODjtProcessDiagram poDiagram) {
        super(poFrame, "Vorgangsverbindungen", true);
        // The cast requires the diagram to carry a JPOGanttProcess; any other data object throws
        // ClassCastException before the dialog is built.
        moTask = (JPOGanttProcess) poDiagram.getDataObject();
        setTitle("Vorgangsverbindungen: " + moTask.getName());
        JList<JPOGanttRelation> loPredList = createList(moPred, true);
        JList<JPOGanttRelation> loSuccList = createList(moSucc, false);
        // Clearing the other list fires that list's listener too, but its selection is then empty,
        // so nothing loops and at most one relation stays selected.
        loPredList.addListSelectionListener(e -> {
            if (!loPredList.isSelectionEmpty()) {
                loSuccList.clearSelection();
            }
        });
        loSuccList.addListSelectionListener(e -> {
            if (!loSuccList.isSelectionEmpty()) {
                loPredList.clearSelection();
            }
        });
        JPanel loLists = new JPanel(new GridLayout(1, 2, 6, 6));
        JScrollPane loPredPane = new JScrollPane(loPredList);
        loPredPane.setBorder(BorderFactory.createTitledBorder("Vorgänger"));
        JScrollPane loSuccPane = new JScrollPane(loSuccList);
        loSuccPane.setBorder(BorderFactory.createTitledBorder("Nachfolger"));
        loLists.add(loPredPane);
        loLists.add(loSuccPane);
        DjtSheet loSheet = poDiagram.getSheet();
        JButton loDelete = new JButton("Verbindung löschen");
        loDelete.addActionListener(e -> {
            // With the mutual clearing above, only one of the two lists can hold a selection, so
            // this picks whichever one the user clicked.
            JPOGanttRelation loRel = loPredList.getSelectedValue() != null ? loPredList.getSelectedValue() : loSuccList.getSelectedValue();
            if (loRel != null) {
                PODispDeleteRelation loDisp = new PODispDeleteRelation(loRel);
                // Runs only after the dispatcher reports success. isUndo() is passed as pbShow, so
                // an undo redraws the line and a normal run removes it.
                loDisp.addSuccessListener(poEvt -> {
                    if (loSheet instanceof JPODjtGanttSheet) {
                        // The cast requires every listed relation to also be a
                        // JPOInterfaceRelation.
                        showRelation((JPODjtGanttSheet) loSheet, (JPOInterfaceRelation) loRel, loDisp.isUndo());
                    }
                    // The refill is deferred onto the event thread so both models are rebuilt
                    // there, after this listener returns.
                    SwingUtilities.invokeLater(this::fill);
                });
                // Only queued here; the dialog's lists and the sheet change in the success
                // listener above, not at this point.
                JPOInterface.getInstance().addTodoAction(loDisp, true);
            }
        });
        JButton loClose = new JButton("Schließen");
        loClose.addActionListener(e -> dispose());
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loDelete);
        loButtons.add(loClose);
        getContentPane().add(loLists, BorderLayout.CENTER);
        getContentPane().add(loButtons, BorderLayout.SOUTH);
        // Filled before sizing, so the lists have their content when the dialog first appears.
        fill();
        setSize(560, 320);
        setLocationRelativeTo(poFrame);
    }

    /**
     * pbPred chooses which end of a relation each cell shows: the predecessor in the left list and
     * the successor in the right list.
     */
    private JList<JPOGanttRelation> createList(DefaultListModel<JPOGanttRelation> poModel, boolean pbPred) {
        JList<JPOGanttRelation> loList = new JList<>(poModel);
        loList.setCellRenderer((poList, poRel, piIndex, pbSelected, pbFocus) -> {
            Object loOther = pbPred ? poRel.getPredObject() : poRel.getSuccObject();
            // A cell reads like "Name  [link type]". It falls back to "(anderes Projekt)" when the
            // shown end is not a JPOGanttProcess, for example when that end is a task in another
            // project.
            String lstrText = (loOther instanceof JPOGanttProcess ? ((JPOGanttProcess) loOther).getName() : "(anderes Projekt)") + "  ["
                    + POLinkType.get(poRel.getBeziehung()).getVisibleName() + "]";
            // A new DefaultListCellRenderer is created for each cell, so no renderer state is
            // shared between rows.
            return new javax.swing.DefaultListCellRenderer().getListCellRendererComponent(poList, lstrText, piIndex, pbSelected, pbFocus);
        });
        return loList;
    }

    /**
     * Nimmt die Linie der gelöschten Verbindung aus dem Blatt (und aus den gemerkten
     * projektübergreifenden); nach Rückgängig zeichnet es sie wieder und merkt sie wieder.
     */
    private static void showRelation(JPODjtGanttSheet poSheet, JPOInterfaceRelation poRel, boolean pbShow) {
        try {
            // For an undo, visualize must run before postVisualize. Only multi-project links are
            // put back into the PODataCache.
            if (pbShow) {
                poRel.visualize(poSheet);
                poRel.postVisualize();
                if (poRel.isMultiProjectLink()) {
                    PODataCache.getInstance().addLink(poRel);
                }
            } else {
                poSheet.deleteRelation(poRel);
            }
            // Runs in both branches, so the tasks at either end get refreshed after a removal as
            // well as after a redraw.
            POActionCreateRelation.refreshTasks(poRel, poSheet);
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
        }
    }

    /** Liest die Verbindungen des Vorgangs aus allen geladenen Projekten. */
    private void fill() {
        moPred.clear();
        moSucc.clear();
        // The LinkedHashSet puts the task's own project first and drops it if it also appears
        // among the loaded projects, so no project is scanned twice.
        Set<JPOGanttProject> loProjects = new LinkedHashSet<>();
        loProjects.add(moTask.getProjectRef());
        loProjects.addAll(JPOInterface.getInstance().getLoadedProjects());
        for (JPOGanttProject loProject : loProjects) {
            for (JPOGanttRelation loRel : loProject.getRelations()) {
                // The contains checks skip a relation already listed, for example a cross-project
                // relation held by both of its projects. Because of else-if, a relation with
                // moTask at both ends appears only as a predecessor.
                if (loRel.getSuccObject() == moTask && !moPred.contains(loRel)) {
                    moPred.addElement(loRel);
                } else if (loRel.getPredObject() == moTask && !moSucc.contains(loRel)) {
                    moSucc.addElement(loRel);
                }
            }
        }
    }
}
