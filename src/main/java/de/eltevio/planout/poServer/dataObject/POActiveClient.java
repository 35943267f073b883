/*
 * Serializable record of one client registered with the server, holding host, user, client ID, IP
 * and port, application and the flex client ID as public strings filled by the constructor. Only
 * the user name has a getter; the other fields are read directly.
 */
package de.eltevio.planout.poServer.dataObject;

import java.io.Serializable;

/**
 * Ein beim Server angemeldeter Client: Rechner, Benutzer, Client-ID, Adresse (IP und Port),
 * Anwendung und die ID des Flex-Clients.
 */
public class POActiveClient implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mstrHostName;
    public String mstrUserName;
    public String mstrClientID;
    public String mstrIPnPort;
    public String mstrApplication;
    public String mstrFlexClientID;

    public POActiveClient(String pstrHostName, String pstrUserName, String pstrClientID, String pstrIPnPort,
            String pstrApplication, String pstrFlexClientID) {
        mstrHostName = pstrHostName;
        mstrUserName = pstrUserName;
        mstrClientID = pstrClientID;
        mstrIPnPort = pstrIPnPort;
        mstrApplication = pstrApplication;
        mstrFlexClientID = pstrFlexClientID;
    }

    public String getUserName() {
        return mstrUserName;
    }
}
