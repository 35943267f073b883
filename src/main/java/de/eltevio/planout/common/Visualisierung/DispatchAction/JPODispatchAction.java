package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;

/**
 * Basis der Dispatcher-Aktionen der Planung: kennt das Fenster, aus dem sie kommt, und merkt sich,
 * ob sie gelungen ist. Als gelungen gilt sie nach {@link #fireSuccess()} oder
 * {@link #setActionSucceeded(boolean)}; nur dann legt der Dispatcher eine rückgängig machbare
 * Aktion auf den Undo-Stapel.
 */
public abstract class JPODispatchAction extends OCDispatchActionBase {

    /**
     * Das Planungsfenster der Aktion, null ohne.
     */
    protected JPODjtFrame m_pFrame = null;

    /**
     * Ergebnis des letzten executeUndo; gilt als gelungen, solange die Unterklasse nichts anderes
     * setzt.
     */
    protected boolean mbUndoSucceeded = true;

    private boolean mbActionSucceeded = false;

    protected JPODispatchAction() {
        super();
    }

    /**
     * Für rückgängig machbare Aktionen: ob das letzte executeUndo gelungen ist.
     */
    public boolean undoSucceeded() {
        return mbUndoSucceeded;
    }

    public void setActionSucceeded(boolean pbSucceeded) {
        mbActionSucceeded = pbSucceeded;
    }

    @Override
    public boolean actionSucceeded() {
        return mbActionSucceeded;
    }

    /**
     * Meldet den Erfolg und merkt ihn sich.
     */
    @Override
    protected void fireSuccess() {
        mbActionSucceeded = true;
        super.fireSuccess();
    }
}
