package de.eltevio.planout.common.Visualisierung;

import java.util.Vector;

/**
 * Vorgang (Aufgabe) der Planung; die Anwendungserweiterung erzeugt die konkrete Klasse
 * (z.B. PO2Task).
 */
public abstract class JPOInterfaceProcess extends POProcessAdapter {

    /**
     * Die Aufgaben der Feinplanung dieses Vorgangs.
     */
    protected final Vector<JPOInterfaceProcess> m_vPricisionPlanningTasks = new Vector<>();

    /**
     * ID des Projekts, zu dem der Vorgang gehört; 0 ohne Projekt.
     */
    public long getProjectFK() {
        JPOGanttProject loProject = getProjectRef();
        return loProject == null ? 0L : loProject.getID();
    }

    /**
     * Die Aufgaben der Feinplanung (die Liste selbst).
     */
    public Vector<JPOInterfaceProcess> getPricisionPlanningTasks() {
        return m_vPricisionPlanningTasks;
    }
}
