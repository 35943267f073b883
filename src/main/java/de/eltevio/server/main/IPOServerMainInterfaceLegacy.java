package de.eltevio.server.main;

import de.eltevio.planout.common.dataObject.PODBUser;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.license.POClientData;
import de.eltevio.planout.po2.dataObject.PO2Element;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Schnittstelle des Server-Hauptdienstes {@link POServerMainInterfaceLegacy}, wie die Clients ihn
 * (über HTTP-Invoker) erreichen.
 */
public interface IPOServerMainInterfaceLegacy {

    /**
     * Führt das Server-Skript ServerDefaultScript mit diesen Parametern aus.
     */
    @Deprecated
    void RunServerScript(HashMap<String, String> poParameters) throws RemoteException;

    /**
     * Ruft nach dem Speichern eines Projekts die registrierten Trigger und das Benutzerskript auf.
     */
    void callAfterProjectSaveTrigger(long projectId, long clientId) throws Exception;

    /**
     * Ruft vor dem Löschen eines Projekts die registrierten Trigger und das Benutzerskript auf.
     */
    void callBeforeProjectDeleteTrigger(long plProjectID) throws Exception;

    /**
     * Erreichbarkeitstest: liefert die Serverzeit.
     */
    @Deprecated
    Date echo() throws RemoteException;

    /**
     * Meldet den Client ab und gibt seine Lizenz frei.
     */
    void logoutClient(long plClientID) throws RemoteException;

    /**
     * Alle Elemente.
     */
    Set<PO2Element> getAllElemetns() throws Exception;

    /**
     * Prüft Benutzer und Passwort und liefert die INI-Werte des Benutzers samt DB-Zugang.
     */
    PODBUser readIniValue(PODBUser poDBUser) throws Exception;

    /**
     * Meldet einen Client an (vergibt eine Lizenz) und liefert seine Client-Daten.
     */
    POClientData registerClient(String pstrApplication, String pstrUserName, String pstrClientHostName, String pstrClientIPnPort)
            throws RemoteException, POExpectedException;

    /**
     * Ruft die Methode des Server-Skripts ServerDefaultScript2 auf.
     */
    Object runServerScript2(String pstrMethod, Map<String, Serializable> poParameters) throws RemoteException;

    /**
     * Sendet eine Mail über Exchange.
     */
    void sendMail(String pstrSubject, String pstrMessage, String pstrReceiver) throws RemoteException;

    /**
     * Schreibt die INI-Werte des Benutzers; liefert "" oder den Fehlertext.
     */
    String writeIniValue(PODBUser poDBUser) throws RemoteException;

    /**
     * Lebenszeichen des Clients; false, wenn der Server den Client nicht (mehr) kennt.
     */
    boolean clientHeartBeat(long clientID);
}
