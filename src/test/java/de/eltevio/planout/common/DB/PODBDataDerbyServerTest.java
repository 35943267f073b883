/*
 * Starts a Derby network server on a free port as an outside owner, then connects and disconnects
 * a PODBDataDerbyServer on that same port. A final ping against the outside server shows it was
 * neither taken over nor shut down.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.server.PO2ServerApplication;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;

/**
 * Ist der Port des Derby-Netzwerkservers schon von einem fremden belegt (etwa ein zweiter Server
 * auf derselben Maschine), übernimmt der Server ihn nicht und fährt ihn beim Trennen nicht herunter.
 */
class PODBDataDerbyServerTest {

    @Test
    void foreignNetworkServerOnThePortStaysUp() throws Exception {
        int liPort;
        // Port 0 lets the operating system choose a free port, and the socket is closed again so
        // that Derby can bind to it.
        try (ServerSocket loFree = new ServerSocket(0)) {
            liPort = loFree.getLocalPort();
        }
        NetworkServerControl loForeign = new NetworkServerControl(InetAddress.getByName("localhost"), liPort);
        loForeign.start(null);
        try {
            // start returns before the server accepts connections, so ping is retried every 100
            // ms, 51 tries over about five seconds, and the last failure is rethrown.
            for (int i = 0; ; i++) {
                try {
                    loForeign.ping();
                    break;
                } catch (Exception ex) {
                    if (i >= 50) {
                        throw ex;
                    }
                    Thread.sleep(100);
                }
            }
            JPOInterface loApp = PO2ServerApplication.getInstance();
            PODBDataDerbyServer loData = new PODBDataDerbyServer(loApp, loApp.getIni());
            loData.setHost("localhost");
            loData.setPort(String.valueOf(liPort));
            loData.postConnect();
            loData.postDisconnect();
            // This throws if postDisconnect shut the outside server down.
            loForeign.ping();
        } finally {
            loForeign.shutdown();
        }
    }
}
