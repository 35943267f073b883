package de.eltevio.common.dispatcher;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Führt Aktionen nacheinander in einem Thread aus: {@link #addTodoAction(OCDispatchInterface)}
 * stellt sie in die Warteschlange, {@link #doPolling()} arbeitet sie ab, bis {@link #stop()}
 * gerufen wird. Ist die Warteschlange nach einer Aktion leer, läuft der Leerlauf-Hinweis (z.B. um
 * die Sperre der Oberfläche aufzuheben). Rückgängig machbare Aktionen ({@link OCDispUndoable})
 * laufen über den Undo-/Redo-Stapel ({@link #undo()}, {@link #redo()}).
 */
public class OCDispatcher {

    private static final Logger LOG = LoggerFactory.getLogger(OCDispatcher.class);

    /**
     * So lange wartet doPolling höchstens auf eine Aktion, bevor es das Stopp-Flag erneut prüft.
     */
    private static final long POLL_INTERVAL_MS = 500L;

    private final BlockingQueue<OCDispatchInterface> moQueue = new LinkedBlockingQueue<>();

    private final Runnable moIdleHandler;

    private volatile boolean mbStopped = false;

    private final OCUndoRedoStack moUndoRedo = new OCUndoRedoStack();

    /**
     * @param poIdleHandler läuft, wenn nach einer Aktion keine weitere wartet; darf null sein
     */
    public OCDispatcher(Runnable poIdleHandler) {
        moIdleHandler = poIdleHandler;
    }

    /**
     * Stellt die Aktion ans Ende der Warteschlange.
     */
    public void addTodoAction(OCDispatchInterface poAction) {
        if (poAction == null) {
            return;
        }
        moQueue.add(poAction);
    }

    /**
     * Arbeitet die Warteschlange im aufrufenden Thread ab und kehrt erst nach {@link #stop()}
     * (oder wenn der Thread unterbrochen wird) zurück. Eine fehlschlagende Aktion wird protokolliert (Aktionen mit Listenern erhalten eine
     * Fehlermeldung) und hält den Dispatcher nicht an.
     */
    public void doPolling() {
        while (!mbStopped) {
            OCDispatchInterface loAction;
            try {
                loAction = moQueue.poll(POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
            if (loAction == null) {
                continue;
            }
            execute(loAction);
            if (moQueue.isEmpty() && moIdleHandler != null) {
                moIdleHandler.run();
            }
        }
        LOG.debug("Dispatcher beendet, {} Aktion(en) nicht ausgeführt", Integer.valueOf(moQueue.size()));
    }

    private void execute(OCDispatchInterface poAction) {
        boolean lbWaitCursor = poAction instanceof OCDispatchActionBase && ((OCDispatchActionBase) poAction).isAutoWaitCursor();
        if (lbWaitCursor) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        try {
            if (poAction instanceof OCDispUndoable) {
                moUndoRedo.execute((OCDispUndoable) poAction);
            } else {
                poAction.executeAction();
            }
        } catch (RuntimeException ex) {
            LOG.error("Aktion " + poAction.getClass().getName() + " fehlgeschlagen", ex);
            if (poAction instanceof OCDispatchActionBase) {
                ((OCDispatchActionBase) poAction).fireFailure(new OCFailEvent(poAction, ex, 0));
            }
        } finally {
            if (lbWaitCursor) {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Setzt den Mauszeiger aller sichtbaren Fenster der Anwendung.
     */
    private static void setCursor(Cursor poCursor) {
        for (Frame loFrame : Frame.getFrames()) {
            if (loFrame.isShowing()) {
                loFrame.setCursor(poCursor);
            }
        }
    }

    /**
     * Stellt das Rückgängigmachen der zuletzt ausgeführten rückgängig machbaren Aktion in die
     * Warteschlange.
     */
    public void undo() {
        addTodoAction(moUndoRedo::undo);
    }

    /**
     * Stellt das Wiederholen der zuletzt rückgängig gemachten Aktion in die Warteschlange.
     */
    public void redo() {
        addTodoAction(moUndoRedo::redo);
    }

    /**
     * Der Undo-/Redo-Stapel (z.B. für die Namen in den Menüs).
     */
    public OCUndoRedoStack getUndoRedoStack() {
        return moUndoRedo;
    }

    /**
     * Beendet {@link #doPolling()} spätestens nach einem Warteintervall; eine laufende Aktion wird
     * noch zu Ende geführt.
     */
    public void stop() {
        mbStopped = true;
    }
}
