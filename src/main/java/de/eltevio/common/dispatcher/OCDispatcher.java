package de.eltevio.common.dispatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Führt Aktionen nacheinander in einem Thread aus: {@link #addTodoAction(OCDispatchInterface)}
 * stellt sie in die Warteschlange, {@link #doPolling()} arbeitet sie ab, bis {@link #stop()}
 * gerufen wird. Ist die Warteschlange nach einer Aktion leer, läuft der Leerlauf-Hinweis (z.B. um
 * die Sperre der Oberfläche aufzuheben).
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
        try {
            poAction.executeAction();
        } catch (RuntimeException ex) {
            LOG.error("Aktion " + poAction.getClass().getName() + " fehlgeschlagen", ex);
            if (poAction instanceof OCDispatchActionBase) {
                ((OCDispatchActionBase) poAction).fireFailure(new OCFailEvent(poAction, ex, 0));
            }
        }
    }

    /**
     * Beendet {@link #doPolling()} spätestens nach einem Warteintervall; eine laufende Aktion wird
     * noch zu Ende geführt.
     */
    public void stop() {
        mbStopped = true;
    }
}
