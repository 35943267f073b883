/*
 * Opens the report selection dialog for the current view. If the frame's Gantt sheet holds no
 * diagrams, it shows an information message instead. Any exception raised while checking or
 * opening is only logged.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogSelectReportForView;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POActionCreateReportsOnView extends JPODjtAction {
    private static final long serialVersionUID = -4237288729314432829L;
    private final static Logger LOG = LoggerFactory.getLogger( POActionCreateReportsOnView.class );

    /**
     * Creates the action for running a report on the current view.
     * 
     * @param poParent
     */
    public POActionCreateReportsOnView(JFrame poParent) {
        // poParent is not used, and null is passed as the frame.
        super(new POIdentifier("Projektplanung.Aktionen", "Report erzeugen"), null,
                POResourceLoader.loadIcon("anwendung_reporter.png"),
                   JPOMessages.getString("l_apply_project_rep_on_view"));
    }

    /**
     * Executes a report on the view
     * 
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e){
        try {
            // A diagram count of zero means there are no projects to report on, so the dialog is
            // never opened.
            if (0 == getFrame().getGanttChart().getSheet().getDiagramCount()) {
                JOCErrorHandler.showMessageDialog(getFrame(), JPOMessages.getString("l_noProjects_for_rep"),
                        JPOMessages.getString("lo_noProjects_for_rep_title"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                PODialogSelectReportForView loDialog = new PODialogSelectReportForView();
                loDialog.setVisible(true);
            }
        } catch (Exception ex) {
            // Failures end here and are only logged, so the user sees no message.
            LOG.error( "Unexpected error", ex );
        }
    }

}
