/*
 * Posts forms to the user administration servlet on a running user test server and checks
 * redirects, flash messages in the session and rows in T_USER and the relation tables. post fills
 * a request from name and value pairs and returns the redirect target, takeFlash reads and removes
 * a session attribute, and count queries the database directly, so each test checks both what the
 * page reports and what was stored. The tests share one server and database, and each creates
 * users under its own login names.
 */
package de.eltevio.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.server.main.POServerMain;
import de.eltevio.server.usermanager.IPOUsermanager;
import de.eltevio.server.usermanager.POUserTestServer;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * POST-Verteilung der Benutzerverwaltungsseiten und ihre Ablehnungen, über den Benutzermanager
 * der laufenden Anwendung auf Derby.
 */
class PlanoutUserAdminServletTest {

    @TempDir
    static Path moDir;

    private static POUserTestServer moServer;
    private static PlanoutUserAdminServlet moServlet;
    /**
     * JUnit creates a new test instance per test method, so each test starts with an empty
     * session.
     */
    private final MockHttpSession moSession = new MockHttpSession();

    @BeforeAll
    static void setUp() throws Exception {
        // Starts the server in the temporary directory; the first start creates the admin user
        // named planout.
        moServer = POUserTestServer.start(moDir);
        // zweiter Start: erst danach hat der Benutzermanager den beim ersten Start angelegten Admin
        moServer.startContext();
        moServlet = new PlanoutUserAdminServlet();
        // The servlet gets no manager handed in; it is only initialised with a mock context on the
        // temporary directory.
        moServlet.init(new MockServletConfig(new MockServletContext("file:" + moDir)));
    }

    @AfterAll
    static void tearDown() throws Exception {
        moServer.close();
    }

    /** Sendet das Formular (Name, Wert, Name, Wert ...) und liefert das Redirect-Ziel. */
    private String post(String... pstrParams) throws Exception {
        // All actions go to the same path; the action parameter selects what the servlet does.
        MockHttpServletRequest loReq = new MockHttpServletRequest("POST", "/protected/users");
        loReq.setSession(moSession);
        for (int i = 0; i < pstrParams.length; i += 2) {
            loReq.addParameter(pstrParams[i], pstrParams[i + 1]);
        }
        MockHttpServletResponse loResp = new MockHttpServletResponse();
        moServlet.service(loReq, loResp);
        // The redirect target tells which page the servlet sends the browser to; null if it did
        // not redirect.
        return loResp.getRedirectedUrl();
    }

    /**
     * Removes the attribute after reading it, so a later check sees only what a later post set.
     */
    private Object takeFlash(String pstrName) {
        Object loValue = moSession.getAttribute(pstrName);
        moSession.removeAttribute(pstrName);
        return loValue;
    }

    private static IPOUsermanager users() {
        return moServer.users();
    }

    @Test
    void savesAndDeletesUsersGroupsAndRoles() throws Exception {
        // ID 0 means a new user; after the save the servlet redirects back to the user list.
        assertEquals("/protected/users", post("action", "saveUser", "id", "0", "loginName", "karl", "password", "pw", "active", "true"));
        assertEquals(JPOMessages.getString("srv_web_users_saved"), takeFlash("uploadMessage"));
        long llKarl = users().getIDByLoginName("karl");
        // The row is checked by SQL so the test relies on the stored data, not only on the
        // manager's view.
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM T_USER WHERE USER_ID = ? AND SHORT_NAME = 'karl' AND ACTIV = 1", llKarl));

        // The group is saved with the new user as its member, which adds one row to the relation
        // table.
        assertEquals("/protected/users/groups", post("action", "saveGroup", "id", "0", "shortName", "kern", "userIds", String.valueOf(llKarl)));
        long llGroup = users().findGroup("kern").getID();
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM POGROUPUSERRELATION2 WHERE USERGROUP = ? AND SINGLEUSER = ?", llGroup, llKarl));

        // The role form refers to a GUI component, so one with ID 201 must exist before the role
        // is saved.
        moServer.exec("INSERT INTO POGUICOMPONENT2 (ID, IDENTIFIER) VALUES (201, 'plan')");
        assertEquals("/protected/users/roles", post("action", "saveRole", "id", "0", "shortName", "leser", "guiId", "201", "guiEnabled_201", "true"));
        long llRole = users().findRole("leser").getID();
        // The guiEnabled_201 field produces one POROLEGUI2 row for the role and component 201.
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM POROLEGUI2 WHERE ROLEFK = ? AND GUIFK = 201 AND VISIBLE = 0", llRole));

        // Saving an existing user needs no password; here it only assigns the role.
        post("action", "saveUser", "id", String.valueOf(llKarl), "loginName", "karl", "active", "true", "roleId", String.valueOf(llRole));
        assertEquals(llRole, users().findSingleUser(llKarl).getRole().getID());
        assertEquals("/protected/users/roles", post("action", "deleteRole", "id", String.valueOf(llRole)));
        // Deleting the role removes it from the user who had it.
        assertNull(users().findSingleUser(llKarl).getRole());
        assertEquals("/protected/users/groups", post("action", "deleteGroup", "id", String.valueOf(llGroup)));
        assertEquals("/protected/users", post("action", "deleteUser", "id", String.valueOf(llKarl)));
        // No earlier post in this test removed uploadError, so null here shows that none of them
        // set it.
        assertNull(takeFlash("uploadError"));
        assertNull(users().findRole("leser"));
        assertNull(users().findGroup("kern"));
        // getIDByLoginName answers -1 for a login that no longer exists.
        assertEquals(-1, users().getIDByLoginName("karl"));
    }

    @Test
    void refusesDuplicateLoginAndEmptyFields() throws Exception {
        post("action", "saveUser", "id", "0", "loginName", "lena", "password", "pw");
        // A second new user with the same login is refused and sent back to the form for new
        // users.
        assertEquals("/protected/users/edit?id=new", post("action", "saveUser", "id", "0", "loginName", "lena", "password", "pw"));
        assertEquals("Fehler: " + JPOMessages.getString("srv_web_um_login_exists"), takeFlash("uploadError"));
        // The refused save left the one row from the first save.
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM T_USER WHERE PTS_LOGIN_NAME = 'lena'"));

        // A new user without a password is refused.
        post("action", "saveUser", "id", "0", "loginName", "max");
        assertEquals("Fehler: " + JPOMessages.getString("srv_web_users_pwd_required"), takeFlash("uploadError"));
        // A group with an empty short name is refused.
        post("action", "saveGroup", "id", "0", "shortName", "");
        assertEquals("Fehler: " + JPOMessages.getString("srv_web_um_short_required"), takeFlash("uploadError"));
    }

    @Test
    void refusesToLoseTheLastAdmin() throws Exception {
        // The admin created at the first server start is the only one.
        long llAdmin = users().getIDByLoginName("planout");
        // Deleting the only admin is refused with a redirect to the user list.
        assertEquals("/protected/users", post("action", "deleteUser", "id", String.valueOf(llAdmin)));
        assertEquals("Fehler: " + JPOMessages.getString("srv_web_um_least_one_admin"), takeFlash("uploadError"));
        // The form carries no admin field, so saving it would leave no admin; it is refused with a
        // redirect back to the admin's form.
        assertEquals("/protected/users/edit?id=" + llAdmin,
                post("action", "saveUser", "id", String.valueOf(llAdmin), "loginName", "planout", "active", "true"));
        assertEquals("Fehler: " + JPOMessages.getString("srv_web_um_least_one_admin"), takeFlash("uploadError"));
        // The database row still shows the user as active admin.
        assertEquals(1, moServer.count("SELECT COUNT(*) FROM T_USER WHERE USER_ID = ? AND ADMIN = 1 AND ACTIV = 1", llAdmin));
        // the refused form left the manager's cached user as it was, so other saves still pass
        assertTrue(users().findSingleUser(llAdmin).getAdmin());
        // A later, unrelated save is accepted, since the manager's copy of the admin was not
        // changed.
        assertEquals("/protected/users", post("action", "saveUser", "id", "0", "loginName", "otto", "password", "pw"));
    }

    @Test
    void noServerUserMeansTheSystemUser() throws Exception {
        // A bare POServerMain gets the running user manager written into its private field by
        // reflection.
        POServerMain loMain = new POServerMain();
        Field loField = POServerMain.class.getDeclaredField("moUsermanager");
        loField.setAccessible(true);
        loField.set(loMain, users());
        // With server user ID 0, the acting user of the server interface is the one whose login
        // the next line checks.
        loMain.setServerUser(0);
        assertEquals("__SYSTEM__", POSInterface.getInstance().getActUser().getPTSLoginName());
    }
}
