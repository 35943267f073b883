/*
 * Wraps a single JMS connection obtained through JNDI and sends text and object messages to
 * topics. The constructor resolves the factory named "JmsConnectionFactory" from the given
 * properties, lets ActiveMQ deserialize object messages from a fixed list of packages, then
 * creates and starts the shared connection. Consumers and each send get their own session on that
 * connection. Sends silently do nothing once close has cleared the connection or the ActiveMQ
 * connection has closed.
 */
package de.eltevio.planout.common.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POMessagingClient {

    private static final Logger LOG = LoggerFactory.getLogger(POMessagingClient.class);

    private ConnectionFactory moConnectionFactory = null;
    private Connection        moConnection        = null;
    /**
     * JNDI context kept for the client's lifetime, in which the destination names passed to the
     * other methods are looked up.
     */
    private Context           moCtx;

    public POMessagingClient(final Properties poPropers)
            throws Exception {

        moCtx               = new InitialContext(poPropers);
        moConnectionFactory = (ConnectionFactory) moCtx.lookup("JmsConnectionFactory");
        LOG.info("JMS ConnectionFactory resolved via JNDI: {}", moConnectionFactory.getClass().getName());
        // Runs before createConnection, and failures here are only logged and never stop
        // construction.
        tryConfigureActiveMqTrustedPackages(moConnectionFactory);
        moConnection = moConnectionFactory.createConnection();
        // Starting the connection lets consumers created later receive messages, since JMS
        // delivers nothing to consumers before start.
        moConnection.start();
    }

    /**
     * Liefert einen JMS Message-Consumer auf den übergebenen JNDI-Namen
     */
    public MessageConsumer createConsumer(final String pstrDestination)
            throws Exception {

        // Each consumer gets its own non-transacted, auto-acknowledging session, which is not
        // closed here because the returned consumer needs it.
        final Session loSes = moConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The name must resolve to a Destination, otherwise the cast throws ClassCastException.
        final Destination loDesti = (Destination) moCtx.lookup(pstrDestination);
        return loSes.createConsumer(loDesti);
    }

    /**
     * Sendet eine Text-Mitteilung an den uebergebenen Empfaenger
     */
    public void sendTextMessage(final String pstrTopic, final String pstrMessage)
            throws Exception {

        // Returns without sending or throwing when the connection is missing or closed.
        if (!checkConnection()) {
            return;
        }

        Session loSes = null;
        MessageProducer loProd = null;

        try {
            // A short-lived session and producer per message, closed in finally even when the
            // lookup or send fails; the looked-up name must resolve to a Topic.
            loSes = moConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final Topic loTopic = (Topic) moCtx.lookup(pstrTopic);
            loProd = loSes.createProducer(loTopic);
            // Non-persistent delivery means the provider does not store these messages across a
            // restart.
            loProd.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

            final TextMessage loMes = loSes.createTextMessage();
            // A null text is sent as an empty string, and other text has leading and trailing
            // whitespace removed.
            loMes.setText(pstrMessage == null ? "" : pstrMessage.trim());
            loProd.send(loMes);

        } finally {
            safeClose(loProd);
            safeClose(loSes);
        }
    }

    /**
     * Sendet ein ObjectMessage an den uebergebenen Empfaenger
     */
    public void setObjectMessage(final String pstrTopic, final Serializable poMessage)
            throws Exception {

        if (!checkConnection()) {
            return;
        }

        Session loSes = null;
        MessageProducer loProd = null;

        try {
            loSes = moConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final Topic loTopic = (Topic) moCtx.lookup(pstrTopic);
            loProd = loSes.createProducer(loTopic);
            loProd.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            // The object is serialized into the message, and ActiveMQ receivers deserialize it
            // only if its classes lie in the trusted packages set in the constructor.
            final ObjectMessage loMes = loSes.createObjectMessage();
            loMes.setObject(poMessage);
            loProd.send(loMes);

        } finally {
            safeClose(loProd);
            safeClose(loSes);
        }
    }

    /**
     * Prueft, ob die Verbindung zum JMS-Provider noch besteht.
     */
    private boolean checkConnection() {

        if (moConnection == null) {
        	// Connection wurde noch nicht aufgebaut
            return false;
        }
        // Only ActiveMQ connections can report closure, so for other providers a non-null
        // connection is assumed usable.
        if (moConnection instanceof ActiveMQConnection) {
            return ! ((ActiveMQConnection) moConnection).isClosed();
        }

        return true;
    }

    /**
     * The close helpers swallow every exception, so cleanup in a finally block never replaces the
     * original error from a send.
     */
    private static void safeClose(MessageProducer p) { try { if (p != null) p.close(); } catch (Exception e) { /* ignoriere */ } }
    private static void safeClose(Session s)         { try { if (s != null) s.close(); } catch (Exception e) { /* ignoriere */ } }
    private static void safeClose(Connection c)      { try { if (c != null) c.close(); } catch (Exception e) { /* ignoriere */ } }

    /**
     * Schliesst die Connection zum JMS-Server
     */
    public void close() {
        safeClose(moConnection);
        // Clearing the field turns later sends into no-ops through checkConnection.
        moConnection = null;
    }

    private void tryConfigureActiveMqTrustedPackages(final ConnectionFactory cf) {
        try {
            if (cf instanceof ActiveMQConnectionFactory) {
                final ActiveMQConnectionFactory amqCf = (ActiveMQConnectionFactory) cf;
                // The list covers java.lang, java.util and the two application package trees, and
                // ActiveMQ rejects ObjectMessage payloads of other classes on deserialization.
                amqCf.setTrustedPackages(Arrays.asList(
                        "java.lang",
                        "java.util",
                        "de.eltevio.planout",
                        "de.eltevio.server.lockmanager"
                ));
                LOG.info("Configured ActiveMQ trustedPackages on ConnectionFactory instance.");
            } else {
                LOG.info("ConnectionFactory is not ActiveMQConnectionFactory; cannot set trustedPackages here. Use JVM property org.apache.activemq.SERIALIZABLE_PACKAGES or configure JNDI resource.");
            }
        } catch (final Exception ex) {
            LOG.warn("Failed to configure trustedPackages on ConnectionFactory. Use JVM property org.apache.activemq.SERIALIZABLE_PACKAGES.", ex);
        }
    }
}
