/*
 * Abstract base for actions that load resources into a view. selectResource shows every resource
 * known to JPOInterface in a modal list and returns the IDs the user chose. readResource looks up
 * one resource by ID through JPOInterface.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Grundlage der Aktionen, die Ressourcen in eine Ansicht laden: Auswahl der Ressourcen und ihr
 * Lesen über die Anwendung.
 */
public abstract class JPODispLoadResource extends JPODispatchAction {

    protected JPODispLoadResource(JPODjtFrame poFrame) {
        m_pFrame = poFrame;
    }

    /**
     * Lässt den Benutzer Ressourcen wählen (pbMulti: mehrere); die IDs (Long) der gewählten, leer
     * bei Abbruch.
     */
    protected Vector selectResource(JPODjtFrame poFrame, boolean pbMulti) {
        List<JPOInterfaceResource> loAll = JPOInterface.getInstance().getResourceList();
        JList<JPOInterfaceResource> loList = new JList<>(loAll.toArray(new JPOInterfaceResource[0]));
        // pbMulti decides whether several intervals or a single row can be selected.
        loList.setSelectionMode(pbMulti ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        // Each row reads "short name - long name".
        loList.setCellRenderer((poJList, poValue, piIndex, pbSelected, pbFocus) -> new javax.swing.DefaultListCellRenderer()
            .getListCellRendererComponent(poJList, poValue.getShortName() + " - " + poValue.getLongName(), piIndex, pbSelected, pbFocus));
        JDialog loDialog = new JDialog(poFrame, "Ressourcen auswählen", true);
        // Only the OK button fills this vector. It is returned after the modal dialog closes, so
        // cancelling or closing the window yields an empty vector.
        Vector<Long> loIDs = new Vector<>();
        JButton loOK = new JButton("OK");
        loOK.addActionListener(e -> {
            for (JPOInterfaceResource loRes : loList.getSelectedValuesList()) {
                loIDs.add(Long.valueOf(loRes.getID()));
            }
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
        loDialog.setLocationRelativeTo(poFrame);
        // A modal dialog blocks here until it is disposed, so loIDs is complete by the next line.
        loDialog.setVisible(true);
        return loIDs;
    }

    /** Die Ressource mit der ID; null, wenn sie sich nicht lesen lässt. */
    protected JPOInterfaceResource readResource(long plID) {
        return JPOInterface.getInstance().getResource(plID);
    }
}
