/*
 * Wraps every method under de.eltevio.server and its subpackages. It rethrows any exception unless
 * it is a RemoteConnectFailureException. For that case the user gets a modal dialog that loops
 * between reconnecting and quitting. A reconnect rebuilds the database instance and the client
 * context from the INI values, logs out the old client ID, registers anew through serverConnect,
 * and then retries the original call for the new registration (an argument whose parameter is
 * named ...clientID and holds the old client ID gets the new one). Calls made before the client is
 * registered (logon dialog, connect) and the reconnect's own calls pass through unchanged; a thread
 * whose call failed while another thread reconnected only retries its call.
 */
package de.eltevio.planout.poClient;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.license.POClientData;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.RemoteConnectFailureException;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class ClientReconnectAspect {

    private static final Logger LOG = LoggerFactory.getLogger(ClientReconnectAspect.class);

    /**
     * Gesetzt, solange dieser Thread die Verbindung selbst neu aufbaut (reconnect): seine Aufrufe
     * gehen am Aspekt vorbei, ihre Fehler meldet der Neuaufbau.
     */
    private static final ThreadLocal<Boolean> moOwnCall = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Gehalten, solange ein Thread außer dem der Oberfläche den Dialog zeigt und neu verbindet. */
    private static final Object moDialogLock = new Object();

    /**
     * The pointcut matches any method of any type in de.eltevio.server or its subpackages, so
     * every call on those beans passes through here. Calls made before the client is registered
     * belong to the logon dialog and the connect, and the reconnect's own calls to the reconnect:
     * both handle their failures themselves.
     */
    @Around("execution(* de.eltevio.server..*.*(..))")
    public Object doSomething(ProceedingJoinPoint poJoinPoint) throws Throwable {
        JPOInterface loInterface = JPOInterface.getInstance();
        // die Anmeldung, mit der dieser Aufruf gemacht wurde (keine ohne angemeldeten Client)
        POClientData loConnection = loInterface instanceof POAppClientBase ? ((POAppClientBase) loInterface).getClientData() : null;
        if (null == loConnection || moOwnCall.get()) {
            return poJoinPoint.proceed();
        }
        POAppClientBase loClient = (POAppClientBase) loInterface;
        Object[] loArgs = poJoinPoint.getArgs();
        try {
            return poJoinPoint.proceed();
        } catch (Exception ex) {
            LOG.error("ex", ex);
            if (ex instanceof RemoteConnectFailureException) {
                // Locks, so when several threads lose the connection at once only one of them shows
                // the dialog and reconnects; the others then only retry their call. The event
                // dispatch thread never waits for that lock (a dialog shown by another thread needs
                // it to be answered): it shows its own dialog, and reconnect (locked on the class)
                // does nothing if another thread has reconnected meanwhile.
                synchronized (SwingUtilities.isEventDispatchThread() ? new Object() : moDialogLock) {
                    // Loops until a reconnect and retry succeed, which returns, or the user
                    // chooses to quit.
                    while (true) {
                        // Hat ein anderer Thread inzwischen neu verbunden, wird ohne Dialog nur wiederholt.
                        int liResult = (loConnection != loClient.getClientData()) ? 0 : JOptionPane.showOptionDialog(JPOInterface.getInstance().getActiveFrame(),
                                "Die Verbindung zum Server ist abgebrochen!\n"
                                        + "Sie können versuchen, die Verbindung wieder aufzubauen oder das Programm beenden.",
                                "Serverbindung unterbrochen", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                null, new String[] { "Verbinden", "Programm beenden" }, "Verbinden");
                        // Resultat 0 == Verbinden
                        if (liResult == 0) {
                            boolean lbRetried = false;
                            try {
                                Long loOldID = loConnection.getClientID();
                                JPOGetDBInterface.reconnectDBInstanceNoDisconnect();
                                reconnect(loClient, loConnection);
                                loConnection = loClient.getClientData();
                                // Runs the intercepted call again on the new connection, for the new
                                // client ID; its result or exception goes straight back to the caller.
                                String[] lstrNames = ((MethodSignature) poJoinPoint.getSignature()).getParameterNames();
                                for (int i = 0; null != lstrNames && i < loArgs.length; i++) {
                                    if (lstrNames[i].toLowerCase().endsWith("clientid") && loOldID.equals(loArgs[i])) {
                                        loArgs[i] = loConnection.getClientID();
                                    }
                                }
                                lbRetried = true;
                                return poJoinPoint.proceed(loArgs);
                            } catch (Exception nn) {
                                if (lbRetried && !(nn instanceof RemoteConnectFailureException)) {
                                    throw nn;
                                }
                                // A failed reconnect, or a retry that loses the connection again, is logged
                                // and the dialog is shown again.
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

    /**
     * Baut die Verbindung neu auf, sofern seit der Anmeldung poConnection noch kein anderer Thread
     * das getan hat: Client-Kontext aus den INI-Werten, Abmelden der alten Client-ID
     * (gibt ihre Lizenz frei), neue Anmeldung durch serverConnect. Die Aufrufe dabei gehen am Aspekt
     * vorbei.
     */
    static synchronized void reconnect(POAppClientBase poClient, POClientData poConnection) throws Exception {
        if (poConnection != poClient.getClientData()) {
            return;
        }
        moOwnCall.set(Boolean.TRUE);
        try {
            String lstrPort = poClient.readIniMap("RMIPORT");
            String lstrConext = poClient.readIniMap("CONTEXT");
            // -- SERVER_LISTE
            String lstrHostName = poClient.readIniMap("SERVER_LISTE");

            poClient.createClientContext(Long.parseLong(lstrPort), lstrConext, lstrHostName);

            // The old client ID is logged out before serverConnect registers a new one;
            // serverConnect ends the process itself if registering fails.
            poClient.getBeanAccess().getMainManager().logoutClient(poConnection.getClientID());
            poClient.serverConnect();
        } finally {
            moOwnCall.remove();
        }
    }
}
