/*
 * Runs the port communication end to end across processes. The provider runs in a child JVM
 * started through this class's own main, and each client run is a further child JVM running
 * PortCommunicatorClient. Both child JVMs get the test class path, the temporary directory as
 * their working directory and a log file for their output. startProvider copies the two scripts,
 * takes a free port, starts the provider and polls its log for the start marker; the tests then
 * use it, once through a client process and once over a raw socket, and stopProvider ends it.
 * EchoProtocol answers and SayProtocol asks.
 */
package de.eltevio.planout.po2.portCommunicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.po2.portCommunicator.client.PortCommunicatorClient;
import de.eltevio.planout.po2.portCommunicator.provider.PortCommunicatorProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Provider und Client der Portkommunikation auf localhost, jeder in einer eigenen JVM, deren
 * Arbeitsverzeichnis scripts/LoadProviderProtocolMap.py und scripts/LoadClientProtocolMap.py aus
 * src/test/resources/portcommunicator/ enthält (beide lesen ihre Protokolltabelle von dort).
 */
class PortCommunicatorTest {

    @TempDir
    static Path moDir;

    /**
     * Started once for all tests in startProvider and shared by them.
     */
    private static Process moProvider;
    private static int miPort;

    /**
     * Startet den Provider: die JVM, die {@link #startProvider()} anlegt.
     */
    public static void main(String[] args) throws IOException {
        // args[0] is the port chosen by startProvider. The marker line is printed only after
        // start() has returned, and startProvider waits for it.
        new PortCommunicatorProvider(Integer.parseInt(args[0])).start();
        System.out.println("PROVIDER STARTED");
    }

    @BeforeAll
    static void startProvider() throws Exception {
        // The child JVMs look in scripts/ under their working directory, which is moDir.
        Path loScripts = Files.createDirectories(moDir.resolve("scripts"));
        for (String lstrName : new String[] { "LoadProviderProtocolMap.py", "LoadClientProtocolMap.py" }) {
            try (InputStream loIn = PortCommunicatorTest.class.getResourceAsStream("/portcommunicator/" + lstrName)) {
                Files.copy(loIn, loScripts.resolve(lstrName));
            }
        }
        // Binding port 0 yields a free port; the socket is closed so the provider can bind that
        // port.
        try (ServerSocket loFree = new ServerSocket(0)) {
            miPort = loFree.getLocalPort();
        }
        Path loLog = moDir.resolve("provider.log");
        moProvider = java(loLog, PortCommunicatorTest.class.getName(), String.valueOf(miPort));
        // There is a 60 second deadline. On every 100 ms poll the test fails, showing the log,
        // once the provider process has died or the time is up.
        long llEnd = System.currentTimeMillis() + 60000;
        while (!Files.readString(loLog).contains("PROVIDER STARTED")) {
            assertTrue(moProvider.isAlive() && System.currentTimeMillis() < llEnd, () -> read(loLog));
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopProvider() {
        if (null != moProvider) {
            moProvider.destroy();
        }
    }

    @Test
    void clientCompletesHandshakeAndRunsTheProtocol() throws Exception {
        Path loLog = moDir.resolve("client-echo.log");
        // Traced: the client's own arguments are localhost, port, ECHO and hallo, so SayProtocol
        // sends index 3, "hallo". The provider answers "ECHO hallo", and the client prints it with
        // the prefix "ANTWORT: ".
        assertEquals(0, runClient(loLog, "ECHO", "hallo"), () -> read(loLog));
        assertTrue(read(loLog).contains("ANTWORT: ECHO hallo"), () -> read(loLog));
    }

    @Test
    void providerRefusesAnUnknownProtocol() throws Exception {
        // The raw socket plays the client side of the handshake: greeting, then the provider's
        // client greeting, then a protocol name; an unknown name is answered with "PROTOCOL NOT
        // FOUND".
        try (Socket loSock = new Socket("localhost", miPort)) {
            PrintWriter loOut = new PrintWriter(loSock.getOutputStream(), true);
            BufferedReader loIn = new BufferedReader(new InputStreamReader(loSock.getInputStream()));
            loOut.println("HELLO PLANOUT-PORT-COMMUNICATOR");
            assertEquals("HELLO PLANOUT-PORT-COMMUNICATOR-CLIENT", loIn.readLine());
            loOut.println("UNBEKANNT");
            assertEquals("PROTOCOL NOT FOUND", loIn.readLine());
        }
        // der Client kennt NURCLIENT, der Provider nicht: kein READY, der Client endet mit -1
        Path loLog = moDir.resolve("client-refused.log");
        // Exit status -1 shows up as 255 because process exit codes are reported modulo 256.
        assertEquals(255, runClient(loLog, "NURCLIENT", "hallo"), () -> read(loLog));
    }

    private static int runClient(Path poLog, String... pstrArgs) throws Exception {
        // The client's main gets the host and port, followed by the protocol name and that
        // protocol's own arguments.
        List<String> loArgs = new ArrayList<>(Arrays.asList(PortCommunicatorClient.class.getName(), "localhost", String.valueOf(miPort)));
        loArgs.addAll(Arrays.asList(pstrArgs));
        Process loClient = java(poLog, loArgs.toArray(new String[0]));
        assertTrue(loClient.waitFor(60, TimeUnit.SECONDS), () -> read(poLog));
        return loClient.exitValue();
    }

    private static Process java(Path poLog, String... pstrArgs) throws IOException {
        // Uses the java binary of the running JVM. Under Maven Surefire the class path comes from
        // surefire.test.class.path, otherwise from java.class.path, so the child sees the test
        // classes.
        List<String> loCmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        loCmd.addAll(Arrays.asList(pstrArgs));
        // The working directory moDir makes the relative scripts/ path resolve. Standard error is
        // merged into the log, so every failure message shows the child's whole output.
        return new ProcessBuilder(loCmd).directory(moDir.toFile()).redirectErrorStream(true).redirectOutput(poLog.toFile()).start();
    }

    private static String read(Path poLog) {
        try {
            return Files.readString(poLog);
        } catch (IOException ex) {
            // Never throws, so it can serve as the message supplier of assertions even when the
            // log file is missing.
            return ex.toString();
        }
    }

    /**
     * Protokoll des Providers: beantwortet eine Zeile mit "ECHO " und der Zeile.
     */
    public static class EchoProtocol extends AbstractProtocol {
        @Override
        public void handle() {
            try {
                // Reads one line, answers it with the "ECHO " prefix and closes the connection;
                // one exchange per connection.
                getOut().println("ECHO " + getIn().readLine());
                moSocket.close();
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Protokoll des Clients: sendet sein viertes Argument und gibt die Antwort aus.
     */
    public static class SayProtocol extends AbstractProtocol {
        @Override
        public void handle() {
            try {
                // Sends the fourth argument and prints the single answer line to standard output,
                // which is the client's log.
                getOut().println(getArgs()[3]);
                System.out.println("ANTWORT: " + getIn().readLine());
                moSocket.close();
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
