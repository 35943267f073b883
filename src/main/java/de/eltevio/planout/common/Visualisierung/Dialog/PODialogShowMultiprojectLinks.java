/*
 * Lists in a read-only table the cross-project links that touch a project, or only those of one
 * process when a task is given. findLinks merges the project's own relations with the links held
 * in the data cache and keeps only cross-project links without duplicates. Each row shows the
 * predecessor, the successor and a mark when the link reports a conflict. An endpoint that is not
 * a loaded process is shown as not loaded.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.PODataCache;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Zeigt die projektübergreifenden Verbindungen eines Projekts (mit Vorgang: nur die dieses
 * Vorgangs): Vorgänger, Nachfolger und ob die Verbindung verletzt ist.
 */
public class PODialogShowMultiprojectLinks extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Only stored and handed back through getIdentifier; the dialog itself does not use it.
     */
    private final POIdentifier moIdentifier;

    public PODialogShowMultiprojectLinks(JPODjtFrame poFrame, POProjectAdapter poProject, JPOGanttProcess poTask, POIdentifier poIdentifier) {
        // The title names the task when there is one, otherwise the project.
        super(poFrame, "Projektübergreifende Verbindungen: " + (poTask != null ? poTask.getName() : poProject.getName()), true);
        moIdentifier = poIdentifier;
        DefaultTableModel loModel = new DefaultTableModel(new Object[] {"Vorgänger", "Nachfolger", "Konflikt"}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int piRow, int piColumn) {
                // Every cell is read-only; the table only displays the links.
                return false;
            }
        };
        for (JPOGanttRelation loRel : findLinks(poProject, poTask)) {
            loModel.addRow(new Object[] {name(loRel.getPredObject()), name(loRel.getSuccObject()),
                    loRel.hasMultiProjectConflict() ? "ja" : ""});
        }
        JButton loClose = new JButton("Schließen");
        loClose.addActionListener(e -> dispose());
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loClose);
        getContentPane().add(new JScrollPane(new JTable(loModel)), BorderLayout.CENTER);
        getContentPane().add(loButtons, BorderLayout.SOUTH);
        setSize(560, 300);
        setLocationRelativeTo(poFrame);
    }

    public POIdentifier getIdentifier() {
        return moIdentifier;
    }

    /**
     * Die projektübergreifenden Verbindungen des Projekts und die gemerkten, die es berühren; mit
     * poTask nur die, deren Vorgänger oder Nachfolger er ist.
     */
    public static List<JPOGanttRelation> findLinks(POProjectAdapter poProject, JPOGanttProcess poTask) {
        List<JPOGanttRelation> loResult = new ArrayList<>();
        // Copied into a new list so adding the cached links does not change the project's own
        // relation list.
        List<JPOGanttRelation> loCandidates = new ArrayList<>(poProject.getRelations());
        loCandidates.addAll(PODataCache.getInstance().getLinks());
        for (JPOGanttRelation loRel : loCandidates) {
            // Without a task, a link counts if it belongs to the project or either endpoint is a
            // process of it; with a task, only an identical endpoint counts.
            boolean lbTouches = poTask == null
                    ? (loRel.getProjectRef() == poProject || isIn(loRel.getPredObject(), poProject) || isIn(loRel.getSuccObject(), poProject))
                    : (loRel.getPredObject() == poTask || loRel.getSuccObject() == poTask);
            // contains uses equals, so a link found both among the project's relations and in the
            // cache is listed once.
            if (loRel.isMultiProjectLink() && lbTouches && !loResult.contains(loRel)) {
                loResult.add(loRel);
            }
        }
        return loResult;
    }

    private static boolean isIn(Object poProcess, POProjectAdapter poProject) {
        // Anything that is not a process, including null, counts as not belonging to the project.
        return poProcess instanceof JPOGanttProcess && ((JPOGanttProcess) poProcess).getProjectRef() == poProject;
    }

    private static String name(Object poProcess) {
        // Endpoints that are not processes, including null, are labelled "(nicht geladen)".
        return poProcess instanceof JPOGanttProcess ? ((JPOGanttProcess) poProcess).getName() : "(nicht geladen)";
    }
}
