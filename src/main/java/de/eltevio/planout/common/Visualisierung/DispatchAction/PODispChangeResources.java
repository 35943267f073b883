/*
 * Lets the user reassign the resources of one task. A modal list shows all resources, with the
 * task's current ones preselected, and the chosen list replaces them through setUsedResources. A
 * read-only or non-writable task is refused with an error dialog and a failure event. Cancelling
 * ends the action with neither success nor failure, and any exception becomes a failure event.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ressourcentauscher: der Benutzer wählt die Ressourcen des Vorgangs neu (Mehrfachauswahl aus allen
 * Ressourcen, die bisherigen vorausgewählt); die Belastungen gehen auf die neuen über. Erfolg nach
 * dem Tausch; ein schreibgeschützter Vorgang oder ein Fehler ergibt ein Fehlerereignis, ein Abbruch
 * keines.
 */
public class PODispChangeResources extends JPODispatchAction {

    private static final Logger LOG = LoggerFactory.getLogger(PODispChangeResources.class);

    /**
     * The task whose resources are reassigned; it is both the source of the preselection and the
     * target of setUsedResources.
     */
    private final JPOGanttProcess moTask;
    /** Das Diagramm, aus dem der Tausch kam */
    private final JPODjtDataDiagram moDiag;

    public PODispChangeResources(JPOGanttProcess poTask, JPODjtDataDiagram poDiag) {
        moTask = poTask;
        moDiag = poDiag;
    }

    @Override
    public void executeAction() {
        // Checked before the dialog opens, so a protected task never shows the selection.
        if (moTask.isReadOnly() || !moTask.isWriteable()) {
            String lstrTemp = JPOMessages.getString("mb_projekt_read_only");
            LOG.error(lstrTemp);
            JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), lstrTemp, JOCErrorHandler.ERROR_MESSAGE);
            fireFailure(new OCFailEvent(this, lstrTemp, 0));
            return;
        }
        try {
            List<JPOInterfaceResource> loAll = JPOInterface.getInstance().getResourceList();
            List<JPOInterfaceResource> loChosen = chooseResources(loAll);
            // Null means the user cancelled, so no event is fired.
            if (loChosen == null) {
                return;
            }
            // OK with nothing selected passes an empty list, which clears the task's resources.
            moTask.setUsedResources(loChosen);
            fireSuccess();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            fireFailure(new OCFailEvent(this, ex, 0));
        }
    }

    /** Zeigt die Auswahl modal; null bei Abbruch. */
    private List<JPOInterfaceResource> chooseResources(List<JPOInterfaceResource> poAll) {
        JList<JPOInterfaceResource> loList = new JList<>(poAll.toArray(new JPOInterfaceResource[0]));
        loList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        loList.setCellRenderer((poJList, poValue, piIndex, pbSelected, pbFocus) -> new javax.swing.DefaultListCellRenderer()
            .getListCellRendererComponent(poJList, poValue.getShortName(), piIndex, pbSelected, pbFocus));
        // Preselects each resource the task already uses, matched with contains;
        // getUsedResources(false) is called again for every row.
        for (int i = 0; i < poAll.size(); i++) {
            if (moTask.getUsedResources(false).contains(poAll.get(i))) {
                loList.addSelectionInterval(i, i);
            }
        }
        // The active frame must be a Frame for this cast.
        JDialog loDialog = new JDialog((Frame) JPOInterface.getInstance().getActiveFrame(), JPOMessages.getString("m_com_ACR_restauscher") + ": "
            + moTask.getName(), true);
        List<JPOInterfaceResource> loResult = new ArrayList<>();
        // A one-element array, because the OK listener can only change a captured final variable
        // through it.
        boolean[] lbOK = { false };
        JButton loOK = new JButton("OK");
        loOK.addActionListener(e -> {
            loResult.addAll(loList.getSelectedValuesList());
            lbOK[0] = true;
            loDialog.dispose();
        });
        JButton loCancel = new JButton("Abbrechen");
        loCancel.addActionListener(e -> loDialog.dispose());
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loOK);
        loButtons.add(loCancel);
        loDialog.getContentPane().add(new JScrollPane(loList), BorderLayout.CENTER);
        loDialog.getContentPane().add(loButtons, BorderLayout.SOUTH);
        loDialog.setSize(350, 400);
        // Centred on the owner, which is the active frame.
        loDialog.setLocationRelativeTo(loDialog.getOwner());
        loDialog.setVisible(true);
        // Null only on cancel or window close; OK always returns a list, even an empty one.
        return lbOK[0] ? loResult : null;
    }
}
