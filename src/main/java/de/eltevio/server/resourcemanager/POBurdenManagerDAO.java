/*
 * Reads burden elements through a JPA EntityManager, each call in its own read-only transaction.
 * One method returns every element ordered by ID. The other returns only the elements whose start
 * lies in a window given in epoch milliseconds. Both methods return the query's result list
 * without changing it.
 */
package de.eltevio.server.resourcemanager;

import de.eltevio.planout.po2.dataObject.PO2BurdenElement2;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Liest die Belastungen über JPA.
 */
@Repository("POBurdenManagerDAO")
public class POBurdenManagerDAO implements IPOBurdenManagerDAO {

    @PersistenceContext
    private EntityManager moEntityManager;

    @Override
    @Transactional(readOnly = true)
    public List<PO2BurdenElement2> getAllBurdonElements() throws Exception {
        return moEntityManager.createQuery("from PO2BurdenElement2 order by ID", PO2BurdenElement2.class).getResultList();
    }

    @Override
    @Transactional(readOnly = true)
    public List<PO2BurdenElement2> getAllBurdenElements(long plFrom, long plUntil) throws Exception {
        // The long bounds are wrapped in java.util.Date, and between includes both ends. For
        // example, plFrom 0 and plUntil 86_399_999 select the starts in the first UTC day after
        // the epoch. The results are sorted by start, and ties are sorted by ID.
        return moEntityManager
                .createQuery("from PO2BurdenElement2 where intervalFrom between :from and :until order by intervalFrom, ID",
                        PO2BurdenElement2.class)
                .setParameter("from", new Date(plFrom)).setParameter("until", new Date(plUntil)).getResultList();
    }
}
