package de.eltevio.server.main;

import java.io.Serializable;

/**
 * Angaben zur Client-Schnittstelle des Servers: Port und Servername.
 */
public class PORMIConnectionInformations implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mstrPort;
    public String mstrRMIServer;
}
