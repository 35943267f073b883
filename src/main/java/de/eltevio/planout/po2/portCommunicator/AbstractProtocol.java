/*
 * Base for a protocol handler that runs on its own thread over one socket connection. A caller
 * must call setSocket before start, because run stops at once when no socket is set. Subclasses
 * implement handle and read and write through the shared reader and writer. Any exception from
 * handle is logged, and its message is written back to the peer.
 */
package de.eltevio.planout.po2.portCommunicator;

import de.eltevio.planout.common.language.JPOMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstrakte Basis fuer die Behandlung von Protokollen 
 * 
 */
public abstract class AbstractProtocol extends Thread {

	protected Socket moSocket = null;
	protected PrintWriter loOut = null;
	protected BufferedReader loIn = null;
	protected String[] moArgs = null;
	private static final Logger LOG = LoggerFactory.getLogger(AbstractProtocol.class);

	/**
	 * Setzt das Socket
	 * */
	public void setSocket(Socket poSock) throws IOException{
		moSocket = poSock;
		// The writer is created with auto-flush, which only acts on println, printf and format
		// calls, so code that uses write flushes by hand.
		loOut = new PrintWriter(poSock.getOutputStream(),true);
		loIn = new BufferedReader(
                new InputStreamReader(
                        poSock.getInputStream()));
	}
	
	/**
	 * Gibt den PrintWriter des Sockets zurueck
	 * */
	public PrintWriter getOut(){
		return loOut;
	}
	
	/**
	 * Setzt die Argumente
	 * */
	public void setArgs(String[]args){
		moArgs = args;
	}
	
	/**
	 * Gibt die Argumente refernziert zurueck
	 * */
	public String[] getArgs(){
		return moArgs;
	}
	
	/**
	 * Gibt den BufferedReader des Sockets zurueck
	 * */
	public BufferedReader getIn(){
		return loIn;
	}
	
	public abstract void handle();
	
	@Override
	public void run(){
		// Without setSocket the reader and writer are also null, so returning here keeps handle
		// from running without streams.
		if (null == moSocket){
			LOG.error(JPOMessages.getString("p_po2_AP_socketinit"));
			return;
		}
		try {
			handle();
		} catch (Exception ex){
			LOG.error("Unexpected error", ex);
			this.getOut().write("Fehler in der Verarbeitung aufgetreten!!" + ex.getMessage());
			this.getOut().flush();
		}
    }
}
