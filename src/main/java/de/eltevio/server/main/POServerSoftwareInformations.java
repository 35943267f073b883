package de.eltevio.server.main;

import java.io.Serializable;

/**
 * Angaben zur Software des Servers und seiner Datenbank.
 */
public class POServerSoftwareInformations implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appName;
    public String DBInfo;
    public String DBMS;
    public String DBVersion;
    public String rmiPort;
    public String softwareVersion;
}
