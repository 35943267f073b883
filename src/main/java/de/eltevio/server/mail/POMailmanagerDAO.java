/*
 * Stores notification messages with merge and reads back the active ones, whose delivery time is
 * still empty, in ascending ID order.
 */
package de.eltevio.server.mail;

import de.eltevio.server.POAbstractServerDAO;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Liest und schreibt die Benachrichtigungen (T_NOTIFICATION) über den EntityManager.
 */
@Repository
public class POMailmanagerDAO extends POAbstractServerDAO implements IPOMailmanagerDAO {

    @Override
    @Transactional
    public void writeNotificationMessage(PONotificationMessage poMessage) {
        // merge inserts a message that is not stored yet and updates one that is; the passed
        // object itself does not become managed.
        moEntityManager.merge(poMessage);
    }

    @Override
    @Transactional(readOnly = true)
    public List<PONotificationMessage> getAllActiveNotifications() {
        return moEntityManager.createQuery("from PONotificationMessage where deliveryDone is null order by ID", PONotificationMessage.class)
            .getResultList();
    }
}
