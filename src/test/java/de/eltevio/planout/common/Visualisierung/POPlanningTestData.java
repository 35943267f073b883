package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.planout.common.Visualisierung.Actions.ActionShowCPM;
import de.eltevio.planout.common.Visualisierung.Actions.JPOActionAddProcess;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Ein Projekt mit Hierarchie, Ressourcen und Beziehungen, direkt in die Tabellen der
 * Test-Datenbank (POEntityTestDatabase im Verzeichnis) geschrieben: "Neubau Halle" (100) mit
 * Planung (101: Entwurf 102, Genehmigung 103) und Bau (104: Rohbau 105, Ausbau 106), Januar 2024;
 * Beziehungen Entwurf→Genehmigung→Rohbau→Ausbau; Meier (1) arbeitet an Entwurf und Rohbau, Schulz
 * (2) an Genehmigung.
 */
public final class POPlanningTestData {

    public static final long PROJECT_ID = 100L;

    private POPlanningTestData() {
    }

    public static void createProject(Path poDbDir) throws Exception {
        try (Connection loCon = DriverManager.getConnection("jdbc:derby:" + poDbDir.resolve("planoutdb"), "planout", "")) {
            task(loCon, 100, null, "Neubau Halle", "NH-1", day(8), day(33));
            task(loCon, 101, 100L, "Planung", null, day(8), day(20));
            task(loCon, 102, 101L, "Entwurf", null, day(8), day(13));
            task(loCon, 103, 101L, "Genehmigung", null, day(15), day(20));
            task(loCon, 104, 100L, "Bau", null, day(22), day(33));
            task(loCon, 105, 104L, "Rohbau", null, day(22), day(27));
            task(loCon, 106, 104L, "Ausbau", null, day(29), day(33));
            insert(loCon, "INSERT INTO T_TASK_LINK (TASK_LINK_ID, FROM_TASK_FK, TO_TASK_FK) VALUES (?, ?, ?)", 1, 102, 103);
            insert(loCon, "INSERT INTO T_TASK_LINK (TASK_LINK_ID, FROM_TASK_FK, TO_TASK_FK) VALUES (?, ?, ?)", 2, 103, 105);
            insert(loCon, "INSERT INTO T_TASK_LINK (TASK_LINK_ID, FROM_TASK_FK, TO_TASK_FK) VALUES (?, ?, ?)", 3, 105, 106);
            insert(loCon, "INSERT INTO T_RES (RES_ID, SHORT_NAME) VALUES (?, ?)", 1, "Meier");
            insert(loCon, "INSERT INTO T_RES (RES_ID, SHORT_NAME) VALUES (?, ?)", 2, "Schulz");
            insert(loCon, "INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) VALUES (?, ?, ?)", 1, 102, 1);
            insert(loCon, "INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) VALUES (?, ?, ?)", 2, 105, 1);
            insert(loCon, "INSERT INTO T_TASK_RES (TASK_RES_ID, TASK_FK, RES_FK) VALUES (?, ?, ?)", 3, 103, 2);
            // die Nummernvergabe (T_ID) kennt die hier vergebenen IDs
            insert(loCon, "INSERT INTO T_ID (TNAME_ID, ACT_ID) VALUES (?, ?)", "T_TASK_LINK", 3);
            insert(loCon, "INSERT INTO T_ID (TNAME_ID, ACT_ID) VALUES (?, ?)", "T_TASK_RES", 3);
        }
    }

    /** Ein zweites Projekt "Lager" (200) mit dem Vorgang "Fundament" (201), in der Ansicht plViewID mit dem ersten. */
    public static void createSecondProject(Path poDbDir, long plViewID) throws Exception {
        try (Connection loCon = DriverManager.getConnection("jdbc:derby:" + poDbDir.resolve("planoutdb"), "planout", "")) {
            for (Object[] loTask : new Object[][] { { 200, null, "Lager" }, { 201, 200L, "Fundament" } }) {
                insert(loCon, "INSERT INTO T_TASK (TASK_ID, PROJECT_FK, PARENT_FK, SHORT_NAME, DATESTART_TARGET, DATEEND_TARGET) VALUES (?, ?, ?, ?, ?, ?)",
                        loTask[0], 200, loTask[1], loTask[2], day(15), day(19));
            }
            insert(loCon, "INSERT INTO T_VIEW (VIEW_ID, PROJECT_FK) VALUES (?, ?), (?, ?)", plViewID, PROJECT_ID, plViewID, 200);
        }
    }

    /** Eine gespeicherte Ansicht (T_VIEW) mit dem Projekt. */
    public static void createView(Path poDbDir, long plViewID) throws Exception {
        try (Connection loCon = DriverManager.getConnection("jdbc:derby:" + poDbDir.resolve("planoutdb"), "planout", "")) {
            insert(loCon, "INSERT INTO T_VIEW (VIEW_ID, PROJECT_FK) VALUES (?, ?)", plViewID, PROJECT_ID);
        }
    }

    public static void deleteView(Path poDbDir, long plViewID) throws Exception {
        try (Connection loCon = DriverManager.getConnection("jdbc:derby:" + poDbDir.resolve("planoutdb"), "planout", "")) {
            insert(loCon, "DELETE FROM T_VIEW WHERE VIEW_ID = ?", plViewID);
        }
    }

    /** Tag piDay des Januar 2024 (auch darüber hinaus), 00:00 Uhr. */
    public static Timestamp day(int piDay) {
        return Timestamp.from(LocalDate.of(2024, 1, 1).plusDays(piDay - 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static void task(Connection poCon, long plID, Long poParent, String pstrName, String pstrNo, Timestamp poStart,
            Timestamp poEnd) throws Exception {
        insert(poCon, "INSERT INTO T_TASK (TASK_ID, PROJECT_FK, PARENT_FK, SHORT_NAME, ID_NO, DATESTART_TARGET, DATEEND_TARGET) VALUES (?, ?, ?, ?, ?, ?, ?)",
                plID, PROJECT_ID, poParent, pstrName, pstrNo, poStart, poEnd);
    }

    private static void insert(Connection poCon, String pstrSql, Object... poValues) throws Exception {
        try (PreparedStatement loStmt = poCon.prepareStatement(pstrSql)) {
            for (int i = 0; i < poValues.length; i++) {
                loStmt.setObject(i + 1, poValues[i]);
            }
            loStmt.executeUpdate();
        }
    }

    /** Die Namen der sichtbaren Zeilen des Blatts im Fenster. */
    public static List<String> rows(JPODjtFrame poFrame) {
        List<String> loRows = new ArrayList<>();
        if (poFrame.getGanttChart().getSheet() != null) {
            for (DjtTableEntry loEntry : poFrame.getGanttChart().getSheet().getTable().getVisibleEntries()) {
                loRows.add(loEntry.getName());
            }
        }
        return loRows;
    }

    /** Die ändernden Einträge der Menüleiste (Datei, Ansicht) mit ihren Kennungen. */
    public static final String[] WINDOW_ENTRIES = { "Neues Projekt", "Projekt kopieren", "Skript ausführen", "Import",
            "Ansicht speichern unter", "Ansichtsinhalt speichern", "Belastungen verwerfen", "Optionen" };

    /**
     * Eine eigene Aktionskonfiguration des Moduls 4 (statt rzpo2.txt): "Vorgang anfügen" und die
     * Einträge {@link #WINDOW_ENTRIES} ändern (Bit 4: nur die Planung), "Kritischer Pfad" zeigt an
     * (Bits 6: Planung und Viewer).
     */
    public static void loadActionConfig() throws Exception {
        StringBuilder loConfig = new StringBuilder("Projektplanung.Aktionen.Vorgang\\ anfügen=4\nProjektplanung.Aktionen.Kritischer\\ Pfad=6\n");
        for (String lstrEntry : WINDOW_ENTRIES) {
            loConfig.append("Projektplanung.Aktionen.").append(lstrEntry.replace(" ", "\\ ")).append("=4\n");
        }
        JPODjtAction.loadActionConfig(4, new ByteArrayInputStream(loConfig.toString().getBytes(StandardCharsets.ISO_8859_1)));
    }

    /** Die Einträge {@link #WINDOW_ENTRIES} in den Menüs der Menüleiste des Fensters. */
    public static List<JMenuItem> windowEntries(JPODjtFrame poFrame) {
        List<JMenuItem> loItems = new ArrayList<>();
        for (String lstrEntry : WINDOW_ENTRIES) {
            for (int i = 0; i < poFrame.getJMenuBar().getMenuCount(); i++) {
                for (Component loComp : poFrame.getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (loComp instanceof JMenuItem && lstrEntry.equals(((JMenuItem) loComp).getText().replace("...", ""))) {
                        loItems.add((JMenuItem) loComp);
                    }
                }
            }
        }
        return loItems;
    }

    /** Im Fenster: der Menüeintrag "Vorgang anfügen" und "Kritischer Pfad" im Kontextmenü des Projekts. */
    public static JMenuItem[] changingAndViewingItem(JPODjtFrame poFrame) {
        JPODjtDataDiagram loProject = ((JPODjtSheet) poFrame.getGanttChart().getSheet()).getDiagrams().get(0);
        return new JMenuItem[] { item(poFrame.getJMenuBar().getComponents(), JPOActionAddProcess.class),
                item(loProject.getPopupMenu().getComponents(), ActionShowCPM.class) };
    }

    private static JMenuItem item(Component[] poItems, Class<?> poAction) {
        for (Component loComp : poItems) {
            JMenuItem loFound = loComp instanceof JMenu ? item(((JMenu) loComp).getMenuComponents(), poAction) : null;
            if (loFound != null) {
                return loFound;
            }
            if (loComp instanceof JMenuItem && ((JMenuItem) loComp).getAction() != null
                    && ((JMenuItem) loComp).getAction().getClass() == poAction) {
                return (JMenuItem) loComp;
            }
        }
        return null;
    }

    /** Zahl der Zeilen, solange das Programm die Tabelle noch füllt auch 0. */
    private static int shownRows(JPODjtFrame poFrame) {
        try {
            return rows(poFrame).size();
        } catch (java.util.ConcurrentModificationException ex) {
            return 0;
        }
    }

    /** Prüfung am Planungsfenster des laufenden Programms. */
    public interface POFrameCheck {
        void check(JPODjtFrame poFrame) throws Exception;
    }

    /**
     * Führt poMain mit poApp als Anwendung aus (ohne Anmeldung am Server; die Test-Datenbank hält
     * das Projekt), wartet auf das Fenster mit den sieben Zeilen des Projekts und prüft es mit
     * poCheck; danach stehen Dispatcher und Fenster, die frühere Anwendung gilt wieder.
     */
    public static void runClient(JPOInterface poApp, Runnable poMain, POFrameCheck poCheck) throws Exception {
        JPOInterface loPrevious = JPOInterface.mJPOInterface;
        JPOInterface.mJPOInterface = poApp;
        Thread loMain = new Thread(poMain);
        loMain.setDaemon(true);
        loMain.start();
        try {
            JPODjtFrame loFrame = null;
            for (int i = 0; i < 300 && (loFrame == null || shownRows(loFrame) < 7); i++) {
                Thread.sleep(100);
                loFrame = poApp.getActiveFrame();
            }
            poCheck.check(loFrame);
        } finally {
            poApp.getDispatcher().stop();
            loMain.join(5000);
            for (JPODjtFrame loFrame : poApp.getFrameList()) {
                SwingUtilities.invokeAndWait(loFrame::dispose);
            }
            JPOInterface.mJPOInterface = loPrevious;
        }
    }
}
