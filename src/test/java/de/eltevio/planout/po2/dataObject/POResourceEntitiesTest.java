/*
 * Persists a resource and a capacity change that points to it, and reads both back in separate
 * transactions. It then checks in memory how PO2CapacityChangeDay handles activation.
 */
package de.eltevio.planout.po2.dataObject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.eltevio.server.POEntityTestDatabase;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Eine Ressource mit einer Kapazitätsänderung wird gespeichert und wieder geladen; ein Tag hält
 * höchstens eine aktive Änderung.
 */
class POResourceEntitiesTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        moDb = new POEntityTestDatabase(moDir);
    }

    @AfterAll
    static void tearDown() {
        moDb.close();
    }

    @Test
    void resourceWithCapacityChangeIsStoredAndLoaded() {
        long llResID = moDb.inTransaction(loEm -> {
            PO2Resource2 loRes = new PO2Resource2();
            loRes.setShortName("Maier");
            loRes.setEmailTo("maier@example.org");
            loEm.persist(loRes);
            PO2CapacityChange loChange = new PO2CapacityChange();
            // The resource ID exists only after persist, so the resource must be persisted before
            // the change.
            loChange.setResourceFK(loRes.getID());
            loChange.setCalendarDayFK(42L);
            loChange.setActive(true);
            loChange.setChangeType("Urlaub");
            loEm.persist(loChange);
            return loRes.getID();
        });

        PO2Resource2 loRes = moDb.inTransaction(loEm -> loEm.find(PO2Resource2.class, llResID));
        assertEquals("maier@example.org", loRes.getEmailTo());
        // The query selects the resource's active changes, and exactly one is expected.
        List<?> loChanges = moDb.inTransaction(loEm -> loEm
                .createQuery("from PO2CapacityChange where resourceFK = :res and active = true").setParameter("res", llResID).getResultList());
        assertEquals(1, loChanges.size());
        PO2CapacityChange loChange = (PO2CapacityChange) loChanges.get(0);
        assertEquals(42L, loChange.getCalendarDayFK());
        assertEquals("Urlaub", loChange.getChangeType());

        PO2CapacityChangeDay loDay = new PO2CapacityChangeDay();
        loDay.activateCapacityChange(loChange);
        PO2CapacityChange loSick = new PO2CapacityChange();
        // Activating a second change makes it the active one while the first stays in the list, so
        // the day holds two changes with one active.
        loDay.activateCapacityChange(loSick);
        assertSame(loSick, loDay.getActiveChange());
        assertEquals(2, loDay.getChanges().size());
        // A capacity day built with null as its last argument has no active change.
        assertNull(new PO2CapacityDay(llResID, 1L, 0L, null).getCapacityChanges().getActiveChange());
    }
}
