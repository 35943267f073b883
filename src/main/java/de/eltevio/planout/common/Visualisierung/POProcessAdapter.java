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

    /**
     * Berechnet die Dauer aus den Terminen, wenn sie noch nicht gesetzt ist.
     */
    public void calcDauerIfNotSet() {
        if (mlDuration < 0) {
            calcDurationFromDates();
        }
    }

    /**
     * Der Mindestabstand der Beziehung in ganzen Tagen (gerundet): bei Einheit 2 als Prozent der
     * Vorgängerdauer plDuration (Minuten), sonst aus dem Abstand in Minuten (1440 je Tag).
     */
    public static long getRoundedMinzDays(JPOGanttRelation poRelation, long plDuration) {
        if (poRelation.getMinzUnit() == 2) {
            return Math.round(plDuration * poRelation.getMinz_proz() / 100.0 / 1440.0);
        }
        return Math.round(poRelation.getMinz() / 1440.0);
    }
}
