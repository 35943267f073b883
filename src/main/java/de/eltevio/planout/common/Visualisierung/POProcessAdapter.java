package de.eltevio.planout.common.Visualisierung;

/**
 * Vorgang, der zu einem Projekt gehört.
 */
public abstract class POProcessAdapter extends JPOGanttProcess {

    /**
     * Das Projekt des Vorgangs.
     */
    protected JPOGanttProject moProjectRef = null;

    @Override
    protected int getProcessType() {
        return PROCESS_TYPE_TASK;
    }

    @Override
    protected JPOGanttProject getOwningProject() {
        return moProjectRef;
    }

    public JPOGanttProject getProjectRef() {
        return moProjectRef;
    }

    public void setProjectRef(JPOGanttProject poProject) {
        moProjectRef = poProject;
    }
}
