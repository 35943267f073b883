/*
 * Tests two planning dialogs without a database. The first test builds a PO2Project in memory with
 * component, layout and PUE tasks. It runs the actual-date input action while a helper thread
 * types a date into the dialog's table and presses buttons. An invalid date must change nothing,
 * and a valid one must set the layout task's end date. The second test gives the report selection
 * dialog an in-memory report manager. That manager offers two reports, only one of them allowed on
 * a view, and records which project IDs reach createReport.
 */
package de.eltevio.planout.common.Visualisierung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogSelectReportForView;
import de.eltevio.planout.common.reporter.POReportParameterInfo;
import de.eltevio.planout.common.reporter.POReportShortInfo;
import de.eltevio.planout.common.reporter.POReportShortInfo_impl;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.po2.dispatcher.PO2DispActualDateInput;
import de.eltevio.server.reportmanager.IPOReportManager;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dialoge der Planung: Ist-Termine erfassen und einen Report für die Ansicht wählen.
 */
class POPlanningDialogsTest {

    @BeforeAll
    static void setUp() {
        POTestPlanningCalendar.install();
        JOCErrorHandler.mbDeactivateMessages = true;
    }

    /**
     * Builds a task with short name type plus ID (e.g. "LAYOUT11" style), the given parent ID and
     * the "task_type" property. It appends the task to the project's process list, where the
     * dialog finds it.
     */
    private static PO2Task task(PO2Project poProject, long plID, long plParent, String pstrType) {
        PO2Task loTask = new PO2Task();
        loTask.setID(plID);
        loTask.setShortName(pstrType + plID);
        loTask.setParentProcessID(plParent);
        loTask.setProjectRef(poProject);
        loTask.setProperty("task_type", pstrType);
        poProject.getvProcesses().add(loTask);
        return loTask;
    }

    /** Trägt im Dialog in Zeile 0, Spalte piColumn den Text ein und drückt dann die Schaltflächen. */
    private static Thread enter(int piColumn, String pstrValue, String... pstrButtons) {
        // Must be started before executeAction and joined after it. The value goes straight into
        // the table model, not through a cell editor, and the buttons are then pressed in the
        // given order.
        Thread loUser = new Thread(() -> {
            try {
                JTable loTable = POTestDialogs.waitFor(JTable.class);
                SwingUtilities.invokeAndWait(() -> loTable.getModel().setValueAt(pstrValue, 0, piColumn));
            } catch (Exception ex) {
                // An exception here ends only this helper thread; it is not rethrown on the test
                // thread.
                throw new IllegalStateException(ex);
            }
            POTestDialogs.pressInDialog(pstrButtons);
        });
        loUser.start();
        return loUser;
    }

    @Test
    void actualDatesAreEnteredPerComponent() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        PO2Project loProject = new PO2Project();
        loProject.setID(1);
        loProject.setShortName("Katalog");
        // Component 10 and PUE 12 sit directly under project 1; layout 11 is a child of component
        // 10.
        task(loProject, 10, 1, PO2DispActualDateInput.BESTANDTEIL);
        PO2Task loLayout = task(loProject, 11, 10, PO2DispActualDateInput.LAYOUT);
        task(loProject, 12, 1, PO2DispActualDateInput.PUE);

        // ungültiges Datum: der Dialog bleibt offen, Abbrechen ändert nichts
        PO2DispActualDateInput loDisp = new PO2DispActualDateInput(loProject, null);
        // 31 February does not exist. OK must leave the dialog open, so the following "Abbrechen"
        // closes it without changes.
        Thread loUser = enter(1, "31.02.2024", "OK", "Abbrechen");
        loDisp.executeAction();
        loUser.join();
        // Nothing changed, and the layout task still has no end date.
        assertFalse(loDisp.hasDataChanged());
        assertNull(loLayout.getTiEndDate());

        // A new action instance for the second run, so its changed flag starts fresh.
        loDisp = new PO2DispActualDateInput(loProject, null);
        loUser = enter(1, "15.01.2024", "OK");
        loDisp.executeAction();
        loUser.join();
        assertTrue(loDisp.hasDataChanged());
        // The day entered in the component's row ends up as the layout task's end date, and the
        // task is flagged as changed.
        assertEquals(15, loLayout.getTiEndDate().get(Calendar.DAY_OF_MONTH));
        assertTrue(loLayout.isChanged());
    }

    @Test
    void reportForTheViewGetsItsProjects() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        Map<String, Object> loSeen = new HashMap<>();
        // Stub manager. createReport records the "projectIDs" property under the report ID, and
        // listReports returns two reports.
        IPOReportManager loManager = new IPOReportManager() {
            @Override
            public JasperPrint createReport(String pstrID, Map<String, Object> poProps) {
                loSeen.put(pstrID, poProps.get("projectIDs"));
                return new JasperPrint();
            }

            @Override
            public Map<String, POReportParameterInfo> getAllReportParameterInfos() {
                return new HashMap<>();
            }

            @Override
            public POReportParameterInfo getReportParameterInfo(String pstrID) {
                return null;
            }

            @Override
            public List<POReportShortInfo> listReports() {
                List<POReportShortInfo> loList = new ArrayList<>();
                for (String lstrID : new String[] { "Projektstruktur.jasper", "Intern.jasper" }) {
                    POReportShortInfo_impl loInfo = new POReportShortInfo_impl();
                    loInfo.mstrReportIdentifier = lstrID;
                    loInfo.mstrReportName = lstrID;
                    // Only IDs starting with "Projekt" may run on a view, so
                    // Projektstruktur.jasper qualifies and Intern.jasper does not.
                    loInfo.mbAllowExecuteOnView = lstrID.startsWith("Projekt");
                    loList.add(loInfo);
                }
                return loList;
            }
        };
        // LinkedHashSet keeps the insertion order 3 then 5, which gives the expected "3,5".
        PODialogSelectReportForView loDialog = new PODialogSelectReportForView(loManager, new LinkedHashSet<>(List.of(3L, 5L)));
        // Without a selected report nothing is created.
        assertNull(loDialog.createSelectedReport());
        // Only one entry, because the report not allowed on a view is left out.
        assertEquals(1, loDialog.getReportList().getModel().getSize());
        loDialog.getReportList().setSelectedIndex(0);
        assertTrue(loDialog.createSelectedReport() != null);
        assertEquals("3,5", loSeen.get("Projektstruktur.jasper"));
        loDialog.dispose();
    }
}
