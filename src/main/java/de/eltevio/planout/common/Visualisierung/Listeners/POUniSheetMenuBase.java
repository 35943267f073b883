package de.eltevio.planout.common.Visualisierung.Listeners;

import de.eltevio.common.dispatcher.OCDispatchInterface;
import de.eltevio.planout.common.Visualisierung.Actions.JPOActionAddProcess;
import de.eltevio.planout.common.Visualisierung.Actions.JPOActionInsertProcess;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtActionSaveProject;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.Dialog.POOptionTable;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispCloseView;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispOpenProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispReloadPlanningView;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POBarMenu;
import de.eltevio.planout.python.exception.POScriptException;

import com.dlsc.djt.gantt.DjtDiagram;

import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menüleiste eines Planungsfensters mit universellem Blatt: Datei (Projekt öffnen, speichern,
 * Ansicht schließen, Beenden), Ansicht (neu laden, Projekt entfernen, Optionen) und Einfügen (Vorgänge). Die
 * Unterklassen passen die Menüs in den create-Methoden an; zuletzt läuft der User Exit.
 */
public class POUniSheetMenuBase extends JMenuBar {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(POUniSheetMenuBase.class);

    protected final JPODjtFrame moFrame;

    protected final POIdentifier moIdentifier;

    protected JMenuItem moOpen;
    protected JMenuItem moSave;
    protected JMenuItem moSaveViewAs;
    protected JMenuItem moSaveViewContent;
    protected JMenuItem moCloseView;
    protected JMenuItem moExit;
    protected JMenuItem moReload;
    protected JMenuItem moRemove;
    protected JMenuItem moOptions;
    protected JMenuItem moInsertProcess = new JMenuItem();
    protected JMenuItem moAddProcess = new JMenuItem();
    protected JMenuItem moAttachProject = new JMenuItem();
    protected JMenuItem moAttachProjectAtEnd = new JMenuItem();
    protected JMenuItem moCreateRelation = new JMenuItem();
    protected JMenuItem moInsertResource = new JMenuItem();

    public POUniSheetMenuBase(JPODjtFrame poFrame) {
        this(null, poFrame);
    }

    public POUniSheetMenuBase(POIdentifier poIdentifier, JPODjtFrame poFrame) {
        moIdentifier = poIdentifier;
        moFrame = poFrame;
        add(createMenuFile());
        add(createMenuView());
        add(createMenuInsert());
        try {
            executeUserExit(poFrame);
        } catch (POScriptException ex) {
            LOG.error("User Exit des Blattmenüs fehlgeschlagen", ex);
        }
    }

    /**
     * Lässt ein Skript das Menü anpassen; die Basis hat keines.
     */
    protected void executeUserExit(JPODjtFrame poFrame) throws POScriptException {
    }

    protected JMenu createMenuFile() {
        JMenu loFile = new POBarMenu("Datei", moFrame);
        loFile.setMnemonic('D');
        moOpen = dispatchItem("Projekt öffnen...", () -> new PODispOpenProject(moFrame, 0));
        loFile.add(moOpen);
        moSave = new JMenuItem(new JPODjtActionSaveProject(moFrame));
        loFile.add(moSave);
        // gespeicherte Ansichten haben noch keinen Inhalt, den man speichern könnte
        moSaveViewAs = new JMenuItem("Ansicht speichern unter...");
        moSaveViewAs.setEnabled(false);
        loFile.add(moSaveViewAs);
        moSaveViewContent = new JMenuItem("Ansichtsinhalt speichern");
        moSaveViewContent.setEnabled(false);
        loFile.add(moSaveViewContent);
        moCloseView = dispatchItem("Ansicht schließen", () -> new PODispCloseView(moFrame));
        loFile.add(moCloseView);
        loFile.addSeparator();
        moExit = new JMenuItem(new AbstractAction("Beenden") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                moFrame.closeFrame();
            }
        });
        loFile.add(moExit);
        return loFile;
    }

    protected JMenu createMenuView() {
        JMenu loView = new POBarMenu("Ansicht", moFrame);
        loView.setMnemonic('A');
        moReload = dispatchItem("Neu laden", () -> moFrame.getGanttChart().getSheet() instanceof JPODjtGanttSheet
                ? new PODispReloadPlanningView((JPODjtGanttSheet) moFrame.getGanttChart().getSheet()) : null);
        loView.add(moReload);
        moRemove = new JMenuItem(new AbstractAction("Projekt aus Ansicht entfernen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                removeSelectedProjects();
            }
        });
        loView.add(moRemove);
        loView.addSeparator();
        moOptions = new JMenuItem(new AbstractAction("Optionen...") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                showOptions();
            }
        });
        loView.add(moOptions);
        return loView;
    }

    /**
     * Die Einstellungen der Anwendung ({@link POOptionTable}): OK speichert sie, Abbrechen liest
     * die gespeicherten wieder ein.
     */
    protected void showOptions() {
        POOptionTable loTable = new POOptionTable();
        int liAnswer = JOptionPane.showConfirmDialog(moFrame, loTable, "Optionen", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        loTable.deactivateEditors();
        if (liAnswer == JOptionPane.OK_OPTION) {
            loTable.saveData();
            return;
        }
        try {
            JPOGetDBInterface.getDBInstance().readApplicationProperties();
        } catch (Exception ex) {
            LOG.error("Einstellungen nicht neu gelesen", ex);
        }
    }

    protected JMenu createMenuInsert() {
        JMenu loInsert = new POBarMenu("Einfügen", moFrame);
        moInsertProcess.setAction(new JPOActionInsertProcess(moFrame));
        loInsert.add(moInsertProcess);
        moAddProcess.setAction(new JPOActionAddProcess(moFrame));
        loInsert.add(moAddProcess);
        return loInsert;
    }

    /**
     * Nimmt die Projekte der ausgewählten Zeilen aus dem Blatt (sie bleiben geladen).
     */
    protected void removeSelectedProjects() {
        if (!(moFrame.getGanttChart().getSheet() instanceof JPODjtGanttSheet)) {
            return;
        }
        JPODjtGanttSheet loSheet = (JPODjtGanttSheet) moFrame.getGanttChart().getSheet();
        for (DjtDiagram loDiag : loSheet.getSelectedDiagrams()) {
            if (loDiag instanceof JPODjtDataDiagram && ((JPODjtDataDiagram) loDiag).getDataObject() instanceof JPOGanttProject) {
                loSheet.removeProject((JPOGanttProject) ((JPODjtDataDiagram) loDiag).getDataObject());
            }
        }
    }

    /**
     * Eintrag, der die Dispatch-Aktion (null: keine) in die Warteschlange der Anwendung stellt.
     */
    private JMenuItem dispatchItem(String pstrText, Supplier<OCDispatchInterface> poAction) {
        return new JMenuItem(new AbstractAction(pstrText) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                OCDispatchInterface loAction = poAction.get();
                if (loAction != null) {
                    moFrame.getInterface().addTodoAction(loAction, true);
                }
            }
        });
    }
}
