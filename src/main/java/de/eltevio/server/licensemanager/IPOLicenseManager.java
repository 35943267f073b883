package de.eltevio.server.licensemanager;

import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.poServer.dataObject.POActiveClient;

/**
 * Lizenzverwaltung des Servers: vergibt und entzieht Client-Lizenzen und kennt die aktiven
 * Clients.
 */
public interface IPOLicenseManager {

    /**
     * Vergibt eine Lizenz an einen Client und liefert seine neue lokale ID.
     *
     * @throws POExpectedException wenn keine Lizenz frei ist
     */
    POLicensemanager.LocalClientID grantLicence(String pstrClientHostName, String pstrUserName,
            String pstrClientIPnPort, String pstrApplication) throws POExpectedException;

    /**
     * Gibt die Lizenz des Clients wieder frei.
     */
    void releaseLicence(long plClientID) throws Exception;

    /**
     * Daten der geladenen Lizenz.
     */
    POLicenseData getLicenseData();

    /**
     * Liefert die Client-ID zur ID eines Flex-Clients.
     */
    long searchForFlexClientsID(String pstrFlexClientID);

    /**
     * Liefert den aktiven Client zur ID oder null.
     */
    POActiveClient getActiveClient(long plClientID);

    /**
     * Lebenszeichen eines Clients: true, solange er eine Lizenz hält; false, wenn der Server ihn
     * nicht (mehr) kennt und der Client sich neu anmelden muss.
     */
    boolean clientHeartBeat(long plClientID);

    /**
     * Stand der Lizenzverwaltung: Quelle der Lizenz, belegte Lizenzen und die vier Namenslisten.
     */
    POLicenseinformations getLicensInformations();

    /**
     * Übernimmt die vier Namenslisten aus den Informationen und speichert sie.
     */
    void setLicensInformations(POLicenseinformations poInfos) throws Exception;

    /** Rechner mit Vollversions-Lizenz, je Eintrag ein Rechnername. */
    String[] getFullComputerLicense();

    void setFullComputerLicense(String[] pstrList);

    /** Benutzer mit Vollversions-Lizenz, je Eintrag ein Anmeldename. */
    String[] getFullUserLicense();

    void setFullUserLicense(String[] pstrList);

    /** Rechner mit Viewer-Lizenz. */
    String[] getViewerComputerLicense();

    void setViewerComputerLicense(String[] pstrList);

    /** Benutzer mit Viewer-Lizenz. */
    String[] getViewerUserLicense();

    void setViewerUserLicense(String[] pstrList);
}
