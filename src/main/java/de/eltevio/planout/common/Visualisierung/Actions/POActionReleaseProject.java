/*
 * Action that raises every interface process of a project to the released status.
 * createDispatchAction maps the internal status 100 to an external value once, then builds a
 * PODispChangeValues. The lambda of that dispatch maps each process's control status back to
 * internal and sets the external released value where the internal status is below 100 or unknown.
 * actionPerformed takes the context project, queues that dispatch and shows failures through
 * JOCErrorHandler.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispChangeValues;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dataObject.POStatusMapper;

import java.awt.event.ActionEvent;

/**
 * Gibt das Projekt frei: alle Vorgänge, die noch vor dem Status "freigegeben" stehen, erhalten ihn.
 */
public class POActionReleaseProject extends JPODjtAction implements OCFailListener {

    private static final long serialVersionUID = 1L;

    /** Interner Status "freigegeben". */
    public static final long STATUS_RELEASED = 100L;

    public POActionReleaseProject(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Projekt freigeben"), poFrame, null, "Projekt freigeben");
    }

    /**
     * Die Dispatcher-Aktion, die das Projekt freigibt.
     *
     * @throws IllegalStateException wenn die Statuszuordnung den Status nicht kennt
     */
    public static PODispChangeValues createDispatchAction(JPOGanttProject poProject) {
        // The mapping is fetched once, when the dispatch is created, and the lambda below captures
        // it.
        POStatusMapper loMapping = JPOInterface.getAppExt().getStatusMapping();
        long llReleased = loMapping.getExternalStatus(STATUS_RELEASED);
        // A negative external value means the mapping has no entry for the released status, so no
        // dispatch is built.
        if (llReleased < 0) {
            throw new IllegalStateException("Die Statuszuordnung kennt den Status \"freigegeben\" nicht");
        }
        // The third argument is true here, as in POActionPassStatus.
        return new PODispChangeValues("Projekt freigeben", poProject, true, poProc -> {
            if (poProc instanceof JPOInterfaceProcess) {
                JPOInterfaceProcess loTask = (JPOInterfaceProcess) poProc;
                // A control status without a mapping yields null and is treated like an unreleased
                // one.
                Long loInternal = loMapping.getInternalStatus(loTask.getControlStatus());
                // Example: an internal status of 50 or null gets the released value, while 100 or
                // 120 is left as it is, so no status moves backwards.
                if (loInternal == null || loInternal.longValue() < STATUS_RELEASED) {
                    loTask.setControlStatus(llReleased);
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProject loProject = getContextProject(poEvent);
        if (loProject != null) {
            // The IllegalStateException from createDispatchAction is not caught here, so it leaves
            // actionPerformed and nothing is queued.
            PODispChangeValues loDisp = createDispatchAction(loProject);
            loDisp.addFailListener(this);
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        JOCErrorHandler.displayException(poEvent);
    }
}
