/*
 * Finds the projects that own a set of tasks. A JPQL query reduces the task IDs to the distinct
 * project foreign keys, and the project manager's DAO then loads those projects in full.
 */
package de.eltevio.server.outlookSynchronisation;

import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.server.POAbstractServerDAO;
import de.eltevio.server.projectmanager.IPOProjectManagerDAO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sucht die Projekte zu Vorgängen über den EntityManager und lädt sie über den DAO des
 * Projektmanagers.
 */
@Repository
public class POOutlookSynchronisationService2DAO extends POAbstractServerDAO implements IPOOutlookSynchronisationService2DAO {

    @Autowired
    private IPOProjectManagerDAO moProjectDAO;

    @Override
    @Transactional(readOnly = true)
    public Set<PO2Project2> selectProjectByTaskIDs(Set<Long> poTaskIDs) throws Exception {
        // An empty ID set returns an empty set without running the query. A null set throws
        // NullPointerException here.
        if (poTaskIDs.isEmpty()) {
            return new HashSet<PO2Project2>();
        }
        // distinct keeps each project once, even when several of the given tasks belong to it.
        List<Number> loProjectIDs = moEntityManager.createQuery("select distinct t.projectFK from PO2Task2 t where t.ID in (:ids)", Number.class)
                .setParameter("ids", poTaskIDs).getResultList();
        // If none of the IDs matches a task, an empty set is returned without calling getProjects.
        return loProjectIDs.isEmpty() ? new HashSet<PO2Project2>() : moProjectDAO.getProjects(loProjectIDs);
    }
}
