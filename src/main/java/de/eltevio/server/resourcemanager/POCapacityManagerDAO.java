/*
 * Loads, writes and filters capacity changes through JPA. Loading groups every stored change into
 * a map from resource to calendar day to that day's changes. As a side effect, loading also tells
 * the capacity calculator client to drop what it has buffered. So a fresh load and a cleared
 * calculator always go together. Writing merges the changes one by one inside a single
 * transaction. Reading returns only the rows whose active flag is true.
 */
package de.eltevio.server.resourcemanager;

import de.eltevio.planout.common.util.POCapacityCalculatorClient;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Liest und schreibt die Kapazitätsänderungen über JPA.
 */
@Repository("POCapacityManagerDAO")
public class POCapacityManagerDAO implements IPOCapacityManagerDAO {

    @PersistenceContext
    private EntityManager moEntityManager;

    @Override
    @Transactional(readOnly = true)
    public Map<Long, Map<Long, PO2CapacityChangeDay>> loadAllCapacityChanges() throws Exception {
        Map<Long, Map<Long, PO2CapacityChangeDay>> loResult = new HashMap<>();
        // Sorting by ID means each day's changes are added in the order they were stored.
        // computeIfAbsent creates the inner map and the day object the first time a resource or
        // day appears.
        for (PO2CapacityChange loChange : moEntityManager
                .createQuery("from PO2CapacityChange order by ID", PO2CapacityChange.class).getResultList()) {
            // wie gespeichert übernehmen, ohne die anderen Änderungen des Tages zu deaktivieren
            loResult.computeIfAbsent(loChange.getResourceFK(), llRes -> new HashMap<>())
                    .computeIfAbsent(loChange.getCalendarDayFK(), llDay -> new PO2CapacityChangeDay())
                    .getChanges().add(loChange);
        }
        // neu geladen wird nach jeder Änderung: was der Kapazitätsrechner gepuffert hat, ist veraltet
        POCapacityCalculatorClient.clearCapacityChanges();
        return loResult;
    }

    @Override
    @Transactional
    public void writeCapacityChanges(Set<PO2CapacityChange> poChanges) throws Exception {
        for (PO2CapacityChange loChange : poChanges) {
            // merge inserts or updates depending on the entity's ID and returns a managed copy.
            // That copy is not kept, so the objects in poChanges stay detached.
            moEntityManager.merge(loChange);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public Set<PO2CapacityChange> readActiveChanges() throws Exception {
        // The result list is copied into a HashSet, so its order is lost and rows that are equal
        // by equals() collapse into one.
        return new HashSet<>(moEntityManager
                .createQuery("from PO2CapacityChange where active = true", PO2CapacityChange.class).getResultList());
    }
}
