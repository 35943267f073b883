/*
 * Round-trips a user through a temporary database. One transaction persists a role, a group and a
 * user that carries a group link and a resource link; a second transaction loads the user by login
 * name. The assertions check that each link and audit field comes back. POEntityTestDatabase holds
 * the database for the whole class, and inTransaction returns the lambda's result.
 */
package de.eltevio.planout.common.dataObject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.server.POEntityTestDatabase;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ein Benutzer mit Rolle, Gruppe und Ressource wird gespeichert und wieder geladen.
 */
class POUserEntitiesTest {

    @TempDir
    static Path moDir;

    private static POEntityTestDatabase moDb;

    @BeforeAll
    static void setUp() throws Exception {
        moDb = new POEntityTestDatabase(moDir);
    }

    @AfterAll
    static void tearDown() {
        // Closed once after all tests, since one database serves the whole class.
        moDb.close();
    }

    @Test
    void userWithGroupRoleAndResourceIsStoredAndLoaded() {
        long llUserID = moDb.inTransaction(loEm -> {
            PORole2 loRole = new PORole2();
            loRole.setShortName("Planer");
            loRole.getCommonDataProps().updateCreationFields("test");
            // The role and the group are persisted on their own, before the user that refers to
            // them.
            loEm.persist(loRole);

            POGroup2 loGroup = new POGroup2();
            loGroup.setShortName("Team");
            loEm.persist(loGroup);

            POSingleUser2 loUser = new POSingleUser2();
            loUser.setLoginName("anna");
            loUser.setShortName("anna");
            loUser.setPassword("geheim");
            loUser.setActiv(true);
            loUser.setRole(loRole);
            POGroupUserRelation2 loRel = new POGroupUserRelation2();
            loRel.setSingleUser(loUser);
            loRel.setUserGroup(loGroup);
            loRel.getUpdateAndCreateFields().updateCreationFields("test");
            // The link objects are only added to the user's collections and never persisted
            // explicitly; the test expects them to be stored along with the user.
            loUser.getGroups().add(loRel);
            POUserResourceRelation loRes = new POUserResourceRelation();
            loRes.setResourceFK(7);
            loUser.getUserResourceRelations().add(loRes);
            loEm.persist(loUser);
            return loUser.getID();
        });

        POSingleUser2 loLoaded = moDb.inTransaction(loEm -> (POSingleUser2) loEm
                .createQuery("from POSingleUser2 where loginName = :name").setParameter("name", "anna").getSingleResult());
        assertEquals(llUserID, loLoaded.getID());
        assertTrue(loLoaded.getActiv());
        assertEquals("Planer", loLoaded.getRole().getShortName());
        assertEquals("test", loLoaded.getRole().getCommonDataProps().getCreatedBy());
        POGroupUserRelation2 loRel = loLoaded.getGroups().iterator().next();
        assertEquals("Team", loRel.getUserGroup().getShortName());
        // Read from the group side: the group lists the one user linked from the user side.
        assertEquals(1, loRel.getUserGroup().getUsers().size());
        assertTrue(!loRel.getUpdateAndCreateFields().isCreationClear());
        POUserResourceRelation loRes = loLoaded.getUserResourceRelations().iterator().next();
        assertEquals(7L, loRes.getResourceFK());
        // Only the resource key was set by hand; the user key is expected to hold the saved user's
        // ID.
        assertEquals(llUserID, loRes.getUserFK().longValue());
    }
}
