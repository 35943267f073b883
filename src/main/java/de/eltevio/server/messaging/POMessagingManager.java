/*
 * Starts one embedded, in-memory ActiveMQ broker and one shared messaging client when the class is
 * loaded, and hands every send and subscribe call on to that client. The static block reads
 * jndi.properties, forces the ActiveMQ JNDI factory and takes the provider URL from the resulting
 * context. That URL sets up the broker's connectors, and the client is built from the same
 * properties. All state is static, so every instance shares it. After destroy(), or if startup
 * failed, the send methods do nothing and createConsumer returns null.
 */
package de.eltevio.server.messaging;

import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POMessagingClient;

import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.jms.MessageConsumer;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.broker.BrokerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Manager für ActiveMQ-Messaging.
 * Stellt Broker und Client bereit.
 */
@Service
public class POMessagingManager implements IPOMessagingManager
{

    private static final Logger LOG = LoggerFactory.getLogger(POMessagingManager.class);

    private static Context moCtx;
    private static BrokerService moBrokerService;
    private static Properties moPropers = null;
    private static POMessagingClient moMessagingServer;
    
    static 
    {
        try
        {
            // The object is created before loading so that getContextProperties and the client
            // receive this same instance, including the provider URL written back below.
            moPropers = new Properties();
        	try (InputStream loStream = POMessagingManager.class.getClassLoader().getResourceAsStream ("jndi.properties"))
        	{
        	    moPropers.load(loStream);
        	}
        	// Overrides any factory named in jndi.properties, so the InitialContext is always
        	// built by ActiveMQ's JNDI implementation.
        	moPropers.put ("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        	moCtx = new InitialContext(moPropers);
            // If the context has no provider URL, toString throws here; the catch below logs it,
            // and neither broker nor client is created.
            String lstrProviderUrl = moCtx.getEnvironment().get("java.naming.provider.url").toString();
            moPropers.put ("java.naming.provider.url", lstrProviderUrl);
            
            if (null == moBrokerService)
            {
                moBrokerService = new BrokerService();
                // No persistence, JMX or scheduler, so queued messages exist only in memory and
                // are lost when the broker stops.
                moBrokerService.setPersistent(false);
                moBrokerService.setUseJmx(false);
                moBrokerService.setSchedulerSupport(false);
                try
                {
                    // Daemon task threads keep the broker from holding the JVM open; a failure
                    // here is ignored because the broker still works without it.
                    moBrokerService.getTaskRunnerFactory().setDaemon(true);
                }
                catch (Exception ignored)
                {
                }
                String bindAddr = System.getProperty("planout.activemq.bind.address");
                if (bindAddr != null && !bindAddr.isEmpty() && !"localhost".equalsIgnoreCase(bindAddr) && !"127.0.0.1".equals(bindAddr))
                {
                    // replace swaps every occurrence of localhost, so host "hostA" turns the
                    // provider URL into the same scheme and port on hostA.
                    String bindUrl = lstrProviderUrl.replace("localhost", bindAddr);
                    moBrokerService.addConnector(bindUrl);
                    LOG.info("ActiveMQ bind connector: {}", bindUrl);
                }
                else
                {
                    // Connector auf localhost (wie in der JNDI-Konfiguration)
                    moBrokerService.addConnector(lstrProviderUrl);
                    // zusätzlich Connector auf dem Hostnamen dieses Rechners
                    moBrokerService.addConnector(lstrProviderUrl.replace("localhost", InetAddress.getLocalHost().getHostName()));
                }
                // Connectors must be added before start, because the broker binds them while
                // starting.
                moBrokerService.start();
            }
            
            // Built only after the broker is running, so the client connects to the local broker;
            // if any earlier step threw, this line is skipped and the client stays null.
            moMessagingServer = new POMessagingClient (moPropers);
        }
        catch (Exception ex)
        {
            // Swallowed so that class loading and bean creation still succeed when messaging setup
            // fails.
            LOG.error("Unexpected error", ex);

        }
    }
    
    public POMessagingManager ()
    {
        // Only logs; setup happens once in the static block, not per instance.
        LOG.debug (JPOMessages.getString("POMessagingManager.msgingmgr_erzeugt"));
    }
    
    @Override
    public Properties getContextProperties ()
    {
        return moPropers;
    }
    
    @Override
    public POMessagingClient getMessagingClient ()
    {
        return moMessagingServer;
    }
    
    @PostConstruct
    public void init () throws Exception
    {

        LOG.debug (JPOMessages.getString("POMessagingManager.msgingmgr_init"));


        LOG.debug (JPOMessages.getString("POMessagingManager.msgingmgr_init_abgeschl"));
    }

    @PreDestroy
    synchronized public void destroy()
    {
        LOG.debug (JPOMessages.getString("POMessagingManager.msgingmgr_zerstoert"));
        try
        {
            if (moMessagingServer != null)
            {
                try
                {
                    moMessagingServer.close();
                }
                catch (Exception ex)
                {
                    LOG.warn("ActiveMQ messaging client close failed", ex);
                }
                finally
                {
                    moMessagingServer = null;
                }
            }
            if (moBrokerService != null)
            {
                try
                {
                    moBrokerService.stop();
                    moBrokerService.waitUntilStopped();
                }
                catch (Exception ex)
                {
                    LOG.warn("ActiveMQ BrokerService stop failed", ex);
                }
                finally
                {
                    moBrokerService = null;
                }
            }

            LOG.debug (JPOMessages.getString("POMessagingManager.msgingmgr_beendet"));
        }
        catch (Exception ex)
        {
            LOG.error("Unexpected error", ex);

        }
    }
    
    @Override
    public MessageConsumer createConsumer (final String pstrDestination) throws Exception
    {
        // Callers must handle null here, since the client is absent after destroy() or a failed
        // startup.
        if (null != moMessagingServer)
        {
            return moMessagingServer.createConsumer (pstrDestination);
        }
        return null;
    }
    
    @Override
    public void sendTextMessage (final String pstrTopic, final String pstrMessage) throws Exception
    {
        if (null != moMessagingServer)
        {
            moMessagingServer.sendTextMessage (pstrTopic, pstrMessage);
        }
    }

    @Override
    public void sendObjectMessage (final String pstrTopic, Serializable poMessage) throws Exception
    {
        if (null != moMessagingServer)
        {
            moMessagingServer.setObjectMessage (pstrTopic, poMessage);
        }
    }
}
