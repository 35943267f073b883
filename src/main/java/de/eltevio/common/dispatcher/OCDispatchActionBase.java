package de.eltevio.common.dispatcher;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Basis der Dispatcher-Aktionen: hält die Listener und meldet ihnen Erfolg ({@link #fireSuccess()})
 * oder Fehler ({@link #fireFailure(OCFailEvent)}). Die Unterklasse entscheidet in
 * {@link #executeAction()}, was sie meldet.
 */
public abstract class OCDispatchActionBase implements OCDispatchInterface {

    private final List<OCFailListener> moFailListeners = new CopyOnWriteArrayList<>();

    private final List<OCSuccessListener> moSuccessListeners = new CopyOnWriteArrayList<>();

    /**
     * true: der Dispatcher zeigt während der Ausführung den Wartecursor.
     */
    private boolean mbAutoWaitCursor = false;

    public void setAutoWaitCursor(boolean pbAutoWaitCursor) {
        mbAutoWaitCursor = pbAutoWaitCursor;
    }

    public boolean isAutoWaitCursor() {
        return mbAutoWaitCursor;
    }

    /**
     * true, wenn die Ausführung gelungen ist; nur gelungene rückgängig machbare Aktionen kommen auf
     * den Undo-Stapel. Die Basis nimmt das Gelingen an.
     */
    public boolean actionSucceeded() {
        return true;
    }

    public void addFailListener(OCFailListener poListener) {
        moFailListeners.add(poListener);
    }

    public void addSuccessListener(OCSuccessListener poListener) {
        moSuccessListeners.add(poListener);
    }

    /**
     * Meldet allen Fehler-Listenern das Ereignis.
     */
    protected void fireFailure(OCFailEvent poEvent) {
        for (OCFailListener loListener : moFailListeners) {
            loListener.fail(poEvent);
        }
    }

    /**
     * Meldet allen Erfolgs-Listenern den Erfolg; Quelle ist diese Aktion.
     */
    protected void fireSuccess() {
        EventObject loEvent = new EventObject(this);
        for (OCSuccessListener loListener : moSuccessListeners) {
            loListener.success(loEvent);
        }
    }
}
