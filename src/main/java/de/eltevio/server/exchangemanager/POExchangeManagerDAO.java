/*
 * Serves the exchange queue entities through the inherited entity manager. It reads pending
 * entries in ID order, lists the distinct mailboxes other than "<master>", and merges a changed
 * entry back, each in its own transaction.
 */
package de.eltevio.server.exchangemanager;

import de.eltevio.server.POAbstractServerDAO;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Liest und schreibt die Exchange-Objekte über den EntityManager.
 */
@Repository
public class POExchangeManagerDAO extends POAbstractServerDAO implements IPOExchangeManagerDAO {

    @Override
    @Transactional(readOnly = true)
    public List<POExchangeObject> getAllExchangeObjects() throws Exception {
        // Only entries whose delivery time is still null are returned, so an entry drops out once
        // its delivery or failure time is set.
        return moEntityManager.createQuery("from POExchangeObject where deliveryTimeDone is null order by ID", POExchangeObject.class).getResultList();
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getExchangeClientEmails() throws Exception {
        // Mailboxes are uppercased and grouped, so "a@x" and "A@X" give one entry; groups are
        // ordered by their lowest ID, the mailbox's first queued entry.
        return moEntityManager
                .createQuery("select upper(o.mailbox) from POExchangeObject o where o.mailbox <> :master group by upper(o.mailbox) order by min(o.ID)",
                        String.class)
                .setParameter("master", "<master>").getResultList();
    }

    @Override
    @Transactional
    public POExchangeObject saveObject(POExchangeObject poObject) throws Exception {
        // merge returns the managed instance, and further changes belong on that result, not on
        // the argument.
        return moEntityManager.merge(poObject);
    }
}
