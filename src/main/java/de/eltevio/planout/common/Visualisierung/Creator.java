package de.eltevio.planout.common.Visualisierung;

import java.util.concurrent.BlockingQueue;

/**
 * Faden, der Objekte der Klasse im Voraus anlegt und in die (begrenzte) Warteschlange stellt, bis
 * er unterbrochen wird.
 */
public class Creator<T> extends Thread {

    private final Class<T> moType;

    private final BlockingQueue<T> moQueue;

    public Creator(Class<T> poType, BlockingQueue<T> poQueue) {
        moType = poType;
        moQueue = poQueue;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                moQueue.put(moType.getDeclaredConstructor().newInstance());
            }
        } catch (InterruptedException ex) {
            // Ende
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(moType.getName() + " nicht anlegbar", ex);
        }
    }
}
