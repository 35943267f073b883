package de.eltevio.server.mail;

import java.util.List;

/**
 * Ablage der Benachrichtigungen des Mailmanagers.
 */
public interface IPOMailmanagerDAO {

    /**
     * Speichert eine neue oder geänderte Nachricht.
     */
    void writeNotificationMessage(PONotificationMessage poMessage);

    /**
     * Die noch nicht verarbeiteten Nachrichten (ohne DeliveryDone), älteste zuerst.
     */
    List<PONotificationMessage> getAllActiveNotifications();
}
