package de.eltevio.server.resourcemanager;

import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.po2.dataObject.PO2Resource2;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ressourcenmanager des Servers (Bean "POResourcemanager"): Ressourcen als JPA-Entitäten, die
 * Ressourcenhierarchie und die Ressourcen-Unternehmen.
 */
public interface IPOResourceManager {

    Set<PO2Resource2> getAllResources() throws Exception;

    /**
     * Alle Ressourcen nach ihrer ID.
     */
    Map<Long, PO2Resource2> getAllResourceMap() throws Exception;

    /**
     * Die ID der Ressource und die IDs aller Ressourcen darunter (Kinder, Kindeskinder ...).
     */
    List<Long> calculateChildList(long plRootResource) throws Exception;

    /**
     * Speichert das Unternehmen (ID 0: neu) und liefert es wie gespeichert.
     */
    POResourceCompany addResourceCompany(POResourceCompany poCompany, String pstrUsername) throws Exception;

    List<POResourceCompany> getAllResourceCompanys() throws Exception;

    void deleteResourceCompany(POResourceCompany poCompany) throws Exception;
}
