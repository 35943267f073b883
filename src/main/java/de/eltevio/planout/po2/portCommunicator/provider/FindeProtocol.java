/*
 * Server-side handler for one new connection: it answers the client greeting, reads the requested
 * protocol name and starts the matching handler class on the same socket. The name-to-class map
 * comes from a Python script run through Jython in the constructor, so the map is reloaded for
 * every accepted connection.
 */
package de.eltevio.planout.po2.portCommunicator.provider;

import de.eltevio.planout.po2.portCommunicator.AbstractProtocol;

import java.util.HashMap;
import java.util.Map;

import org.python.core.PyDictionary;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse bietet die Methode fuer das Handling der Protokolle
 * */
public class FindeProtocol extends AbstractProtocol{

	private Map moProtocolMap = new HashMap();
	private static final Logger LOG = LoggerFactory.getLogger(FindeProtocol.class);
	
	public FindeProtocol(){
		super();
		moProtocolMap = initProtocolMap();
	}
	
	/**
	 * Stellt die Protokollkommunikation her
	 * */
	@Override
	public void handle(){
		String lstrCurLine;
		Class loProt;
		AbstractProtocol loCom;
		try {
			lstrCurLine = loIn.readLine();
			// Any first line other than the exact greeting gets an ILLEGAL OPERATION reply that
			// echoes the line, and handling ends there.
			if (lstrCurLine.equals("HELLO PLANOUT-PORT-COMMUNICATOR")){
				//Handshake begonnen, sende Antwort
				loOut.write("HELLO PLANOUT-PORT-COMMUNICATOR-CLIENT\n");
				loOut.flush();
				lstrCurLine = loIn.readLine();
				//Protokoll suchen  
				loProt = (Class)moProtocolMap.get(lstrCurLine);
				if (null != loProt){
					// READY is sent before instantiation, so a failure in the constructor or in
					// setSocket reaches a client that has already seen READY, as a single error
					// text line.
					loOut.write("READY\n");
					loOut.flush();
					//Teilprotokoll instanziieren und auf demselben Socket starten
					try {
						loCom = (AbstractProtocol)loProt.newInstance();
						loCom.setSocket(moSocket);
						// This thread finishes after start; the new handler owns the rest of the
						// exchange on the shared socket.
						loCom.start();						
					} catch (Exception ex){
						LOG.error("Unexpected error", ex);
						loOut.write("Fehler bei der Verarbeitung: " + ex.getLocalizedMessage() + "\n");
						loOut.flush();
					}
				} else {
					loOut.write("PROTOCOL NOT FOUND\n");
					loOut.flush();
				}
			} else {
				loOut.write("ILLEGAL OPERATION: " + lstrCurLine + "\n");
				loOut.flush();
			}			 
		} catch (Exception ex){
			LOG.error("Unexpected error", ex);
		}
	}

	private static Map initProtocolMap(){
        PythonInterpreter loInterpreter = new PythonInterpreter();
        loInterpreter.execfile("./scripts/LoadProviderProtocolMap.py");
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
