package de.eltevio.planout.common.Visualisierung;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Ein Projekt des Gantt-Diagramms mit seinen Vorgängen und dem Merker, ob es ungespeicherte
 * Änderungen hat.
 */
public abstract class JPOGanttProject extends JPOGanttProcess {

    /**
     * Alle Vorgänge des Projekts (jeder Ebene).
     */
    protected Vector<JPOGanttProcess> m_vProcesses = new Vector<>();

    /**
     * true, solange das Projekt ungespeicherte Änderungen hat.
     */
    protected boolean mbDirty = false;

    @Override
    protected int getProcessType() {
        return PROCESS_TYPE_PROJECT;
    }

    @Override
    protected JPOGanttProject getOwningProject() {
        return this;
    }

    /**
     * Die Vorgänge des Projekts (die Liste selbst, nicht eine Kopie).
     */
    public Vector<JPOGanttProcess> getvProcesses() {
        return m_vProcesses;
    }

    /**
     * Liefert alle Vorgänge unterhalb des Vorgangs (bzw. Projekts) mit der ID, jeweils gefolgt von
     * ihren eigenen Untervorgängen.
     */
    public Vector<JPOGanttProcess> getSubProcessesRecursive(long plParentID) {
        Vector<JPOGanttProcess> loResult = new Vector<>();
        collectSubProcesses(plParentID, loResult, new HashSet<Long>());
        return loResult;
    }

    private void collectSubProcesses(long plParentID, Vector<JPOGanttProcess> poResult, Set<Long> poVisited) {
        // schützt vor Zyklen in fehlerhaften Daten
        if (!poVisited.add(Long.valueOf(plParentID))) {
            return;
        }
        for (JPOGanttProcess loProcess : m_vProcesses) {
            if (loProcess.getParentProcessID() == plParentID && loProcess.getID() != plParentID) {
                poResult.add(loProcess);
                collectSubProcesses(loProcess.getID(), poResult, poVisited);
            }
        }
    }

    public boolean isDirty() {
        return mbDirty;
    }

    public void setDirty(boolean pbDirty) {
        mbDirty = pbDirty;
    }
}
