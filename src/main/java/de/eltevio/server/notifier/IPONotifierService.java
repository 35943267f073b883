package de.eltevio.server.notifier;

/**
 * Benachrichtigungsdienst: erzeugt vor jedem Versandlauf des Mailmanagers die fälligen
 * Benachrichtigungen und legt sie als Nachrichten ab (IPOMailManager.publishMessage).
 */
public interface IPONotifierService {

    /**
     * Legt die fälligen Benachrichtigungen als Nachrichten ab.
     */
    void createNotificationMessages() throws Exception;
}
