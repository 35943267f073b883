package de.eltevio.server.resourcemanager;

import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;

import java.util.Map;
import java.util.Set;

/**
 * Datenbankzugriff auf die Kapazitätsänderungen (T_CAPACITY_CHANGE).
 */
public interface IPOCapacityManagerDAO {

    /**
     * Alle Änderungen: Ressource → Kalendertag → Änderungen des Tages.
     */
    Map<Long, Map<Long, PO2CapacityChangeDay>> loadAllCapacityChanges() throws Exception;

    /**
     * Speichert die Änderungen (ID 0: neu).
     */
    void writeCapacityChanges(Set<PO2CapacityChange> poChanges) throws Exception;

    Set<PO2CapacityChange> readActiveChanges() throws Exception;
}
