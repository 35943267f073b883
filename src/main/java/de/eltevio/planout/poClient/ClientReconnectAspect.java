/*
 * Wraps every method under de.eltevio.server and its subpackages. It rethrows any exception unless
 * it is a RemoteConnectFailureException. For that case the user gets a modal dialog that loops
 * between reconnecting and quitting. A reconnect rebuilds the database instance and the client
 * context from the INI values, logs out the old client ID, registers anew through serverConnect,
 * and then retries the original call.
 */
package de.eltevio.planout.poClient;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;

import javax.swing.JOptionPane;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class ClientReconnectAspect {

    private static final Logger LOG = LoggerFactory.getLogger(ClientReconnectAspect.class);

    /**
     * The pointcut matches any method of any type in de.eltevio.server or its subpackages, so
     * every call on those beans passes through here.
     */
    @Around("execution(* de.eltevio.server..*.*(..))")
    public Object doSomething(ProceedingJoinPoint poJoinPoint) throws Throwable {
        try {
            return poJoinPoint.proceed();
        } catch (Exception ex) {
            LOG.error("ex", ex);
            if (ex instanceof RemoteConnectFailureException) {
                // Locks on the class, so when several threads lose the connection at once only one
                // of them shows the dialog and reconnects at a time.
                synchronized (ClientReconnectAspect.class) {
                    // Loops until a reconnect and retry succeed, which returns, or the user
                    // chooses to quit.
                    while (true) {
                        int liResult = JOptionPane.showOptionDialog(JPOInterface.getInstance().getActiveFrame(),
                                "Die Verbindung zum Server ist abgebrochen!\n"
                                        + "Sie können versuchen, die Verbindung wieder aufzubauen oder das Programm beenden.",
                                "Serverbindung unterbrochen", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                null, new String[] { "Verbinden", "Programm beenden" }, "Verbinden");
                        // Resultat 0 == Verbinden
                        if (liResult == 0) {
                            try {
                                JPOGetDBInterface.reconnectDBInstanceNoDisconnect();

                                String lstrPort = JPOInterface.getInstance().readIniMap("RMIPORT");
                                String lstrConext = JPOInterface.getInstance().readIniMap("CONTEXT");
                                // -- SERVER_LISTE
                                String lstrHostName = JPOInterface.getInstance().readIniMap("SERVER_LISTE");

                                ((POAppClientBase) JPOInterface.getInstance()).createClientContext(Long.parseLong(lstrPort), lstrConext,
                                        lstrHostName);

                                // The old client ID is logged out before serverConnect registers a
                                // new one; serverConnect ends the process itself if registering
                                // fails.
                                JPOInterface.getInstance().getBeanAccess().getMainManager()
                                        .logoutClient(JPOInterface.getInstance().getClientID());
                                ((POAppClientBase) JPOInterface.getInstance()).serverConnect();
                                // Runs the intercepted call again on the new connection; its
                                // result or exception goes straight back to the caller.
                                return poJoinPoint.proceed();
                            } catch (Exception nn) {
                                // A failed reconnect is logged and the dialog is shown again.
                                LOG.error("Unexpected error", nn);
                            }
                        } else {
                            // Choosing "Programm beenden", or closing the dialog (which returns
                            // -1), ends the process.
                            System.exit(-1);
                        }
                    }
                }
            }
            // Every other exception is passed on unchanged after being logged.
            throw ex;
        }
    }
}
