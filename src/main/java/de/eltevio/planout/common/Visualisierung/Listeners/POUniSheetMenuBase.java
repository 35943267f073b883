/*
 * Builds a frame's menu bar from four menus. The constructor calls createMenuFile, createMenuEdit,
 * createMenuView and createMenuInsert in that order, then executeUserExit. Subclasses override
 * these hooks, and because the base constructor calls them, subclass fields are still
 * uninitialised while the overrides run. Most entries either queue a dispatch action on the
 * frame's interface with addTodoAction, or wrap their work in a JPODjtAction identified under
 * "Projektplanung.Aktionen". Entries that need the Gantt sheet look it up at click time through
 * ganttSheet() and skip their work when the frame shows another kind of sheet.
 */
package de.eltevio.planout.common.Visualisierung.Listeners;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatchInterface;
import de.eltevio.common.dispatcher.OCUndoRedoStack;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.Actions.JPOActionAddProcess;
import de.eltevio.planout.common.Visualisierung.Actions.JPOActionInsertProcess;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtActionSaveProject;
import de.eltevio.planout.common.Visualisierung.Dialog.POOptionTable;
import de.eltevio.planout.common.Visualisierung.Actions.POActionAnnotation;
import de.eltevio.planout.common.Visualisierung.Actions.POActionChangeFrameLabel;
import de.eltevio.planout.common.Visualisierung.Actions.POActionCreateReportsOnView;
import de.eltevio.planout.common.Visualisierung.Actions.POActionCutClipboard;
import de.eltevio.planout.common.Visualisierung.Actions.POActionDeleteElement;
import de.eltevio.planout.common.Visualisierung.Actions.POActionShowCompletion;
import de.eltevio.planout.common.Visualisierung.Actions.POActionShowMultiprojectLinks;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispCopyProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispCreateProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispCloseView;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDiscardBurdonStructure;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispOpenProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispRefreshSplitRes;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispRefreshUniSheet;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispReloadPlanningView;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dispatcher.PODispExecuteScript;
import de.eltevio.planout.common.util.POBarMenu;
import de.eltevio.planout.python.exception.POScriptException;

import com.dlsc.djt.gantt.DjtDiagram;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menüleiste eines Planungsfensters mit universellem Blatt: Datei (Projekt neu, öffnen, kopieren,
 * speichern, Ansicht schließen, Skript, Beenden), Bearbeiten (rückgängig, wiederholen,
 * ausschneiden, löschen), Ansicht (neu laden, aktualisieren, Beschriftung, Fortschritt, Notizen,
 * Verbindungen, Report, Belastungen, Projekt entfernen, Optionen) und Einfügen (Vorgänge). Die
 * Unterklassen passen die Menüs in den create-Methoden an; zuletzt läuft der User Exit.
 */
public class POUniSheetMenuBase extends JMenuBar {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(POUniSheetMenuBase.class);

    /**
     * Every action and dispatch action of the bar works on this frame. It is assigned before any
     * create method runs.
     */
    protected final JPODjtFrame moFrame;

    /**
     * This is null when the one-argument constructor is used. The class only stores it, for
     * subclasses.
     */
    protected final POIdentifier moIdentifier;

    /**
     * The create methods fill these fields, so they stay null if a subclass overrides a create
     * method without calling super.
     */
    protected JMenuItem moNew;
    protected JMenuItem moOpen;
    protected JMenuItem moCopy;
    protected JMenuItem moExecuteScript;
    protected JMenuItem moUndo;
    protected JMenuItem moRedo;
    protected JMenuItem moCut;
    protected JMenuItem moDelete;
    protected JMenuItem moRefresh;
    protected JMenuItem moSave;
    /**
     * Field initialisers run before the constructor body, so these items already exist when
     * createMenuView and createMenuInsert give them their actions through setAction.
     */
    protected JMenuItem moSaveViewAs = new JMenuItem();
    protected JMenuItem moSaveViewContent = new JMenuItem();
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
        // Both fields are set before the create calls, because the create methods and the lambdas
        // they build read moFrame.
        moIdentifier = poIdentifier;
        moFrame = poFrame;
        // The menus appear in the bar in this order, left to right.
        add(createMenuFile());
        add(createMenuEdit());
        add(createMenuView());
        add(createMenuInsert());
        // A failing user exit is only logged, and the bar keeps the four menus already added.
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

    /**
     * Builds the File menu with mnemonic D. New and Copy go through identified actions, Open and
     * Close View are plain dispatch items, and Save is JPODjtActionSaveProject.
     */
    protected JMenu createMenuFile() {
        JMenu loFile = new POBarMenu("Datei", moFrame);
        loFile.setMnemonic('D');
        moNew = dispatchItem("Neues Projekt", "Neues Projekt...", () -> new JPODispCreateProject(moFrame));
        loFile.add(moNew);
        moOpen = dispatchItem("Projekt öffnen...", () -> new PODispOpenProject(moFrame, 0));
        loFile.add(moOpen);
        moCopy = dispatchItem("Projekt kopieren", "Projekt kopieren...", () -> new JPODispCopyProject(moFrame));
        loFile.add(moCopy);
        moSave = new JMenuItem(new JPODjtActionSaveProject(moFrame));
        loFile.add(moSave);
        moCloseView = dispatchItem("Ansicht schließen", () -> new PODispCloseView(moFrame));
        loFile.add(moCloseView);
        loFile.addSeparator();
        // Cancel gives null and blank input is ignored. Otherwise the trimmed name, e.g. "  report
        // " becomes "report", is queued as a script run together with the triggering event.
        moExecuteScript = new JMenuItem(identifiedAction("Skript ausführen", "Skript ausführen...", poEvent -> {
            String lstrScript = JOptionPane.showInputDialog(moFrame, "Name des Skripts (ohne Endung):");
            if (lstrScript != null && lstrScript.trim().length() > 0) {
                moFrame.getInterface().addTodoAction(new PODispExecuteScript(lstrScript.trim(), poEvent, null), true);
            }
        }));
        loFile.add(moExecuteScript);
        loFile.addSeparator();
        // Exit is a plain AbstractAction without an identifier, and it closes only this frame.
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

    /**
     * Bearbeiten: rückgängig und wiederholen (danach zeigt das Blatt den wiederhergestellten
     * Stand), ausschneiden, löschen.
     */
    protected JMenu createMenuEdit() {
        JMenu loEdit = new POBarMenu("Bearbeiten", moFrame);
        loEdit.setMnemonic('B');
        // Each item runs the dispatcher's undo or redo at once and then queues a redraw of the
        // sheet, through undoRedoItem.
        moUndo = undoRedoItem("Rückgängig", () -> moFrame.getInterface().getDispatcher().undo());
        loEdit.add(moUndo);
        moRedo = undoRedoItem("Wiederholen", () -> moFrame.getInterface().getDispatcher().redo());
        loEdit.add(moRedo);
        // beim Öffnen: die Namen der Aktionen auf dem Undo-/Redo-Stapel, ohne Aktion gesperrt
        loEdit.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent poEvent) {
                OCUndoRedoStack loStack = moFrame.getInterface().getDispatcher().getUndoRedoStack();
                String lstrUndo = loStack.getUndoActionName();
                String lstrRedo = loStack.getRedoActionName();
                // If the undo stack names "Vorgang löschen", the item reads "Rückgängig: Vorgang
                // löschen" and is enabled. If there is no name, it shows the plain text and is
                // disabled.
                moUndo.setText(lstrUndo == null ? "Rückgängig" : "Rückgängig: " + lstrUndo);
                moUndo.setEnabled(lstrUndo != null);
                moRedo.setText(lstrRedo == null ? "Wiederholen" : "Wiederholen: " + lstrRedo);
                moRedo.setEnabled(lstrRedo != null);
            }

            @Override
            public void menuDeselected(MenuEvent poEvent) {
            }

            @Override
            public void menuCanceled(MenuEvent poEvent) {
            }
        });
        loEdit.addSeparator();
        // Cut and delete take the frame itself. The delete action gets no identifier here, unlike
        // the one in the task context menu.
        moCut = new JMenuItem(new POActionCutClipboard(moFrame));
        loEdit.add(moCut);
        moDelete = new JMenuItem(new POActionDeleteElement(null, moFrame));
        loEdit.add(moDelete);
        return loEdit;
    }

    /**
     * Builds the View menu with mnemonic A: reload and refresh, view storage, bar labels, display
     * toggles, reports, burden and utilisation updates, project removal and options.
     */
    protected JMenu createMenuView() {
        JMenu loView = new POBarMenu("Ansicht", moFrame);
        loView.setMnemonic('A');
        // ganttSheet() is read at click time. When the frame shows no Gantt sheet the supplier
        // yields null and nothing is queued.
        moReload = dispatchItem("Neu laden", () -> ganttSheet() == null ? null : new PODispReloadPlanningView(ganttSheet()));
        loView.add(moReload);
        moRefresh = dispatchItem("Aktualisieren", this::refreshAction);
        loView.add(moRefresh);
        // Ansichten (T_VIEW) speichern: unter einer neuen ID bzw. die geladene Ansicht mit den
        // Projekten, die das Blatt jetzt zeigt
        moSaveViewAs.setAction(identifiedAction("Ansicht speichern unter", "Ansicht speichern unter...", poEvent -> saveView(true)));
        loView.add(moSaveViewAs);
        moSaveViewContent.setAction(identifiedAction("Ansichtsinhalt speichern", "Ansichtsinhalt speichern", poEvent -> saveView(false)));
        loView.add(moSaveViewContent);
        loView.addSeparator();
        // Beschriftung der Balken: 0 = keine, 1 = Kurzname, 2 = Langname, 3 = Nummer (PO2Task.getEntryLable)
        JMenu loLabel = new JMenu("Beschriftung");
        ButtonGroup loGroup = new ButtonGroup();
        String[] lstrLabels = { "Keine", "Kurzname", "Langname", "Nummer" };
        // The loop index, 0 to 3, is passed as the label mode. The ButtonGroup keeps at most one
        // of the four radio items selected.
        for (short i = 0; i < lstrLabels.length; i++) {
            JMenuItem loItem = new JRadioButtonMenuItem(new POActionChangeFrameLabel(moFrame, i, lstrLabels[i]));
            loGroup.add(loItem);
            loLabel.add(loItem);
        }
        loView.add(loLabel);
        loView.add(new JCheckBoxMenuItem(new POActionShowCompletion(moFrame)));
        loView.add(new JMenuItem(new POActionAnnotation(moFrame)));
        loView.add(new JMenuItem(new POActionShowMultiprojectLinks(moFrame)));
        loView.addSeparator();
        loView.add(new JMenuItem(new POActionCreateReportsOnView(moFrame)));
        loView.addSeparator();
        // Discards the burden structure of every project currently on the Gantt sheet, and does
        // nothing without one.
        loView.add(dispatchItem("Belastungen verwerfen", "Belastungen verwerfen", () -> ganttSheet() == null ? null : new PODispDiscardBurdonStructure(ganttSheet().getProjects())));
        // Recalculates utilisation over the resource sheet's whole timeline, from its first to its
        // last time. Nothing is queued if the frame has no resource sheet.
        loView.add(dispatchItem("Auslastung aktualisieren", () -> moFrame.getResourceSheet() == null ? null
                : new PODispRefreshSplitRes(moFrame.getResourceSheet(), moFrame.getResourceSheet().getTimeLine().getFirstTime(),
                        moFrame.getResourceSheet().getTimeLine().getLastTime())));
        loView.addSeparator();
        // This is a plain action without an identifier, handled by removeSelectedProjects.
        moRemove = new JMenuItem(new AbstractAction("Projekt aus Ansicht entfernen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                removeSelectedProjects();
            }
        });
        loView.add(moRemove);
        loView.addSeparator();
        moOptions = new JMenuItem(identifiedAction("Optionen", "Optionen...", poEvent -> showOptions()));
        loView.add(moOptions);
        return loView;
    }

    /**
     * Die Einstellungen der Anwendung ({@link POOptionTable}): OK speichert sie, Abbrechen liest
     * die gespeicherten wieder ein.
     */
    protected void showOptions() {
        // The option table is shown inside a confirm dialog. deactivateEditors runs for every
        // answer, before the result is acted on.
        POOptionTable loTable = new POOptionTable();
        int liAnswer = JOptionPane.showConfirmDialog(moFrame, loTable, "Optionen", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        loTable.deactivateEditors();
        // Any answer but OK, including closing the window (CLOSED_OPTION), discards edits by
        // re-reading the stored properties. A failure there is only logged.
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

    /**
     * Builds the Insert menu, which has no mnemonic and two items whose actions are assigned here.
     */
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
        // Without a Gantt sheet nothing happens.
        JPODjtGanttSheet loSheet = ganttSheet();
        if (loSheet == null) {
            return;
        }
        for (DjtDiagram loDiag : loSheet.getSelectedDiagrams()) {
            // Only rows holding a JPOGanttProject are removed. Selected task rows are skipped.
            if (loDiag instanceof JPODjtDataDiagram && ((JPODjtDataDiagram) loDiag).getDataObject() instanceof JPOGanttProject) {
                loSheet.removeProject((JPOGanttProject) ((JPODjtDataDiagram) loDiag).getDataObject());
            }
        }
    }

    /**
     * Speichert die Projekte des Blatts als Ansicht des Benutzers: als neue Ansicht (pbNew, oder
     * wenn das Blatt noch keine gespeicherte zeigt), sonst unter der ID der gezeigten.
     */
    protected void saveView(boolean pbNew) {
        JPODjtGanttSheet loSheet = ganttSheet();
        if (loSheet == null) {
            return;
        }
        // Project IDs are collected in the order the sheet lists its projects.
        List<Long> loProjects = new ArrayList<>();
        for (JPOGanttProject loProject : loSheet.getProjects()) {
            loProjects.add(Long.valueOf(loProject.getID()));
        }
        // An empty sheet writes nothing and shows an information message instead.
        if (loProjects.isEmpty()) {
            JOCErrorHandler.showMessageDialog(moFrame, "Die Ansicht enthält keine Projekte.", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // The current user becomes the view's owner before writing. writeView gets a null
            // identifier for a new view, and its returned identifier is stored. So after "save as"
            // creates a view, a later "save content" overwrites that same view.
            loSheet.getViewShortInfo().mUser_id = moFrame.getInterface().getActUserID();
            loSheet.getViewShortInfo().mIdentifier = JPOGetDBInterface.getDBInstance()
                    .writeView(pbNew ? null : loSheet.getViewShortInfo().mIdentifier, loSheet.getViewShortInfo().mUser_id, loProjects);
        } catch (Exception ex) {
            LOG.error("Ansicht nicht gespeichert", ex);
            JOCErrorHandler.showMessageDialog(moFrame, "Die Ansicht konnte nicht gespeichert werden: " + ex.getMessage(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Zeichnet alle Zeilen des Blatts neu; null ohne Gantt-Blatt.
     */
    protected OCDispatchInterface refreshAction() {
        // Refresh queues a redraw of the whole universal sheet. Undo and redo use it as well, and
        // it yields null when no Gantt sheet is shown.
        return ganttSheet() == null ? null : new PODispRefreshUniSheet(ganttSheet(), null, 1);
    }

    /**
     * Das aktuelle Blatt des Fensters; null, wenn es kein Gantt-Blatt ist.
     */
    private JPODjtGanttSheet ganttSheet() {
        // The sheet is looked up anew on every call, so the menu always follows the sheet the
        // frame currently shows.
        return moFrame.getGanttChart().getSheet() instanceof JPODjtGanttSheet ? (JPODjtGanttSheet) moFrame.getGanttChart().getSheet() : null;
    }

    /**
     * Eintrag, der rückgängig macht bzw. wiederholt (poStep) und danach das Blatt neu zeichnet.
     */
    private JMenuItem undoRedoItem(String pstrText, Runnable poStep) {
        return new JMenuItem(new AbstractAction(pstrText) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                poStep.run();
                moFrame.getInterface().addTodoAction(refreshAction(), true);
            }
        });
    }

    /**
     * Eintrag, der die Dispatch-Aktion (null: keine) in die Warteschlange der Anwendung stellt.
     */
    protected JMenuItem dispatchItem(String pstrText, Supplier<OCDispatchInterface> poAction) {
        // The supplier is evaluated only at click time, not while the menu is built, so it sees
        // the frame's state at the moment of the click.
        return new JMenuItem(new AbstractAction(pstrText) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                dispatch(poAction);
            }
        });
    }

    /**
     * Wie {@link #dispatchItem(String, Supplier)}, aber mit einer Aktion der Planung unter der
     * Kennung pstrIdentifier (siehe {@link #identifiedAction(String, String, Consumer)}).
     */
    protected JMenuItem dispatchItem(String pstrIdentifier, String pstrText, Supplier<OCDispatchInterface> poAction) {
        // Same as the plain variant, except that the click goes through an identified action
        // before dispatching.
        return new JMenuItem(identifiedAction(pstrIdentifier, pstrText, poEvent -> dispatch(poAction)));
    }

    /**
     * Aktion der Planung mit der Kennung "Projektplanung.Aktionen." + pstrIdentifier: wie jede
     * {@link JPODjtAction} nimmt sie ihre Lizenz-Bits aus der Aktionskonfiguration und ist nur frei,
     * wenn der Lizenzmanager der Anwendung sie lizenziert.
     */
    protected JPODjtAction identifiedAction(String pstrIdentifier, String pstrText, Consumer<ActionEvent> poRun) {
        // The identifier combines the group "Projektplanung.Aktionen" with pstrIdentifier, and the
        // action is bound to moFrame with pstrText as its label.
        return new JPODjtAction(new POIdentifier("Projektplanung.Aktionen", pstrIdentifier), moFrame, null, pstrText) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                // The base action's handling runs before the item's own work.
                super.actionPerformed(poEvent);
                poRun.accept(poEvent);
            }
        };
    }

    /**
     * Stellt die Dispatch-Aktion (null: keine) in die Warteschlange der Anwendung.
     */
    private void dispatch(Supplier<OCDispatchInterface> poAction) {
        OCDispatchInterface loAction = poAction.get();
        // A null action from the supplier queues nothing and shows nothing.
        if (loAction != null) {
            moFrame.getInterface().addTodoAction(loAction, true);
        }
    }
}
