package de.eltevio.server.messaging;

import de.eltevio.planout.common.util.POMessagingClient;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.MessageConsumer;

/**
 * Messaging des Servers (ActiveMQ): Nachrichten an Topics senden und Consumer anlegen.
 */
public interface IPOMessagingManager {

    /**
     * Verbindungsdaten (JNDI-Kontext) für die Clients.
     */
    Properties getContextProperties();

    POMessagingClient getMessagingClient();

    MessageConsumer createConsumer(String pstrDestination) throws Exception;

    void sendTextMessage(String pstrTopic, String pstrMessage) throws Exception;

    void sendObjectMessage(String pstrTopic, Serializable poMessage) throws Exception;
}
