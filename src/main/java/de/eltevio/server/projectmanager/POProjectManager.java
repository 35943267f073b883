/*
 * Loads projects by delegating to the DAO, and runs every save in a transaction that rolls back on
 * any exception. All three save entry points meet in save. That method reads the current project
 * locks once and checks each existing project against locks held by another client and against its
 * modification time. It then stamps the modification fields of the project and all its nested
 * tasks, and only then hands the whole set to the DAO. Server-side saves skip the lock check;
 * client saves enforce it.
 */
package de.eltevio.server.projectmanager;

import de.eltevio.common.util.POProjectUtil;
import de.eltevio.planout.common.dataObject.POProjectShortInfo;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.lockmanager.IPOLockmanager;
import de.eltevio.server.lockmanager.POLockAlreadySetException;
import de.eltevio.server.lockmanager.POLockmanagerLockmessageObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Projektmanager des Servers: lädt Projekte über {@link IPOProjectManagerDAO} und speichert sie
 * nach Sperr- und Änderungszeitprüfung.
 */
@Service
public class POProjectManager extends POBaseService implements IPOProjectManager {

    private static final Logger LOG = LoggerFactory.getLogger(POProjectManager.class);

    @Autowired
    private IPOProjectManagerDAO moDAO;

    @Autowired
    private IPOLockmanager moLockmanager;

    @Override
    public PO2Project2 getProject(long plProjectID) throws Exception {
        // The single ID goes through the set-based loader. An empty result becomes null; otherwise
        // the first element of the set is returned.
        Set<PO2Project2> loProjects = moDAO.getProjects(Collections.<Number>singleton(plProjectID));
        return loProjects.isEmpty() ? null : loProjects.iterator().next();
    }

    @Override
    public Set<PO2Project2> getProjects(Collection<Number> poProjectIDs) throws Exception {
        return moDAO.getProjects(poProjectIDs);
    }

    @Override
    public Set<PO2Project2> loadAllProjects() throws Exception {
        return moDAO.loadAllProjects();
    }

    @Override
    public Set<Long> getProjectsInRange(long plFrom, long plUntil) throws Exception {
        return moDAO.getProjectsInRange(plFrom, plUntil);
    }

    @Override
    public Set<POProjectShortInfo> getAllProjectTemplates() throws Exception {
        return moDAO.getAllProjectTemplates();
    }

    @Override
    public Long getProjectIDByExternalID(String pstrExternalID) throws Exception {
        return moDAO.getProjectIDByExternalID(pstrExternalID);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public PO2Project2 saveProject(PO2Project2 poProject) throws Exception {
        // Uses DUMMY_CLIENT_ID with the lock check turned off, so the server can save a project
        // that a client holds locked; the modification time is still checked.
        return save(DUMMY_CLIENT_ID, Collections.singleton(poProject), false).iterator().next();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Set<PO2Project2> saveProjects(Set<PO2Project2> poProjects) throws Exception {
        return save(getClientID(), poProjects, true);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Set<PO2Project2> saveProjects(long plClientID, Set<PO2Project2> poProjects) throws Exception {
        return save(plClientID, poProjects, true);
    }

    /**
     * Prüft jedes gespeicherte Projekt: gesperrt von einem anderen Client (wenn pbCheckLock) und
     * UPDATEDON gegenüber dem Ladestand (ohne Ladestand der eigene Wert); setzt dann die
     * Änderungsfelder des Projekts und seiner Vorgänge und speichert.
     */
    private Set<PO2Project2> save(long plClientID, Set<PO2Project2> poProjects, boolean pbCheckLock) throws Exception {
        // The locks are read once before the loop, so a lock taken while the loop runs is not
        // seen.
        Map<Long, POLockmanagerLockmessageObject> loLocks = moLockmanager.getCurrentLocksByType(LOCK_TYPE_PROJECT);
        for (PO2Project2 loProj : poProjects) {
            // Projects with ID 0 skip both checks; they are only stamped and saved.
            if (0 != loProj.getID()) {
                POLockmanagerLockmessageObject loLock = loLocks.get(loProj.getID());
                // Example: client 7 saving project 42 locked by client 9 throws; if project 42 is
                // locked by client 7 or not locked, the save passes. Nothing is saved when this
                // throws, because saveAllProjects runs only after the loop and the transaction
                // rolls back.
                if (pbCheckLock && null != loLock && loLock.getClientID() != plClientID) {
                    LOG.info("Projekt {} nicht gespeichert: {}", loProj.getID(), loLock);
                    throw new POLockAlreadySetException(loLock);
                }
                // The load status carries the UPDATEDON value read when the project was loaded;
                // without a load status, the project's own value is compared.
                PO2Project2 loLoaded = (null != loProj.getLoadStatus()) ? loProj.getLoadStatus() : loProj;
                Date loLastUpdate = (null != loLoaded.getCommonDataProps()) ? loLoaded.getCommonDataProps().getUpdatedOn() : null;
                // Without a modification time there is nothing to compare, so the optimistic check
                // is skipped.
                if (null != loLastUpdate) {
                    moDAO.checkOptimisitcLockingForProject(loProj.getID(), loLastUpdate);
                }
            }
            // The project and every task returned by getAllSubProcsRecursiv are stamped with the
            // same client ID before saving.
            setUpdateAndCreateFields(plClientID, loProj);
            for (PO2Task2 loTask : POProjectUtil.getAllSubProcsRecursiv(loProj)) {
                setUpdateAndCreateFields(plClientID, loTask);
            }
        }
        // The DAO returns the saved states, and callers must continue with these rather than with
        // the passed-in set.
        return moDAO.saveAllProjects(poProjects);
    }
}
