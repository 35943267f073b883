package de.eltevio.server.resourcemanager;

import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2CapacityDay;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Kapazitätsmanager des Servers: Kapazitätsänderungen je Ressource und Kalendertag, und die
 * Kapazitäten der Ressourcen (Tage seit 1970).
 */
public interface IPOCapacityManager {

    /**
     * Lädt die Kapazitätsänderungen neu in den Puffer.
     */
    void init();

    /**
     * Alle Änderungen aus der Datenbank: Ressource → Kalendertag → Änderungen des Tages.
     */
    Map<Long, Map<Long, PO2CapacityChangeDay>> getAllCapacityChanges() throws Exception;

    /**
     * Kapazitäten aller Ressourcen vom Tag plFrom bis plUntil: Ressource → Tag → Kapazität.
     */
    Map<Long, Map<Long, PO2CapacityDay>> getAllCapacities(long plFrom, long plUntil) throws Exception;

    List<PO2CapacityDay> getCapacities(long plResource, long plFrom, long plUntil) throws RemoteException;

    /**
     * Übernimmt die Änderungen (nur Ressourcen der untersten Ebene).
     */
    void proceedCapacityChange(List<PO2CapacityChange> poChanges) throws Exception;

    /**
     * Kopie der Änderungen einer Ressource nach Kalendertag.
     */
    Map<Long, PO2CapacityChangeDay> getChangeMap(long plResourceID) throws Exception;

    /**
     * Setzt die aktiven Änderungen der Ressource, ihrer Kinder und der Kalendertage inaktiv.
     */
    void clearCapacityChanges(long plRootResource, Set<Long> poDays) throws Exception;

    Set<PO2CapacityChange> getActiveChanges() throws Exception;
}
