/*
 * Command-line client that connects to a provider, performs a text handshake and then runs a
 * chosen sub-protocol on the open connection. Sub-protocol names map to classes loaded from a
 * Python script through Jython. main checks the arguments and instantiates the class named by the
 * third argument. It then opens the socket, sends the greeting line, expects the client greeting
 * back and sends the protocol name. On READY it hands the socket to the protocol thread. All
 * arguments, including host and port, reach the protocol through setArgs.
 */
package de.eltevio.planout.po2.portCommunicator.client;

import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.portCommunicator.AbstractProtocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.python.core.PyDictionary;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Der Client fuer die Portkommunikation gegen den PortCommunicatorProvider
 * */
public class PortCommunicatorClient {

	private static final Logger LOG = LoggerFactory.getLogger(PortCommunicatorClient.class);
	
	//Parameter 1 : Rechnername des Servers
	//Parameter 2 : Port
	//Parameter 3 : Teilprotokollname
	//Parameter 4-n: Teilprotokollsparamter
	public static void main(String[] args) {
		// Host, port and protocol name are all required; a shorter argument list ends the process
		// with status -1 before any connection is made.
		if (args.length < 3){
			LOG.error(JPOMessages.getString("p_po2_PCC_errorAufrufarg1") + JPOMessages.getString("p_po2_PCC_errorAufrufarg2"));
			System.exit(-1);
		}
		
		int liPORT = 0;
		try {
			// A non-numeric port throws NumberFormatException, which is caught below and ends the
			// process.
			liPORT = Integer.parseInt(args[1]);
		} catch (Exception ex){
			LOG.error(JPOMessages.getString("p_po2_PCC_errorPort1") + JPOMessages.getString("p_po2_PCC_errorPort2") + JPOMessages.getString("p_po2_PCC_errorPort3"));
			System.exit(-1);
		}
		
		String lstrHost = args[0];
		
		LOG.info("HOST: " + lstrHost);
		LOG.info("PORT: " + liPORT);
		LOG.info("PROTOKOLL: " + args[2] );
		LOG.info("Initialisiere Protokollklassen");
		Map loMap = initProtocolMap();
		
		//Hole Klasse des Teilprotokolls
		AbstractProtocol loCom = null;
		// The name must match a key produced by the script exactly, since lookup uses string
		// equality.
		if (!(loMap).keySet().contains(args[2])){
			LOG.error(JPOMessages.getString("p_po2_PCC_ProtNichtGef1") + JPOMessages.getString("p_po2_PCC_ProtNichtGef2"));
			System.exit(-1);
		} else {
			try {
				// newInstance needs a public no-argument constructor; a class that is not an
				// AbstractProtocol fails on the cast, which also ends the process.
				loCom = (AbstractProtocol)((Class)loMap.get(args[2])).newInstance();
				loCom.setArgs(args);
			} catch (Exception e){
				LOG.error("Unexpected error", e);
				System.exit(-1);
			}
		}
		
		try {
			LOG.debug(JPOMessages.getString("p_po2_PCC_startVerbaufbau"));
			Socket loSock = new Socket(lstrHost, liPORT);
			LOG.debug(JPOMessages.getString("p_po2_PCC_socketAufgebaut"));
			
			PrintWriter loOut = null;
			BufferedReader loIn = null;
			loOut = new PrintWriter(loSock.getOutputStream(),true);
            loIn = new BufferedReader(
                    new InputStreamReader(
                            loSock.getInputStream()));
            
            LOG.debug(JPOMessages.getString("p_po2_PCC_startStreams"));
            //Handshake starten
            loOut.write("HELLO PLANOUT-PORT-COMMUNICATOR\n");
            loOut.flush();
            
            // Each readLine blocks until the server sends a complete line.
            String lstrCurLine = loIn.readLine();
            if ("HELLO PLANOUT-PORT-COMMUNICATOR-CLIENT".equals(lstrCurLine)){
            	//Handshake verlaeuft positiv, sende Protokollstring zurück 
            	loOut.write(args[2] + "\n");
            	loOut.flush();
            	lstrCurLine = loIn.readLine();
            	if ("READY".equals(lstrCurLine)){
            		// After READY the protocol thread takes over the connection; main then returns
            		// while that thread keeps running.
            		loCom.setSocket(loSock);
            		loCom.start();
            	} else {
            		LOG.error(JPOMessages.getString("p_po2_PCC_errorReady1") + JPOMessages.getString("p_po2_PCC_errorReady2"));
            		System.exit(-1);
            	}
            } else {
            	LOG.error("Unexpected handshake response: " + lstrCurLine);
            	System.exit(-1);
            }
		} catch (UnknownHostException e) {
			LOG.error("Unexpected error", e);
		} catch (IOException e) {
			LOG.error("IOException error", e);
		}
	}
	
	 /**
	  * Runs the script and converts its PROTOCOL_MAP dictionary into a map from name string to
	  * Java class. Each key is taken as a string, and each value must convert to a Class.
	  */
	 private static Map initProtocolMap(){
        PythonInterpreter loInterpreter = new PythonInterpreter();
        loInterpreter.execfile("./scripts/LoadClientProtocolMap.py");
        PyDictionary loDict = (PyDictionary)loInterpreter.get("PROTOCOL_MAP");
        HashMap loMap = new HashMap();
        String lstrKey;
        Class loClass;
        for (int i = 0; i < loDict.keys().__len__(); i++){
        	lstrKey = loDict.keys().__getitem__(i).toString();
            loClass = (Class)loDict.get(new PyString(lstrKey)).__tojava__(Class.class);
            loMap.put(lstrKey, loClass);
            LOG.debug(lstrKey + " : " + loClass.toString());
        }
        
        return loMap;
	}
}
