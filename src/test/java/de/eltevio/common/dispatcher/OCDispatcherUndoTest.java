/*
 * Checks the dispatcher's undo/redo stack with a stub action that logs each do, undo and redo. The
 * dispatcher's polling loop runs on a thread of its own while the test thread queues actions and
 * undo or redo requests. drain queues a latch action and waits for it, so assertions see the work
 * queued before it as done. The log is a CopyOnWriteArrayList because the polling thread writes to
 * it while the test thread reads it.
 */
package de.eltevio.common.dispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Rückgängig machbare Aktionen laufen über den Undo-/Redo-Stapel des Dispatchers: ausführen,
 * rückgängig machen, wiederholen; eine Aktion mit UNDO_CLEAR leert die Stapel.
 */
class OCDispatcherUndoTest {

    private final List<String> moLog = new CopyOnWriteArrayList<>();

    /**
     * The undo behavior is chosen per instance, so the same stub can add to the stack or clear it;
     * redo always adds back.
     */
    private class POStep extends OCDispatchActionBase implements OCDispUndoable {
        private final String mstrName;
        private final OCDispatcherTypes.UNDOACT moUndo;

        POStep(String pstrName, OCDispatcherTypes.UNDOACT poUndo) {
            mstrName = pstrName;
            moUndo = poUndo;
        }

        @Override
        public void executeAction() {
            moLog.add("do " + mstrName);
        }

        @Override
        public void initUndoData() {
        }

        @Override
        public void executeUndo() {
            moLog.add("undo " + mstrName);
        }

        @Override
        public OCDispatcherTypes.UNDOACT getUndoBehavior() {
            return moUndo;
        }

        @Override
        public String getActionName() {
            return mstrName;
        }

        @Override
        public void initRedoData() {
        }

        @Override
        public OCDispatcherTypes.UNDOACT getRedoBehavior() {
            return OCDispatcherTypes.REDO_ADD;
        }

        @Override
        public void executeRedo() {
            moLog.add("redo " + mstrName);
        }

        @Override
        public boolean undoSucceeded() {
            return true;
        }
    }

    /** wartet, bis der Dispatcher alles davor Eingestellte abgearbeitet hat */
    private static void drain(OCDispatcher poDispatcher) throws InterruptedException {
        // This depends on the dispatcher running queued items in order. If the latch is not
        // counted down within five seconds, await gives up and the assertions that follow see an
        // unfinished state.
        CountDownLatch loDone = new CountDownLatch(1);
        poDispatcher.addTodoAction(loDone::countDown);
        loDone.await(5, TimeUnit.SECONDS);
    }

    @Test
    void undoRedoAndClear() throws Exception {
        OCDispatcher loDispatcher = new OCDispatcher(null);
        Thread loPolling = new Thread(loDispatcher::doPolling);
        loPolling.start();
        try {
            loDispatcher.addTodoAction(new POStep("a", OCDispatcherTypes.UNDO_ADD));
            loDispatcher.addTodoAction(new POStep("b", OCDispatcherTypes.UNDO_ADD));
            // Undo is requested without draining first; the expected log shows it still runs after
            // both actions.
            loDispatcher.undo();
            drain(loDispatcher);
            assertEquals("a", loDispatcher.getUndoRedoStack().getUndoActionName());
            assertEquals("b", loDispatcher.getUndoRedoStack().getRedoActionName());
            loDispatcher.redo();
            loDispatcher.undo();
            loDispatcher.undo();
            // After "undo b" and "undo a" the undo side is empty, so this third undo adds nothing
            // to the log.
            loDispatcher.undo();
            drain(loDispatcher);
            assertEquals(List.of("do a", "do b", "undo b", "redo b", "undo b", "undo a"), moLog);

            // At this point a and b sit on the redo side, so the checks below show that UNDO_CLEAR
            // empties that side as well, not only the undo side.
            loDispatcher.addTodoAction(new POStep("c", OCDispatcherTypes.UNDO_CLEAR));
            drain(loDispatcher);
            assertNull(loDispatcher.getUndoRedoStack().getUndoActionName());
            assertNull(loDispatcher.getUndoRedoStack().getRedoActionName());
        } finally {
            // Stopping ends doPolling so that the thread can be joined; join waits at most two
            // seconds.
            loDispatcher.stop();
            loPolling.join(2000);
        }
    }
}
