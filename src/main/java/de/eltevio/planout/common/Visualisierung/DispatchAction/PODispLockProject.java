package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.server.lockmanager.IPOLockmanager;
import de.eltevio.server.projectmanager.IPOProjectManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sperrt ein Projekt für diesen Client beim Sperrmanager des Servers (danach ist es hier
 * bearbeitbar) oder gibt die Sperre frei (danach ist es hier schreibgeschützt). Hat ein anderer
 * Client das Projekt gesperrt, wird das gemeldet und das Projekt bleibt schreibgeschützt.
 */
public class PODispLockProject extends JPODispatchAction {

    private static final Logger LOG = LoggerFactory.getLogger(PODispLockProject.class);

    private final JPOGanttProject moProject;

    private final boolean mbLock;

    public PODispLockProject(JPOGanttProject poProject, boolean pbLock) {
        super();
        moProject = poProject;
        mbLock = pbLock;
    }

    @Override
    public void executeAction() {
        JPOInterface loInterface = JPOInterface.getInstance();
        try {
            IPOLockmanager loLocks = loInterface.getBeanAccess().getLockManager();
            if (mbLock) {
                loLocks.setLock(loInterface.getClientID(), IPOProjectManager.LOCK_TYPE_PROJECT, moProject.getID(),
                        loInterface.getActUserName());
                moProject.setReadOnly(false);
            } else {
                loLocks.unlock(loInterface.getClientID(), IPOProjectManager.LOCK_TYPE_PROJECT, moProject.getID());
                moProject.setReadOnly(true);
            }
            fireSuccess();
        } catch (Exception ex) {
            LOG.error("Sperre des Projekts {} nicht geändert", moProject.getID(), ex);
            moProject.setReadOnly(true);
            fireFailure(new OCFailEvent(this, (mbLock ? "Das Projekt konnte nicht gesperrt werden:\n" : "Die Sperre konnte nicht aufgehoben werden:\n")
                    + ex.getMessage(), 0));
        }
    }
}
