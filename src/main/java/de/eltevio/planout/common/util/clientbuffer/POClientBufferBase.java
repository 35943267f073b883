/*
 * Keeps a list of POClientBufferListener objects and, on construction, registers the instance as
 * JMS listener on a consumer for "PlanoutServerObjectMutation" from the application client's
 * messaging client. Subclasses receive server mutation messages through onMessage and pass them on
 * via publishListenerMessage. Construction is refused when JPOInterface is a POSInterface.
 */
package de.eltevio.planout.common.util.clientbuffer;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POMessagingClient;
import de.eltevio.planout.poClient.POAppClientBase;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.server.lockmanager.POLockmanagerMutationmessage;

import java.util.List;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POClientBufferBase implements MessageListener
{
    private static final Logger LOG = LoggerFactory.getLogger(POClientBufferBase.class);
    /**
     * A Vector makes add synchronized; listeners stay in registration order, duplicates are kept,
     * and this class offers no way to remove one.
     */
    private List<POClientBufferListener> moListener = new Vector<POClientBufferListener>();

    public void addBufferListener(POClientBufferListener poListener)
    {
        moListener.add(poListener);
    }

    protected void publishListenerMessage(POLockmanagerMutationmessage poMessage)
    {
        // Runs on the caller's thread in registration order; an exception from one listener skips
        // all later ones.
        for (POClientBufferListener loL : moListener)
        {
            loL.onDataBufferChange(poMessage);
        }
    }

    protected POClientBufferBase()
    {
        // The buffer may only exist in a client process; in a server interface construction fails
        // with a localized message.
        if (JPOInterface.getInstance() instanceof POSInterface)
        {
            throw new RuntimeException(JPOMessages.getString("POClientBufferBase.Client_Bufferbase") + JPOMessages.getString("POClientBufferBase.Client_Bufferbase2"));
        }
        listen();
    }

    /**
     * Hört auf dem aktuellen Messaging-Client der Anwendung; nach einer neuen Anmeldung erneut
     * aufgerufen, denn die Verbindung der vorigen wird dann geschlossen.
     */
    public void listen()
    {
        // A failure here is only logged, so the object is still built but never receives messages.
        try
        {
            POMessagingClient loClient = ((POAppClientBase) POAppClientBase.getInstance()).getMessagingClient();
            MessageConsumer loConsumer = loClient.createConsumer("PlanoutServerObjectMutation");
            loConsumer.setMessageListener(this);
        }
        catch (Exception ex)
        {
            LOG.error("Unexpected error", ex);
        }
    }

    /**
     * Does nothing here; POClientDataBuffer overrides it to apply mutations.
     */
    @Override
    public void onMessage(Message message)
    {
    }
}
