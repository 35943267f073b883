/*
 * Runs the user manager's tasks end to end against one server that is started once for the class
 * in a temporary directory. All tests share that database, so each one creates users under its own
 * login names. Each test saves or changes data through the manager and then checks both what the
 * manager reads back and the raw rows via count, in some cases after seeding tables directly with
 * exec. The recording Exporter bean from the Spring context shows which saves were exported.
 */
package de.eltevio.server.usermanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.dataObject.POGUIComponent2;
import de.eltevio.planout.common.dataObject.POGroup2;
import de.eltevio.planout.common.dataObject.POGroupUserRelation2;
import de.eltevio.planout.common.dataObject.PORole2;
import de.eltevio.planout.common.dataObject.PORoleGUI2;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.server.common.POBaseService;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Die Aufgaben der Benutzerverwaltung über POUsermanager auf Derby.
 */
class POUsermanagerTest {

    /**
     * Client ID passed to the manager's save and delete calls; the lock test uses its own numbers
     * 1 and 2 instead.
     */
    private static final long CLIENT = POBaseService.DUMMY_CLIENT_ID;

    @TempDir
    static Path moDir;

    private static POUserTestServer moServer;

    @BeforeAll
    static void setUp() throws Exception {
        moServer = POUserTestServer.start(moDir);
    }

    @AfterAll
    static void tearDown() throws Exception {
        moServer.close();
    }

    /**
     * The password is always pw- plus the login name, which checksAndChangesPasswords relies on;
     * the cast assumes saveUser returns the saved single user with its ID set.
     */
    private static POSingleUser2 saveNewUser(String pstrLogin, boolean pbAdmin) throws Exception {
        POSingleUser2 loUser = new POSingleUser2();
        loUser.setLoginName(pstrLogin);
        loUser.setShortName(pstrLogin);
        loUser.setPassword("pw-" + pstrLogin);
        loUser.setActiv(true);
        loUser.setAdmin(pbAdmin);
        return (POSingleUser2) moServer.users().saveUser(CLIENT, loUser);
    }

    @Test
    void startCreatesSystemAndAdminUserOnce() throws Exception {
        // The system user is found by login name here, yet findSingleUser below returns null for
        // it, so only the admin account is visible as a single user.
        assertNotEquals(-1L, moServer.users().getIDByLoginName("__SYSTEM__"));
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM T_USER WHERE PTS_LOGIN_NAME = 'planout' AND ADMIN = 1 AND ACTIV = 1"));
        assertNotNull(moServer.users().findSingleUser("planout"));

        // After rebuilding the context over the same database the count must still be 2, which
        // shows that starting up does not create the system and admin users a second time.
        moServer.startContext();
        assertEquals(2, moServer.count("SELECT COUNT(*) FROM T_USER WHERE PTS_LOGIN_NAME IN ('__SYSTEM__', 'planout')"));
        assertNotNull(moServer.users().findSingleUser("planout"));
        assertNull(moServer.users().findSingleUser("__SYSTEM__"));
    }

    @Test
    void createEditAndDeleteUsers() throws Exception {
        POSingleUser2 loA = saveNewUser("anna", false);
        POSingleUser2 loB = saveNewUser("bert", false);
        // IDs are expected to be positive and to rise in save order, here bert after anna.
        assertTrue(loA.getID() > 0 && loB.getID() > loA.getID());
        // The exporter is the bean from the context, so saving a user must produce an entry such
        // as USER:12 for a user with ID 12.
        assertTrue(moServer.bean(POUserTestServer.Exporter.class).moExported.contains("USER:" + loB.getID()));

        loA.setLongName("Anna Albers");
        moServer.users().saveUser(CLIENT, loA);
        assertEquals("Anna Albers", moServer.users().findSingleUser(loA.getID()).getLongName());
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM T_USER WHERE LONG_NAME = 'Anna Albers'"));

        // The user is reloaded before deletion, and afterwards neither the manager nor the table
        // may still hold it.
        moServer.users().deleteUser(moServer.users().findSingleUser(loB.getID()));
        assertNull(moServer.users().findSingleUser(loB.getID()));
        assertEquals(0, moServer.count("SELECT COUNT(*) FROM T_USER WHERE USER_ID = ?", loB.getID()));
    }

    @Test
    void groupsKeepTheirMembers() throws Exception {
        POSingleUser2 loC = saveNewUser("carl", false);
        POSingleUser2 loD = saveNewUser("dora", false);
        POGroup2 loGroup = new POGroup2();
        loGroup.setShortName("team");
        loGroup.setLoginName("Gteam");
        // Each relation points to both the user and the group and is added to the group's list;
        // saving the group is expected to store both rows of the relation table.
        for (POSingleUser2 loUser : Arrays.asList(loC, loD)) {
            POGroupUserRelation2 loRel = new POGroupUserRelation2();
            loRel.setSingleUser(loUser);
            loRel.setUserGroup(loGroup);
            loGroup.getUsers().add(loRel);
        }
        long llGroupID = moServer.users().saveUser(CLIENT, loGroup).getID();

        POGroup2 loLoaded = moServer.users().getAllGroupsMap().get(llGroupID);
        assertEquals(2, loLoaded.getUsers().size());
        // Membership is visible from the user's side too: the reloaded carl belongs to exactly one
        // group.
        assertEquals(1, moServer.users().findSingleUser(loC.getID()).getGroups().size());

        // Removing dora's relation from the loaded group and saving it must delete exactly that
        // row and leave one in the relation table.
        loLoaded.getUsers().removeIf(r -> r.getSingleUser().getID() == loD.getID());
        moServer.users().saveUser(CLIENT, loLoaded);
        assertEquals(1, moServer.users().getAllGroupsMap().get(llGroupID).getUsers().size());
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM POGROUPUSERRELATION2 WHERE USERGROUP = ?", llGroupID));

        // Deleting the group must remove its remaining relation rows as well, which the count of 0
        // checks.
        moServer.users().deleteUser(moServer.users().getAllGroupsMap().get(llGroupID));
        assertNull(moServer.users().getAllGroupsMap().get(llGroupID));
        assertEquals(0, moServer.count("SELECT COUNT(*) FROM POGROUPUSERRELATION2 WHERE USERGROUP = ?", llGroupID));
    }

    @Test
    void rolesKeepTheirGuiRights() throws Exception {
        // Seeds three GUI components directly; the next assertion expects the first component
        // returned to carry the other two as children.
        moServer.exec("INSERT INTO POGUICOMPONENT2 (ID, IDENTIFIER) VALUES (101, 'menu'), (102, 'menu.open'), (103, 'menu.save')");
        List<POGUIComponent2> loComps = moServer.users().getAllGUIComponents();
        assertEquals(2, loComps.get(0).getChildren().size());

        PORole2 loRole = new PORole2();
        loRole.setShortName("planer");
        PORoleGUI2 loRight = new PORoleGUI2();
        // The right refers to component 103 by foreign key and is stored disabled; the reloaded
        // role must keep both facts.
        loRight.setGUIFK(103);
        loRight.setEnabled(false);
        loRole.getRoleGUIs().add(loRight);
        long llRoleID = moServer.users().saveRole(CLIENT, loRole).getID();
        PORole2 loLoaded = moServer.users().findRole("planer");
        assertEquals(1, loLoaded.getRoleGUIs().size());
        assertFalse(loLoaded.getRoleGUIs().iterator().next().getEnabled());

        loLoaded.setLongName("Planer");
        // Clearing the rights and saving must delete the role's rows in the rights table while the
        // new long name is kept.
        loLoaded.getRoleGUIs().clear();
        moServer.users().saveRole(CLIENT, loLoaded);
        assertEquals(0, moServer.count("SELECT COUNT(*) FROM POROLEGUI2 WHERE ROLEFK = ?", llRoleID));
        assertEquals("Planer", moServer.users().findRole("planer").getLongName());

        moServer.users().deleteRole(CLIENT, moServer.users().findRole("planer"));
        assertNull(moServer.users().findRole("planer"));
    }

    @Test
    void copiesSettingsToOtherUsers() throws Exception {
        POSingleUser2 loFrom = saveNewUser("emil", false);
        POSingleUser2 loTo = saveNewUser("frida", false);
        // Seeds two properties and gives the source user a value for each; after copying, the
        // target must have the value for property 5 and no row at all for property 29.
        moServer.exec("INSERT INTO POAPPPROPERTY2 (ID, NAME, VALUE) VALUES (5, 'farbe', 'rot'), (29, 'fenster', '')");
        moServer.exec("INSERT INTO T_USER_PROPERTY (USER_PROPERTY_ID, USER_FK, PROPERTY_FK, VALUE) VALUES (9001, ?, 5, 'blau'), (9002, ?, 29, 'x')",
                loFrom.getID(), loFrom.getID());
        moServer.users().copyUserSettings(loFrom.getID(), Arrays.asList(loTo.getID()));
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM T_USER_PROPERTY WHERE USER_FK = ? AND PROPERTY_FK = 5 AND VALUE = 'blau'", loTo.getID()));
        assertEquals(0, moServer.count("SELECT COUNT(*) FROM T_USER_PROPERTY WHERE USER_FK = ? AND PROPERTY_FK = 29", loTo.getID()));
    }

    @Test
    void findsDuplicateLoginNames() throws Exception {
        POSingleUser2 loG = saveNewUser("gerd", false);
        assertTrue(moServer.users().checkExistingLoginName("gerd"));
        // The two-argument form ignores the user with the given ID, so gerd's own name does not
        // count as a duplicate, while for any other ID, here gerd's plus 1000, it does.
        assertFalse(moServer.users().checkExistingLoginName(loG.getID(), "gerd"));
        assertTrue(moServer.users().checkExistingLoginName(loG.getID() + 1000, "gerd"));
    }

    @Test
    void checksAndChangesPasswords() throws Exception {
        POSingleUser2 loH = saveNewUser("hans", false);
        IPOUsermanager loUm = moServer.users();
        assertTrue(loUm.checkPassword("pw-hans", "hans"));
        assertFalse(loUm.checkPassword("falsch", "hans"));
        // With the third argument true the check fails for hans even with the right password but
        // succeeds for the admin created at start with login and password planout.
        assertFalse(loUm.checkPassword("pw-hans", "hans", true));
        assertTrue(loUm.checkPassword("planout", "planout", true));

        // The return codes traced here: 2 for a wrong old password, 1 for an unknown login, 0 for
        // success, after which only the new password is accepted.
        assertEquals(2, loUm.changePassword("hans", "falsch", "neu"));
        assertEquals(1, loUm.changePassword("niemand", "x", "neu"));
        assertEquals(0, loUm.changePassword("hans", "pw-hans", "neu"));
        assertTrue(loUm.checkPassword("neu", "hans"));
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM T_USER WHERE USER_ID = ? AND PASSWORD = 'neu'", loH.getID()));

        // The user is reloaded before being deactivated; once inactive, even the correct password
        // fails the check.
        loH = loUm.findSingleUser(loH.getID());
        loH.setActiv(false);
        loUm.saveUser(CLIENT, loH);
        assertFalse(loUm.checkPassword("neu", "hans"));
    }

    @Test
    void lockRefusesSecondClient() throws Exception {
        POSingleUser2 loI = saveNewUser("ines", false);
        // A lock held by client 1 refuses client 2 until client 1 releases it; the last unlock
        // leaves no lock on ines behind.
        assertTrue(moServer.users().lockUser(1, loI.getID()));
        assertFalse(moServer.users().lockUser(2, loI.getID()));
        assertTrue(moServer.users().getAllUserAndGroupLocks().containsKey(loI.getID()));
        moServer.users().unlockUser(1, loI.getID());
        assertTrue(moServer.users().lockUser(2, loI.getID()));
        moServer.users().unlockUser(2, loI.getID());
    }
}
