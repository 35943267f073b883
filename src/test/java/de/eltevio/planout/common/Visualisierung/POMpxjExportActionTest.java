/*
 * Tests the MPXJ export action of the planning view against a real Swing save dialog. The static
 * setup installs a test planning calendar, makes a resource test application the global
 * JPOInterface, and registers a proxy calendar manager in an empty Spring context. The test runs
 * the export on the test thread while a second thread approves a temp file in the JFileChooser.
 * The file is then read back with MPXJ and its title, named resources and first subtask are
 * checked. A second run, with the project made unreadable, must write no file.
 */
package de.eltevio.planout.common.Visualisierung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispMpxjExport;
import de.eltevio.server.calendarmanager.IPOCalendarManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.reader.UniversalProjectReader;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Der MPXJ-Export aus der Planung (PODispMpxjExport): das Projekt des Blatts mit allen Ressourcen
 * in die Datei, die der Benutzer im Speichern-Dialog wählt; ohne Leserecht kein Export.
 */
class POMpxjExportActionTest {

    /**
     * Application shared by all tests. setUp builds it around the test calendar, installs it as
     * the global instance and gives it a Spring context.
     */
    private static POResourceBurdonTest.POTestResources moApp;

    @BeforeAll
    static void setUp() {
        // Skips the whole class on a headless JVM, because the export opens a JFileChooser.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "braucht eine Anzeige");
        JPOInterface loCalendar = POTestPlanningCalendar.install();
        moApp = new POResourceBurdonTest.POTestResources(loCalendar);
        JPOInterface.mJPOInterface = moApp;
        // Dynamic proxy that answers only getSystemCalendar, with the system calendar of the
        // installed test calendar. Any other method call returns null.
        IPOCalendarManager loCalManager = (IPOCalendarManager) Proxy.newProxyInstance(IPOCalendarManager.class.getClassLoader(),
            new Class<?>[] { IPOCalendarManager.class }, (poProxy, poMethod, poArgs) -> "getSystemCalendar".equals(poMethod.getName())
                ? loCalendar.getBufferDelegate().getSystemCalendar() : null);
        moApp.moContext = new ClassPathXmlApplicationContext();
        // The context must be refreshed before getBeanFactory may be called on it, otherwise
        // Spring throws IllegalStateException.
        moApp.moContext.refresh();
        moApp.moContext.getBeanFactory().registerSingleton("POCalendarManager", loCalManager);
        // A static flag, so it stays set for every later test in the same JVM.
        JOCErrorHandler.mbDeactivateMessages = true;
    }

    @Test
    void projectOfTheSheetIsExportedWithAllResources(@TempDir Path poDir) throws Exception {
        // Both resources are assigned before scheduledTask is called, so they exist when the task
        // is built. The read-back check expects exactly these two named resources.
        POResourceBurdonTest.moR1 = POResourceBurdonTest.resource(1, "R1");
        POResourceBurdonTest.moR2 = POResourceBurdonTest.resource(2, "R2");
        JPOGanttProject loProject = POResourceBurdonTest.scheduledTask().getProjectRef();
        // This short name is what the title assertion below expects in the exported file.
        loProject.setShortName("Umbau");
        JPODjtFrame loFrame = new JPODjtFrame();
        JPODjtGanttSheet loSheet = new JPODjtGanttSheet("Ansicht");
        loSheet.addDiagram(new JPODjtProjectDiagram(loProject, loSheet));
        File loFile = poDir.resolve("umbau.mpx").toFile();

        // Plays the user. The thread is started before executeAction opens the dialog and joined
        // after the action returns. It waits for the chooser, then selects and approves the temp
        // file.
        Thread loUser = new Thread(() -> {
            try {
                JFileChooser loChooser = POTestDialogs.waitFor(JFileChooser.class);
                // Selection and approval run on the event dispatch thread, as Swing requires.
                SwingUtilities.invokeAndWait(() -> {
                    loChooser.setSelectedFile(loFile);
                    loChooser.approveSelection();
                });
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        loUser.start();
        new PODispMpxjExport(loSheet, loFrame, null).executeAction();
        loUser.join();

        // UniversalProjectReader detects the file format from the file content.
        ProjectFile loRead = new UniversalProjectReader().read(loFile);
        assertEquals("Umbau", loRead.getProjectProperties().getProjectTitle());
        // Only resources that have a name are counted, so entries without a name don't change the
        // expected two.
        assertEquals(2, loRead.getResources().stream().filter(r -> r.getName() != null).count());
        assertEquals("A", loRead.getChildTasks().get(0).getChildTasks().get(0).getName());

        // ohne Leserecht: kein Speichern-Dialog, keine Datei
        loProject.setReadable(false);
        File loNone = poDir.resolve("Umbau.mpx").toFile();
        // No user thread is started for this run, so the action must not show a save dialog. Once
        // it returns, no file may exist.
        new PODispMpxjExport(loSheet, loFrame, (POProjectAdapter) loProject).executeAction();
        assertFalse(loNone.exists());
        loFrame.dispose();
    }
}
