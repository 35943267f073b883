package de.eltevio.common.dispatcher;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo- und Redo-Stapel des Dispatchers. Alle Methoden laufen im Thread des Dispatchers; die
 * Abfragen für die Oberfläche (Namen, leer) sind synchronisiert.
 */
public class OCUndoRedoStack {

    private final Deque<OCDispUndoable> moUndo = new ArrayDeque<>();

    private final Deque<OCDispUndoable> moRedo = new ArrayDeque<>();

    /**
     * Führt eine neue Aktion aus: sichert ihren Zustand, führt sie aus und legt sie ab, wenn sie
     * gelungen ist (UNDO_ADD legt sie auf den Undo-Stapel, UNDO_CLEAR leert beide Stapel).
     */
    void execute(OCDispUndoable poAction) {
        poAction.initUndoData();
        poAction.executeAction();
        if (poAction instanceof OCDispatchActionBase && !((OCDispatchActionBase) poAction).actionSucceeded()) {
            return;
        }
        synchronized (this) {
            moRedo.clear();
            if (OCDispatcherTypes.UNDO_CLEAR == poAction.getUndoBehavior()) {
                moUndo.clear();
            } else if (OCDispatcherTypes.UNDO_ADD == poAction.getUndoBehavior()) {
                moUndo.push(poAction);
            }
        }
    }

    /**
     * Macht die zuletzt ausgeführte Aktion rückgängig; gelingt es und will sie es (REDO_ADD), kommt
     * sie auf den Redo-Stapel.
     *
     * @return false, wenn nichts rückgängig zu machen war
     */
    boolean undo() {
        OCDispUndoable loAction;
        synchronized (this) {
            loAction = moUndo.poll();
        }
        if (null == loAction) {
            return false;
        }
        loAction.initRedoData();
        loAction.executeUndo();
        if (loAction.undoSucceeded() && OCDispatcherTypes.REDO_ADD == loAction.getRedoBehavior()) {
            synchronized (this) {
                moRedo.push(loAction);
            }
        }
        return true;
    }

    /**
     * Wiederholt die zuletzt rückgängig gemachte Aktion und legt sie wieder auf den Undo-Stapel.
     *
     * @return false, wenn nichts zu wiederholen war
     */
    boolean redo() {
        OCDispUndoable loAction;
        synchronized (this) {
            loAction = moRedo.poll();
        }
        if (null == loAction) {
            return false;
        }
        loAction.executeRedo();
        synchronized (this) {
            moUndo.push(loAction);
        }
        return true;
    }

    /** Name der Aktion, die {@link #undo()} rückgängig machen würde, null ohne. */
    public synchronized String getUndoActionName() {
        return moUndo.isEmpty() ? null : moUndo.peek().getActionName();
    }

    /** Name der Aktion, die {@link #redo()} wiederholen würde, null ohne. */
    public synchronized String getRedoActionName() {
        return moRedo.isEmpty() ? null : moRedo.peek().getActionName();
    }
}
