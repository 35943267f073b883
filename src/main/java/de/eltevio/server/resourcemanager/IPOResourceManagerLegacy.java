package de.eltevio.server.resourcemanager;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2ResourceRole;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Ressourcen-Delegate des Servers (Bean POResourceManagerLegacy): Ressourcen und Ressourcenrollen
 * aus dem Puffer lesen, schreiben, löschen, Rollen zuordnen und Ressourcen-Unternehmen verwalten.
 */
public interface IPOResourceManagerLegacy {

    /**
     * Alle Ressourcen und Rollen.
     */
    List<JPOInterfaceResource> getAllInterfaceResources() throws Exception;

    List<PO2ResourceRole> getAllResourceRoles() throws Exception;

    List<PO2Resource> getAllResources() throws Exception;

    /**
     * Ressourcen und Rollen ohne Elternressource.
     */
    List<JPOInterfaceResource> getAllRootInterfaceResources() throws Exception;

    /**
     * Die Ressource mit der ID, null wenn es sie nicht gibt.
     */
    JPOInterfaceResource getResource(long plResourceID) throws Exception;

    /**
     * Schreibt die Ressource (ID 0: neu) und liefert sie, wie sie danach gespeichert ist.
     */
    JPOInterfaceResource writeResource(JPOInterfaceResource poResources, String pstrUserName) throws Exception;

    List<JPOInterfaceResource> writeResource(List<JPOInterfaceResource> poResources, String pstrUserName) throws Exception;

    /**
     * Ordnet die Ressource mit dem Faktor der Rolle zu.
     */
    void addResourceToRole(long plResource, long plRole, int plFactor) throws Exception;

    /**
     * Löscht die Ressource mit allen Kindern bzw. die Rolle.
     */
    void deleteResource(long plResourceID) throws Exception;

    void reloadAllResources() throws Exception;

    POResourceCompany addResourceCompany(POResourceCompany poRes, String pstrUsername) throws RemoteException;

    List<POResourceCompany> getAllResourceCompanys() throws RemoteException;

    /**
     * Löscht das Unternehmen; abgelehnt, solange eine Ressource darauf zeigt.
     */
    void deleteResourceCompany(POResourceCompany poCompany) throws RemoteException;
}
