package de.eltevio.server.notifier;

import org.springframework.stereotype.Service;

/**
 * Der Standard-Benachrichtigungsdienst des Servers. Er erzeugt selbst keine Nachrichten: die
 * Benachrichtigungen, die der Mailmanager versendet, legen die Dienste des Servers mit
 * IPOMailManager.publishMessage ab. Über das Skript ServerConfigNotifierService
 * (defaultNotifierEnabled) lässt sich sein Aufruf abschalten.
 */
@Service
public class PONotifierService implements IPONotifierService {

    @Override
    public void createNotificationMessages() throws Exception {
        // keine eigenen Nachrichten (siehe Klassenkommentar)
    }
}
