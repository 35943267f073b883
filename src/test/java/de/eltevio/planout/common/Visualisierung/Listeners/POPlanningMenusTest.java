package de.eltevio.planout.common.Visualisierung.Listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispOpenProject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POPlanningTestData;
import de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.gui.PO2Frame;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Das Planungsfenster (PO2Frame) wie ein Benutzer: ein Vorgang wird über sein Kontextmenü gelöscht
 * und über Bearbeiten > Rückgängig zurückgeholt, nach "Projekt terminieren" zeigen die Balken die
 * neuen Termine, die Ansicht wird über Ansicht > Ansicht speichern
 * unter... in T_VIEW gespeichert; ein umsortiertes Projekt kommt nach Speichern (Kontextmenü) und
 * Neu laden in der gespeicherten Reihenfolge zurück.
 */
class POPlanningMenusTest {

    @TempDir
    Path moDir;

    @Test
    void popupsAndMenusOfThePlanningWindow() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        JOCErrorHandler.mbDeactivateMessages = true;
        try (POEntityTestDatabase loDb = new POEntityTestDatabase(moDir)) {
            POPlanningTestData.createProject(moDir);
            POTestPlanningCalendar.install();
            // die geklickten Aktionen für das Planungsmodul (4) freischalten
            JPODjtAction.loadActionConfig(4, new ByteArrayInputStream(("Projektplanung.Aktionen.Vorgang\\ löschen=4\n"
                    + "Projektplanung.Aktionen.Terminieren=4\nProjektplanung.Aktionen.Projekt\\ speichern=4\n").getBytes(StandardCharsets.ISO_8859_1)));
            Thread loDispatcher = new Thread(JPOInterface.getInstance()::doPolling, "dispatcher");
            loDispatcher.setDaemon(true);
            loDispatcher.start();
            JPODjtFrame[] loFrame = new JPODjtFrame[1];
            SwingUtilities.invokeAndWait(() -> {
                loFrame[0] = new PO2Frame();
                loFrame[0].createNewUniSheet("");
                new PODispOpenProject(loFrame[0], POPlanningTestData.PROJECT_ID).executeAction();
            });
            JPODjtFrame loWin = loFrame[0];
            try {
                JPopupMenu loPopup = popup(loWin, "Rohbau");
                assertTrue(loPopup instanceof POProcessPopup);
                click(loPopup, JPOMessages.getString("mb_Loeschen"));
                assertFalse(POPlanningTestData.rows(loWin).contains("Rohbau"));
                click(menu(loWin, "Bearbeiten"), "Rückgängig");
                assertEquals(7, POPlanningTestData.rows(loWin).size());

                // Projekt ab 15.01. terminieren (Dialog mit OK): danach zeigen die Balken die neuen Termine
                ((JPOGanttProcess) row(loWin, "Neubau Halle").getDataObject()).setStartDate(POPlanningTestData.day(15).getTime());
                Thread loOK = new Thread(POPlanningMenusTest::pressOK);
                loOK.start();
                click(popup(loWin, "Neubau Halle"), JPOMessages.getString("l_Projekt_terminieren"));
                loOK.join(20000);
                JPODjtDataDiagram loGenehmigung = row(loWin, "Genehmigung");
                long llStart = ((JPOGanttProcess) loGenehmigung.getDataObject()).getStartDateS();
                assertTrue(llStart > POPlanningTestData.day(15).getTime());
                assertEquals(llStart, loGenehmigung.getEntry().getStartTime().getTimeInMillis());

                click(menu(loWin, "Ansicht"), "Ansicht speichern unter...");
                String lstrView = loWin.getGanttChart().getSheet().getViewShortInfo().mIdentifier;
                assertEquals(List.of(POPlanningTestData.PROJECT_ID), JPOGetDBInterface.getDBInstance().readViewProjects(lstrView));

                // Bau vor Planung, speichern und neu laden
                ((JPOGanttProcess) row(loWin, "Bau").getDataObject()).setSortNumber(1);
                ((JPOGanttProcess) row(loWin, "Planung").getDataObject()).setSortNumber(2);
                click(popup(loWin, "Neubau Halle"), "Projekt speichern");
                click(menu(loWin, "Ansicht"), "Neu laden");
                assertEquals(List.of("Neubau Halle", "Bau", "Rohbau", "Ausbau", "Planung", "Entwurf", "Genehmigung"),
                        POPlanningTestData.rows(loWin));
            } finally {
                JPOInterface.getInstance().getDispatcher().stop();
                SwingUtilities.invokeAndWait(loWin::dispose);
            }
        }
    }

    /** Drückt OK im nächsten Dialog (wie der Benutzer im Terminierungsdialog). */
    private static void pressOK() {
        try {
            for (int i = 0; i < 200; i++) {
                for (Window loWindow : Window.getWindows()) {
                    if (loWindow instanceof JDialog && loWindow.isShowing()) {
                        for (JButton loButton : POSwingTestSupport.findAll((JDialog) loWindow, JButton.class)) {
                            if ("OK".equals(loButton.getText())) {
                                SwingUtilities.invokeAndWait(loButton::doClick);
                                return;
                            }
                        }
                    }
                }
                Thread.sleep(100);
            }
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    private static JPODjtDataDiagram row(JPODjtFrame poFrame, String pstrRow) {
        for (JPODjtDataDiagram loDiag : poFrame.getGanttChart().getSheet().getDiagrams()) {
            if (pstrRow.equals(loDiag.getName())) {
                return loDiag;
            }
        }
        throw new AssertionError("keine Zeile " + pstrRow);
    }

    /** Das Kontextmenü der Zeile, wie es sich über ihr öffnet. */
    private static JPopupMenu popup(JPODjtFrame poFrame, String pstrRow) {
        JPopupMenu loPopup = row(poFrame, pstrRow).getPopupMenu();
        loPopup.setInvoker(row(poFrame, pstrRow));
        return loPopup;
    }

    private static JMenu menu(JPODjtFrame poFrame, String pstrMenu) {
        for (int i = 0; i < poFrame.getJMenuBar().getMenuCount(); i++) {
            if (pstrMenu.equals(poFrame.getJMenuBar().getMenu(i).getText())) {
                return poFrame.getJMenuBar().getMenu(i);
            }
        }
        throw new AssertionError("kein Menü " + pstrMenu);
    }

    /** Wählt den Eintrag (das Menü wird dabei geöffnet) und wartet, bis der Dispatcher fertig ist. */
    private static void click(Component poMenu, String pstrItem) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (poMenu instanceof JMenu) {
                ((JMenu) poMenu).setSelected(true);
            }
            Component[] loItems = poMenu instanceof JMenu ? ((JMenu) poMenu).getMenuComponents() : ((JPopupMenu) poMenu).getComponents();
            for (Component loItem : loItems) {
                if (loItem instanceof JMenuItem && ((JMenuItem) loItem).getText().startsWith(pstrItem)) {
                    ((JMenuItem) loItem).doClick(0);
                    return;
                }
            }
            throw new AssertionError("kein Eintrag " + pstrItem);
        });
        CountDownLatch loDone = new CountDownLatch(1);
        JPOInterface.getInstance().getDispatcher().addTodoAction(loDone::countDown);
        assertTrue(loDone.await(20, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(() -> { });
    }
}
