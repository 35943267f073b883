/*
 * Opens a Derby test database and a characteristic bar manager frame once for the class. The tests
 * drive the POCBManager singleton directly and check each change twice: in the stored bar
 * definitions read through JPOGetDBInterface, and in the two lists of the frame. A failed write
 * and a licence refusal show up as option panes raised on other threads, while the test thread
 * waits for the dialog and presses OK. The licence tests start PO2CBMApplication.main in its own
 * thread, using a subclass that installs itself as the current application with a licence built in
 * the test; uninstall restores the previous state afterwards.
 */
package de.eltevio.planout.po2.cbManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.cbManager.POCBManager;
import de.eltevio.planout.cbManager.gui.POCBManagerFrame;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POCharacteristicBar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.dataObject.PO2CharacteristicAttributeDef;
import de.eltevio.planout.poClient.POSwingTestSupport;
import de.eltevio.server.POEntityTestDatabase;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Merkmalleisteneditor auf Derby: Leisten und ihre Merkmale werden angelegt, geändert und gelöscht,
 * gespeichert und im Fenster gezeigt; ein Schreibfehler wird gemeldet und ändert nichts; die
 * Anwendung startet nur mit lizenziertem Modul CHARACTERISTICS (Lizenz aus dem Testcode).
 */
class PO2CBMApplicationTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;
    private static POCBManager moManager;
    private static POCBManagerFrame moFrame;

    @BeforeAll
    static void start() throws Exception {
        moDb = new POEntityTestDatabase(moDir);
        // Messages must stay on; otherwise the write error would produce no dialog for
        // failedWriteIsReported to wait for.
        JOCErrorHandler.mbDeactivateMessages = false;
        moManager = POCBManager.getInstance();
        // The frame is built on the event thread, and invokeAndWait ensures it exists before the
        // first test runs.
        SwingUtilities.invokeAndWait(() -> moFrame = new POCBManagerFrame(moManager));
    }

    @AfterAll
    static void stop() {
        moFrame.dispose();
        moDb.close();
    }

    private static POCharacteristicBar bar(String pstrName) {
        POCharacteristicBar loCB = new POCharacteristicBar();
        loCB.setName(pstrName);
        return loCB;
    }

    private static PO2CharacteristicAttributeDef att(String pstrName) {
        PO2CharacteristicAttributeDef loAtt = new PO2CharacteristicAttributeDef();
        loAtt.setShortName(pstrName);
        return loAtt;
    }

    private static POCharacteristicBar stored(long plID) throws Exception {
        // The map lookup yields null for a deleted or unknown ID, which the delete check relies
        // on.
        return JPOGetDBInterface.getDBInstance().readCharacteristicBarDef().get(plID);
    }

    private static List<String> storedAtts(long plID) throws Exception {
        return stored(plID).getAttributeDefs().stream().map(PO2CharacteristicAttributeDef::getShortName).collect(Collectors.toList());
    }

    /**
     * Was die Liste (0: Leisten, 1: Merkmale) des Fensters zeigt.
     */
    private static List<String> shown(int piList) {
        // The lists are taken in the order findAll finds them in the content pane, so index 0 must
        // be the bars and index 1 the attributes.
        ListModel<?> loModel = POSwingTestSupport.findAll(moFrame.getContentPane(), JList.class).get(piList).getModel();
        List<String> loResult = new ArrayList<>();
        for (int i = 0; i < loModel.getSize(); i++) {
            Object loItem = loModel.getElementAt(i);
            // Bars are compared by their toString text, so the bar checks expect that text to
            // equal the bar name.
            loResult.add(loItem instanceof PO2CharacteristicAttributeDef ? ((PO2CharacteristicAttributeDef) loItem).getShortName() : loItem.toString());
        }
        return loResult;
    }

    @Test
    void barIsCreatedChangedAndDeleted() throws Exception {
        POCharacteristicBar loCB = bar("Qualität");
        moManager.newCB(loCB);
        // A stored bar gets a positive ID; the failed write test expects 0 when nothing was
        // stored.
        assertTrue(loCB.getCBDefID() > 0);
        assertEquals("Qualität", stored(loCB.getCBDefID()).getName());
        assertTrue(shown(0).contains("Qualität"));

        loCB.setName("Güte");
        moManager.changeCB(loCB);
        assertEquals("Güte", stored(loCB.getCBDefID()).getName());
        assertTrue(shown(0).contains("Güte"));

        // Delete must remove the bar from the database, from the frame list and from the manager's
        // own map.
        moManager.deleteCB(loCB);
        assertNull(stored(loCB.getCBDefID()));
        assertFalse(shown(0).contains("Güte"));
        assertFalse(moManager.getCBDefs().containsKey(loCB.getCBDefID()));
    }

    @Test
    void attributesAreAddedChangedAndRemoved() throws Exception {
        POCharacteristicBar loCB = bar("Prüfung");
        moManager.newCB(loCB);
        // Selecting the new bar on the event thread makes the second list show its attributes.
        SwingUtilities.invokeAndWait(() -> POSwingTestSupport.findAll(moFrame.getContentPane(), JList.class).get(0).setSelectedValue(loCB, true));

        PO2CharacteristicAttributeDef loStart = att("Beginn");
        loCB.getAttributeDefs().add(loStart);
        // The attribute is added to the bar's list first; the manager then stores the bar's
        // current list.
        moManager.addCBAtt(loCB);
        assertEquals(List.of("Beginn"), storedAtts(loCB.getCBDefID()));
        assertEquals(List.of("Beginn"), shown(1));

        loStart.setShortName("Start");
        loCB.getAttributeDefs().add(att("Ende"));
        moManager.changeCBAtt(loCB);
        assertEquals(List.of("Start", "Ende"), storedAtts(loCB.getCBDefID()));
        // Renaming keeps the first attribute's ID, so changeCBAtt updates the existing entry
        // instead of replacing it.
        assertEquals(loStart.getID(), stored(loCB.getCBDefID()).getAttributeDefs().get(0).getID());

        loCB.getAttributeDefs().remove(loStart);
        // Removal is likewise taken from the bar's list: the removed attribute disappears from
        // database and frame, while Ende stays.
        moManager.removeCBAtt(loCB);
        assertEquals(List.of("Ende"), storedAtts(loCB.getCBDefID()));
        assertEquals(List.of("Ende"), shown(1));
    }

    @Test
    void failedWriteIsReported() throws Exception {
        // The 300-character name is expected to make the database write fail.
        POCharacteristicBar loCB = bar("x".repeat(300));
        int liBefore = JPOGetDBInterface.getDBInstance().readCharacteristicBarDef().size();
        // The write runs on its own thread because the error dialog blocks its caller until OK is
        // pressed.
        Thread loWrite = new Thread(() -> moManager.newCB(loCB));
        loWrite.start();
        JDialog loDialog = POSwingTestSupport.waitForOptionPane();
        assertTrue(POSwingTestSupport.message(loDialog).startsWith(JPOMessages.getString("p_cbman_cbman_writeerror")));
        POSwingTestSupport.press(loDialog, "OK");
        // Once the dialog is closed, newCB can return; the join waits at most ten seconds.
        loWrite.join(10000);
        assertEquals(0, loCB.getCBDefID());
        // The number of stored bars is unchanged, so the failed write left nothing behind.
        assertEquals(liBefore, JPOGetDBInterface.getDBInstance().readCharacteristicBarDef().size());
        assertFalse(shown(0).contains(loCB.getName()));
    }

    @Test
    void startsWithCharacteristicsLicence() throws Exception {
        POSwingTestSupport.NoExit loNoExit = POSwingTestSupport.NoExit.install();
        // The value "1" licences the CHARACTERISTICS module.
        POTestCBMApplication loApp = new POTestCBMApplication("1");
        try {
            Thread loMain = new Thread(() -> PO2CBMApplication.main(new String[0]));
            loMain.start();
            // Waits up to 200 × 100 ms, twenty seconds in total, for the manager frame to become
            // the showing root frame.
            for (int i = 0; i < 200 && !(JOptionPane.getRootFrame() instanceof POCBManagerFrame && JOptionPane.getRootFrame().isShowing()); i++) {
                Thread.sleep(100);
            }
            assertTrue(JOptionPane.getRootFrame() instanceof POCBManagerFrame);
            // Stopping the application's dispatcher lets main return, so its thread can be joined.
            loApp.getDispatcher().stop();
            loMain.join(10000);
            // A null status means main ended without calling exit.
            assertNull(loNoExit.moStatus);
            JOptionPane.getRootFrame().dispose();
        } finally {
            loApp.uninstall();
            loNoExit.uninstall();
        }
    }

    @Test
    void refusedWithoutCharacteristicsLicence() throws Exception {
        POSwingTestSupport.NoExit loNoExit = POSwingTestSupport.NoExit.install();
        POTestCBMApplication loApp = new POTestCBMApplication("0");
        try {
            Thread loMain = new Thread(() -> PO2CBMApplication.main(new String[0]));
            loMain.start();
            JDialog loDialog = POSwingTestSupport.waitForOptionPane();
            // The expected text is the concatenation of four message strings, in this order.
            assertEquals(JPOMessages.getString("p_po2_CBMA_lizenzbenoetigt") + JPOMessages.getString("8") + JPOMessages.getString("9")
                    + JPOMessages.getString("10"), POSwingTestSupport.message(loDialog));
            POSwingTestSupport.press(loDialog, "OK");
            loMain.join(10000);
            // On refusal, main exits with status -1.
            assertEquals(Integer.valueOf(-1), loNoExit.moStatus);
        } finally {
            loApp.uninstall();
            loNoExit.uninstall();
        }
    }

    /**
     * Der Merkmalleisteneditor als laufende Anwendung, mit der Datenbank des Tests und einer Lizenz
     * aus dem Testcode (CHARACTERISTICS = "1" oder nicht); uninstall stellt die vorige Anwendung
     * und das Fenster des Tests wieder her.
     */
    private static class POTestCBMApplication extends PO2CBMApplication {
        /**
         * These initializers run after the superclass constructor; they capture the application
         * and its type so that uninstall can put them back.
         */
        private final JPOInterface moPrevious = mJPOInterface;
        private final OCApplicationType moPreviousType = mstrApplication;

        POTestCBMApplication(String pstrCharacteristics) {
            super(new PO2AppExtension());
            // Takes over the DB data of the application captured above.
            setDBData(moPrevious.getDBData());
            Properties loLicense = new Properties();
            loLicense.setProperty("CHARACTERISTICS", pstrCharacteristics);
            // The licence holds only the CHARACTERISTICS key, set to the constructor's value.
            getLicenseManager().readLicenseFromLicenseData(new POLicenseData(loLicense));
            // From here on, this object is the shared interface instance until uninstall.
            mJPOInterface = this;
        }

        void uninstall() {
            // The splash is closed before the previous application is restored.
            closeSplash();
            mJPOInterface = moPrevious;
            mstrApplication = moPreviousType;
            // The manager is pointed back at the test's frame, so later tests see their changes in
            // the frame they inspect.
            moManager.setFrame(moFrame);
        }
    }
}
