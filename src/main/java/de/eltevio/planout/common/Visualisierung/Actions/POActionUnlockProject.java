package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;

/**
 * Projekt entsperren: gibt die Sperre dieses Clients frei, danach ist das Projekt hier schreibgeschützt.
 */
public class POActionUnlockProject extends POActionLockProject {

    private static final long serialVersionUID = 1L;

    public POActionUnlockProject(JPODjtFrame poFrame) {
        super("Projekt entsperren", poFrame, null, false);
    }

    public POActionUnlockProject(JPOGanttProject poProject) {
        super("Projekt entsperren", null, poProject, false);
    }
}
