/*
 * Walks the task tree below a project or process through getTasks and collects every task at any
 * depth. It also builds maps from ID to the project and all of its tasks, either for one project
 * or merged over several. Every map entry is keyed by getID, so a later entry with the same ID
 * replaces an earlier one.
 */
package de.eltevio.common.util;

import de.eltevio.planout.po2.dataObject.PO2InterfaceProcess;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Task2;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hilfsfunktionen für Projekte (PO2Project2) und ihre Vorgangsbäume.
 */
public final class POProjectUtil {

    private POProjectUtil() {
    }

    /**
     * Alle Vorgänge des Projekts in jeder Tiefe (ohne das Projekt selbst).
     */
    public static Set<PO2Task2> getAllSubProcsRecursiv(PO2InterfaceProcess poProc) {
        Set<PO2Task2> loReturn = new HashSet<PO2Task2>();
        addSubProcs(poProc, loReturn);
        return loReturn;
    }

    /**
     * Works depth-first, adding each task before descending into its own subtasks. A null task
     * list ends that branch instead of throwing, so leaf tasks may return either null or an empty
     * list.
     */
    private static void addSubProcs(PO2InterfaceProcess poProc, Set<PO2Task2> poInto) {
        if (null != poProc.getTasks()) {
            for (PO2Task2 loTask : poProc.getTasks()) {
                poInto.add(loTask);
                addSubProcs(loTask, poInto);
            }
        }
    }

    /**
     * Projekt und alle seine Vorgänge nach ihrer ID.
     */
    public static Map<Long, PO2InterfaceProcess> getIdToProcessMap(PO2Project2 poProject) {
        Map<Long, PO2InterfaceProcess> loReturn = new HashMap<Long, PO2InterfaceProcess>();
        // The project goes in first, so a task that carries the same ID as the project would
        // replace it in the map.
        loReturn.put(poProject.getID(), poProject);
        for (PO2Task2 loTask : getAllSubProcsRecursiv(poProject)) {
            loReturn.put(loTask.getID(), loTask);
        }
        return loReturn;
    }

    /**
     * Die Projekte und alle ihre Vorgänge nach ihrer ID.
     */
    public static Map<Long, PO2InterfaceProcess> getIdToProcessMap(Collection<PO2Project2> poProjects) {
        Map<Long, PO2InterfaceProcess> loReturn = new HashMap<Long, PO2InterfaceProcess>();
        // The projects are merged in the collection's iteration order through putAll. If two
        // projects share an ID, the entries of the later project win.
        for (PO2Project2 loProj : poProjects) {
            loReturn.putAll(getIdToProcessMap(loProj));
        }
        return loReturn;
    }
}
