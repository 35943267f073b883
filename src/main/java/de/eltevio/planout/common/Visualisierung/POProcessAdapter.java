package de.eltevio.planout.common.Visualisierung;

import java.util.Vector;

import java.util.Date;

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

    public void setProjectRef(JPOGanttProject poProject) {
        moProjectRef = poProject;
    }

    /**
     * Sollbeginn als Datum.
     */
    public Date getStartDateAsDate() {
        return new Date(getStartDate());
    }

    /**
     * Sollende als Datum.
     */
    public Date getEndDateAsDate() {
        return new Date(getEndDate());
    }

    /**
     * Nummeriert die Geschwister hinter diesem Vorgang (Sortiernummer ab seiner, in ihrer
     * bisherigen Reihenfolge) fortlaufend ab seiner Nummer + 1.
     */
    public void calculateSortNrsAfter() {
        JPOGanttProcess loParent = getParentProcess();
        if (loParent == null) {
            return;
        }
        int liNext = getSortNumber() + 1;
        for (JPOGanttProcess loSibling : loParent.getChilds()) {
            if (loSibling != this && loSibling.getSortNumber() >= getSortNumber()) {
                if (loSibling.getSortNumber() != liNext) {
                    loSibling.setSortNumber(liNext);
                    loSibling.setChanged(true);
                }
                liNext++;
            }
        }
    }

    /**
     * Hängt den Vorgang unter poParent (einen Vorgang oder das Projekt).
     */
    public void setParentProcess(JIPOGanttProcess poParent) {
        setParentProcessID(((JPOGanttProcess) poParent).getID());
    }

    /**
     * Zeigt den Eigenschaften-Dialog des Vorgangs (ohne Blatt); true, wenn er bestätigt wurde.
     */
    public boolean showOptionDialog() {
        return showOptionDialog(null, true, false);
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
