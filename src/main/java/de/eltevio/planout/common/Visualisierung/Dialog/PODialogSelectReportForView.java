/*
 * Offers the reports that may run on a view and builds the chosen one for the projects shown in
 * the active window. The constructor loads the report list once from the report manager; project
 * IDs are collected beforehand from the active sheet's diagrams. Create asks the server for the
 * report with the IDs joined into one parameter, then closes the dialog and opens a viewer. If
 * nothing is selected or the report fails, the dialog stays open.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.reporter.POReportShortInfo;
import de.eltevio.server.reportmanager.IPOReportManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Auswahl eines Reports (der auf Ansichten ausgeführt werden darf) für die Projekte der aktuellen
 * Ansicht: der Server erzeugt ihn mit dem Parameter "projectIDs" (IDs durch Komma getrennt), der
 * Client zeigt ihn an.
 */
public class PODialogSelectReportForView extends JDialog {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(PODialogSelectReportForView.class);

    /**
     * Transient because the field refers to a server-side service, which is not meant to be
     * serialized along with the dialog.
     */
    private final transient IPOReportManager moReportManager;
    /**
     * Insertion order of this set decides the order of IDs in the report parameter.
     */
    private final Set<Long> moProjectIDs;
    private final JList<POReportShortInfo> moList = new JList<>(new DefaultListModel<>());

    /** Für das aktive Fenster: dessen Ansicht und den Reportmanager des Servers. */
    public PODialogSelectReportForView() {
        // Needs a live interface instance whose application context holds a report manager bean;
        // unlike the other constructor, it does not check for a missing instance.
        this(JPOInterface.getInstance().getApplicationContext().getBean(IPOReportManager.class), projectsOfActiveView());
    }

    public PODialogSelectReportForView(IPOReportManager poReportManager, Set<Long> poProjectIDs) {
        // Without an interface instance the dialog has no owner; otherwise the active frame is
        // cast to Frame to serve as owner.
        super(JPOInterface.getInstance() == null ? null : (Frame) JPOInterface.getInstance().getActiveFrame(),
            JPOMessages.getString("l_apply_project_rep_on_view"), true);
        moReportManager = poReportManager;
        moProjectIDs = poProjectIDs;
        try {
            // Only reports flagged as runnable on a view are listed; if listing fails midway, the
            // entries added so far stay and the error is logged.
            for (POReportShortInfo loInfo : poReportManager.listReports()) {
                if (loInfo.isAllowExecuteOnView()) {
                    ((DefaultListModel<POReportShortInfo>) moList.getModel()).addElement(loInfo);
                }
            }
        } catch (Exception ex) {
            LOG.error("Reportliste nicht lesbar", ex);
        }
        // A new renderer is built for each cell, and it is given the report name instead of the
        // info object, so the list shows only names.
        moList.setCellRenderer((poList, poValue, piIndex, pbSelected, pbFocus) -> new javax.swing.DefaultListCellRenderer()
            .getListCellRendererComponent(poList, poValue.getReportName(), piIndex, pbSelected, pbFocus));
        JButton loCreate = new JButton("Erzeugen");
        loCreate.addActionListener(e -> {
            JasperPrint loPrint = createSelectedReport();
            // Disposes only after a report exists, so a missing selection or a failed report
            // leaves the dialog open for another try.
            if (loPrint != null) {
                dispose();
                // The false argument keeps the application running when the viewer window is
                // closed.
                JasperViewer.viewReport(loPrint, false);
            }
        });
        JButton loCancel = new JButton("Abbrechen");
        loCancel.addActionListener(e -> dispose());
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loCreate);
        loButtons.add(loCancel);
        getContentPane().add(new JScrollPane(moList), BorderLayout.CENTER);
        getContentPane().add(loButtons, BorderLayout.SOUTH);
        setSize(400, 300);
        setLocationRelativeTo(getOwner());
    }

    /** Die IDs der Projekte, die das Blatt des aktiven Fensters zeigt. */
    private static Set<Long> projectsOfActiveView() {
        // A LinkedHashSet drops duplicate project IDs and keeps the order in which the diagrams
        // appear.
        Set<Long> loIDs = new LinkedHashSet<>();
        Frame loFrame = JPOInterface.getInstance().getActiveFrame();
        // Any other kind of frame or sheet yields an empty set.
        if (loFrame instanceof JPODjtFrame && ((JPODjtFrame) loFrame).getGanttChart().getSheet() instanceof JPODjtSheet) {
            for (JPODjtDataDiagram loDiag : ((JPODjtSheet) ((JPODjtFrame) loFrame).getGanttChart().getSheet()).getDiagrams()) {
                if (loDiag.getDataObject() instanceof JPOGanttProject) {
                    loIDs.add(loDiag.getDataObject().getID());
                } else if (loDiag.getDataObject() instanceof POProcessAdapter && ((POProcessAdapter) loDiag.getDataObject()).getProjectRef() != null) {
                    loIDs.add(((POProcessAdapter) loDiag.getDataObject()).getProjectRef().getID());
                }
            }
        }
        return loIDs;
    }

    /** Die Liste der Reports (zum Auswählen). */
    public JList<POReportShortInfo> getReportList() {
        return moList;
    }

    /**
     * Erzeugt den ausgewählten Report für die Projekte der Ansicht; null ohne Auswahl oder bei einem
     * Fehler (gemeldet).
     */
    public JasperPrint createSelectedReport() {
        POReportShortInfo loInfo = moList.getSelectedValue();
        if (loInfo == null) {
            return null;
        }
        Map<String, Object> loParams = new HashMap<>();
        // IDs are joined with commas and no spaces: IDs 7 and 12 give "7,12", and an empty set
        // gives an empty string.
        loParams.put("projectIDs", moProjectIDs.stream().map(String::valueOf).collect(Collectors.joining(",")));
        try {
            return moReportManager.createReport(loInfo.getIdentifier(), loParams);
        } catch (Exception ex) {
            LOG.error("Report " + loInfo.getIdentifier() + " nicht erzeugt", ex);
            // The failure is shown to the user as well as logged, and null tells the caller to
            // keep the dialog open.
            JOCErrorHandler.showMessageDialog(this, ex.getMessage(), JOCErrorHandler.ERROR_MESSAGE);
            return null;
        }
    }
}
