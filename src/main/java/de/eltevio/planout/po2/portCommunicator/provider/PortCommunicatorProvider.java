/*
 * Server thread that listens on a fixed port. For each accepted connection it turns on keep-alive
 * and starts a new FindeProtocol thread to run the handshake, so one slow client does not hold up
 * accepting others. The server socket is bound in the constructor, so a port already in use fails
 * there with IOException.
 */
package de.eltevio.planout.po2.portCommunicator.provider;

import de.eltevio.planout.common.language.JPOMessages;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * Dieses Modul stellt den PortCommnunicator als Thread dar, der auf
 * eingehende Verbindungen lauscht.
 * 
 **/
public class PortCommunicatorProvider extends Thread{

	private ServerSocket moServerSocket = null;
	private int miPort;
	private static final Logger LOG = LoggerFactory.getLogger(PortCommunicatorProvider.class);
	
	public PortCommunicatorProvider(int piPort) throws IOException {
		super();
		miPort = piPort;
		moServerSocket = new ServerSocket(miPort);		
	}
	
	@Override
	public void run(){
		super.run();
		Socket loClientSocket = null;
		FindeProtocol loProt;
		try {
			// accept blocks until a client connects. An IOException from it leaves the loop, and
			// the finally block closes the server socket, ending the service.
			while ((loClientSocket = moServerSocket.accept()) != null){
				try {
					loClientSocket.setKeepAlive(true);
					LOG.debug(JPOMessages.getString("p_po2_CP_verbAufbau"));
					loProt = new FindeProtocol();
					loProt.setSocket(loClientSocket);
					loProt.start();
				} catch (Exception ex){
					LOG.error("Unexpected error", ex);
					try {
						loClientSocket.close();
					} catch (IOException closeEx) {
						LOG.error("unexpected error", closeEx);
					}
				}
			}
		} catch (IOException e) {
			LOG.error("Unexpected error", e);
		} finally {
			try {
				moServerSocket.close();
			} catch (IOException e) {
				LOG.error("unexpected error", e);
			}
        }
	}
}
