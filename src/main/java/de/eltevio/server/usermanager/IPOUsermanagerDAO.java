/*
 * Database access for user management: loading users, groups, roles, GUI components and free
 * category values, saving and deleting users and roles, and looking up login names.
 * loadAllUsersAndGroups fills two maps that the caller supplies instead of returning new ones, so
 * the caller decides which map types are used and whether they start empty. The save methods
 * return the stored object, which the caller should keep in place of the one it passed in.
 */
package de.eltevio.server.usermanager;

import de.eltevio.planout.common.dataObject.POGUIComponent2;
import de.eltevio.planout.common.dataObject.POGroup2;
import de.eltevio.planout.common.dataObject.PORole2;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.dataObject.POUser2;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Datenbankzugriff der Benutzerverwaltung.
 */
public interface IPOUsermanagerDAO {

    /**
     * Füllt die Maps (ID → Objekt) mit allen Einzelbenutzern (ohne __SYSTEM__) und Gruppen.
     */
    void loadAllUsersAndGroups(Map<Long, POSingleUser2> poUsers, Map<Long, POGroup2> poGroups) throws Exception;

    Set<PORole2> loadAllRoles() throws Exception;

    /**
     * Speichert und liefert das verwaltete Objekt.
     */
    POUser2 saveUser(POUser2 poUser) throws Exception;

    void deleteUser(POUser2 poUser) throws Exception;

    PORole2 saveRole(PORole2 poRole) throws Exception;

    void deleteRole(PORole2 poRole) throws Exception;

    PORole2 loadRoleByID(long plRoleID) throws Exception;

    /**
     * Unlike the other lookups this one declares no checked exception, so callers need no try
     * block for it.
     */
    boolean checkExistingLoginName(String pstrLogin);

    /**
     * ID zum Loginnamen, -1 ohne.
     */
    long getIDByLoginName(String pstrLoginName) throws Exception;

    /**
     * Einzelbenutzer zum Loginnamen oder null.
     */
    POSingleUser2 getSingleUserByLoginName(String pstrLoginName) throws Exception;

    long getUserCount() throws Exception;

    List<Collection<?>> loadAllExistingFreeCatValuesUser() throws Exception;

    List<Collection<?>> loadAllExistingFreeCatValuesRole() throws Exception;

    List<POGUIComponent2> loadAllGUIComponents() throws Exception;
}
