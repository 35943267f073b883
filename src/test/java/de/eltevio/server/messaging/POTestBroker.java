package de.eltevio.server.messaging;

import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Für Tests: POMessagingManager liest beim Laden der Klasse jndi.properties aus dem Klassenpfad.
 * Vorher legt dies eine Kopie mit einem freien Port nach target/test-classes (vor den
 * Hauptklassen im Klassenpfad), damit der Broker der Tests keinen festen Port braucht. Der Broker
 * bindet an alle Adressen (planout.activemq.bind.address), denn hier löst der Rechnername auf
 * 127.0.0.1 auf und ein zweiter Connector auf dem Rechnernamen fände den Port belegt.
 */
public final class POTestBroker {

    private static String mstrUrl;

    private POTestBroker() {
    }

    /**
     * Startet den Broker der Tests (einmal je JVM) und liefert seine Adresse.
     */
    public static synchronized String prepare() throws Exception {
        if (null == mstrUrl) {
            Properties loProps = new Properties();
            loProps.load(POMessagingManager.class.getClassLoader().getResourceAsStream("jndi.properties"));
            int liPort;
            try (ServerSocket loSocket = new ServerSocket(0)) {
                liPort = loSocket.getLocalPort();
            }
            loProps.put("java.naming.provider.url", "tcp://localhost:" + liPort);
            System.setProperty("planout.activemq.bind.address", "0.0.0.0");
            Path loDir = Paths.get(POTestBroker.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Writer loOut = Files.newBufferedWriter(loDir.resolve("jndi.properties"), StandardCharsets.ISO_8859_1)) {
                loProps.store(loOut, "written by POTestBroker");
            }
            // Broker jetzt starten (Klasse laden)
            outsideTestJndi(() -> Class.forName(POMessagingManager.class.getName()));
            mstrUrl = "tcp://localhost:" + liPort;
        }
        return mstrUrl;
    }

    /**
     * Führt poWork ohne den JNDI-Kontext anderer Tests aus: solange ein SimpleNamingContextBuilder
     * aktiv ist, liefert jeder InitialContext dessen Kontext, auch wenn die Umgebung (wie die des
     * Messaging) eine eigene Context-Factory nennt. Der Builder wird danach wieder aktiviert.
     */
    public static <T> T outsideTestJndi(Callable<T> poWork) throws Exception {
        SimpleNamingContextBuilder loActive = SimpleNamingContextBuilder.getCurrentContextBuilder();
        if (null != loActive) {
            loActive.deactivate();
        }
        try {
            return poWork.call();
        } finally {
            if (null != loActive) {
                loActive.activate();
            }
        }
    }
}
