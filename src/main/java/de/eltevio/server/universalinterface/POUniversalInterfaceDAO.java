/*
 * Reads relations and views for the universal interface and stores an imported project tree in one
 * transaction. The two read methods answer an empty ID collection with an empty list and run no
 * query. saveImportedProject holds the new tasks aside, persists a new project or merges an
 * existing one with an empty task set, then reattaches the tasks and sets every task's project
 * recursively. Only then does it persist the relations from task pairs, using the task IDs
 * assigned by the preceding flush.
 */
package de.eltevio.server.universalinterface;

import de.eltevio.planout.po2.dataObject.PO2InterfaceProcess;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Relation2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.server.POAbstractServerDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Datenbankzugriff der Universalschnittstelle über den EntityManager des Servers.
 */
@Repository
public class POUniversalInterfaceDAO extends POAbstractServerDAO implements IPOUniversalInterfaceDAO {

    @Override
    @Transactional(readOnly = true)
    public List<PO2Relation2> getRelationsTo(Collection<Long> poTaskIDs) throws Exception {
        // An empty IN (...) list is not valid SQL, so no query runs when no IDs are given.
        if (poTaskIDs.isEmpty()) {
            return new ArrayList<>();
        }
        return moEntityManager.createQuery("from PO2Relation2 where toTask in (:tasks) order by ID", PO2Relation2.class)
                .setParameter("tasks", poTaskIDs).getResultList();
    }

    @Override
    @Transactional(readOnly = true)
    public List<Object[]> getViews(Collection<Long> poViewIDs) throws Exception {
        List<Object[]> loReturn = new ArrayList<>();
        if (poViewIDs.isEmpty()) {
            return loReturn;
        }
        // A native query that selects two columns returns each row as Object[] {VIEW_ID,
        // PROJECT_FK}; the cast moves them into the typed result list.
        for (Object loRow : moEntityManager.createNativeQuery("SELECT VIEW_ID, PROJECT_FK FROM T_VIEW WHERE VIEW_ID IN (:views) ORDER BY VIEW_ID")
                .setParameter("views", poViewIDs).getResultList()) {
            loReturn.add((Object[]) loRow);
        }
        return loReturn;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public PO2Project2 saveImportedProject(PO2Project2 poProject, List<PO2Task2[]> poRelations) throws Exception {
        // The tasks are kept here and the project goes into persist or merge with an empty set, so
        // only the project row is written at first.
        Set<PO2Task2> loTasks = poProject.getTasks();
        poProject.setTasks(new HashSet<>());
        PO2Project2 loSaved;
        // An ID of 0 marks a project that is not yet in the database.
        if (0 == poProject.getID()) {
            moEntityManager.persist(poProject);
            loSaved = poProject;
        } else {
            // die alten Vorgänge gehen mit dem leeren Satz (orphanRemoval), ihre Verknüpfungen vorher
            String lstrOldTasks = "SELECT TASK_ID FROM T_TASK WHERE PROJECT_FK = :project AND TASK_ID <> PROJECT_FK";
            // The subquery skips the row whose TASK_ID equals PROJECT_FK, which is the project's
            // own row, so only links of the old tasks are deleted, and before the merge drops
            // those tasks.
            moEntityManager.createNativeQuery("DELETE FROM T_TASK_LINK WHERE FROM_TASK_FK IN (" + lstrOldTasks
                    + ") OR TO_TASK_FK IN (" + lstrOldTasks + ")").setParameter("project", poProject.getID()).executeUpdate();
            loSaved = moEntityManager.merge(poProject);
            // This flush writes the removal of the old tasks before the new ones are added to the
            // same collection.
            moEntityManager.flush();
        }
        // neue Vorgänge unter dem verwalteten Projekt werden beim flush mit ihren eigenen Objekten gespeichert
        loSaved.getTasks().addAll(loTasks);
        // Tasks can hold tasks, so the recursion sets the managed project on every level and not
        // only on the direct children.
        setProject(loSaved, loSaved);
        // The relation loop below reads getID of the new tasks, so their database IDs must be
        // assigned by this flush first.
        moEntityManager.flush();
        for (PO2Task2[] loPair : poRelations) {
            PO2Relation2 loRelation = new PO2Relation2();
            // Each pair is {from, to}, and the relation stores only the two task IDs.
            loRelation.setFromTask(loPair[0].getID());
            loRelation.setToTask(loPair[1].getID());
            moEntityManager.persist(loRelation);
        }
        moEntityManager.flush();
        return loSaved;
    }

    private static void setProject(PO2InterfaceProcess poParent, PO2Project2 poProject) {
        for (PO2Task2 loTask : poParent.getTasks()) {
            loTask.setProject(poProject);
            setProject(loTask, poProject);
        }
    }
}
