package de.eltevio.common.dispatcher;

/**
 * Eine Aktion des Dispatchers, die sich rückgängig machen und wiederholen lässt. Der Dispatcher
 * ruft vor {@link OCDispatchInterface#executeAction()} {@link #initUndoData()} und legt die Aktion
 * danach gemäß {@link #getUndoBehavior()} ab; beim Rückgängigmachen ruft er {@link #initRedoData()}
 * und {@link #executeUndo()}, beim Wiederholen {@link #executeRedo()}.
 */
public interface OCDispUndoable extends OCDispatchInterface {

    /** Sichert den Zustand vor der Ausführung. */
    void initUndoData();

    /** Stellt den Zustand vor der Ausführung wieder her. */
    void executeUndo();

    /** Wirkung der ausgeführten Aktion auf die Stapel. */
    OCDispatcherTypes.UNDOACT getUndoBehavior();

    /** Name der Aktion für die Oberfläche ("Rückgängig: ..."). */
    String getActionName();

    /** Sichert den Zustand vor dem Rückgängigmachen. */
    void initRedoData();

    /** Wirkung der rückgängig gemachten Aktion auf den Redo-Stapel. */
    OCDispatcherTypes.UNDOACT getRedoBehavior();

    /** Führt die rückgängig gemachte Aktion erneut aus. */
    void executeRedo();

    /** true, wenn das letzte {@link #executeUndo()} gelungen ist. */
    boolean undoSucceeded();
}
