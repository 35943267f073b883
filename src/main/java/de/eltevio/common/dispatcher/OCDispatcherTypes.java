package de.eltevio.common.dispatcher;

/**
 * Typen des Dispatchers: wie eine rückgängig machbare Aktion ({@link OCDispUndoable}) den Undo- und
 * Redo-Stapel verändert.
 */
public final class OCDispatcherTypes {

    /**
     * Verhalten einer Aktion gegenüber den Stapeln.
     */
    public enum UNDOACT {
        /** nach der Ausführung auf den Undo-Stapel legen (der Redo-Stapel wird geleert) */
        UNDO_ADD,
        /** nicht rückgängig zu machen: Undo- und Redo-Stapel leeren */
        UNDO_CLEAR,
        /** nach dem Rückgängigmachen auf den Redo-Stapel legen */
        REDO_ADD
    }

    public static final UNDOACT UNDO_ADD = UNDOACT.UNDO_ADD;

    public static final UNDOACT UNDO_CLEAR = UNDOACT.UNDO_CLEAR;

    public static final UNDOACT REDO_ADD = UNDOACT.REDO_ADD;

    private OCDispatcherTypes() {
    }
}
