package de.eltevio.server.notifier;

import org.springframework.stereotype.Service;

/**
 * Der Standard-Benachrichtigungsdienst des Servers; der Mailmanager ruft ihn vor jedem Versandlauf
 * auf, solange das Skript ServerConfigNotifierService (defaultNotifierEnabled) ihn nicht abschaltet.
 * Er erzeugt keine eigenen Nachrichten: die Anwendung legt für eine Standard-Benachrichtigung weder
 * Anlass noch Empfänger noch Text fest. Versendet wird, was mit IPOMailManager.publishMessage
 * abgelegt wird (etwa aus einem Server-Skript).
 */
@Service
public class PONotifierService implements IPONotifierService {

    @Override
    public void createNotificationMessages() throws Exception {
        // keine eigenen Nachrichten (siehe Klassenkommentar)
    }
}
