package de.eltevio.planout.common.Visualisierung.Listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispOpenProject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POPlanningTestData;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.gui.PO2Frame;
import de.eltevio.server.POEntityTestDatabase;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Das Planungsfenster (PO2Frame) wie ein Benutzer: ein Vorgang wird über sein Kontextmenü gelöscht
 * und über Bearbeiten > Rückgängig zurückgeholt, die Ansicht über Ansicht > Ansicht speichern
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

                click(menu(loWin, "Ansicht"), "Ansicht speichern unter...");
                String lstrView = loWin.getGanttChart().getSheet().getViewShortInfo().mIdentifier;
                assertEquals(List.of(POPlanningTestData.PROJECT_ID), JPOGetDBInterface.getDBInstance().readViewProjects(lstrView));

                // Bau vor Planung, speichern und neu laden
                for (JPODjtDataDiagram loDiag : loWin.getGanttChart().getSheet().getDiagrams()) {
                    if (loDiag.getName().equals("Bau") || loDiag.getName().equals("Planung")) {
                        ((JPOGanttProcess) loDiag.getDataObject()).setSortNumber(loDiag.getName().equals("Bau") ? 1 : 2);
                    }
                }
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

    /** Das Kontextmenü der Zeile, wie es sich über ihr öffnet. */
    private static JPopupMenu popup(JPODjtFrame poFrame, String pstrRow) {
        for (JPODjtDataDiagram loDiag : poFrame.getGanttChart().getSheet().getDiagrams()) {
            if (pstrRow.equals(loDiag.getName())) {
                JPopupMenu loPopup = loDiag.getPopupMenu();
                loPopup.setInvoker(loDiag);
                return loPopup;
            }
        }
        throw new AssertionError("keine Zeile " + pstrRow);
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
                if (loItem instanceof JMenuItem && pstrItem.equals(((JMenuItem) loItem).getText())) {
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
