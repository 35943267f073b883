package de.eltevio.server.usermanager;

import de.eltevio.planout.common.dataObject.POGUIComponent2;
import de.eltevio.planout.common.dataObject.POGroup2;
import de.eltevio.planout.common.dataObject.PORole2;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.dataObject.POUser2;
import de.eltevio.server.lockmanager.POLockmanagerLockmessageObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Benutzerverwaltung des Servers: Einzelbenutzer, Gruppen, Rollen und ihre GUI-Rechte.
 */
public interface IPOUsermanager {

    /**
     * Anzahl der Einzelbenutzer (ohne __SYSTEM__).
     */
    long getUserCount() throws Exception;

    Set<PORole2> getAllRoles() throws Exception;

    /**
     * Liefert den Benutzer zur ID oder null.
     */
    POSingleUser2 findSingleUser(long plID);

    /**
     * Liefert den Benutzer zum Loginnamen oder null.
     */
    POSingleUser2 findSingleUser(String pstrLogin);

    POGroup2 findGroup(String pstrShortName);

    PORole2 findRole(String pstrShortName) throws Exception;

    Set<POUser2> getAllGroupsAndUsers();

    Set<POSingleUser2> getAllSingleUsers();

    Map<Long, POSingleUser2> getAllSingleUsersMap();

    Map<Long, POGroup2> getAllGroupsMap();

    POSingleUser2 getSingleUserByID(long plUserID) throws Exception;

    /**
     * Speichert Benutzer oder Gruppe und liefert das gespeicherte Objekt.
     */
    POUser2 saveUser(long plClientID, POUser2 poUserToSave) throws Exception;

    Set<? extends POUser2> batchSaveUsers(Set<? extends POUser2> poUsers) throws Exception;

    /**
     * Löscht Benutzer oder Gruppe.
     */
    void deleteUser(POUser2 poUser) throws Exception;

    /**
     * Alle gesperrten Benutzer und Gruppen (ID → Sperre).
     */
    Map<Long, POLockmanagerLockmessageObject> getAllUserAndGroupLocks();

    boolean lockUser(long plClientID, long plUserID);

    void unlockUser(long plClientID, long plUserID);

    /**
     * true, wenn es den Loginnamen gibt.
     */
    boolean checkExistingLoginName(String pstrLoginName) throws Exception;

    /**
     * true, wenn ein anderer Benutzer als plUserID den Loginnamen hat.
     */
    boolean checkExistingLoginName(long plUserID, String pstrLoginName) throws Exception;

    /**
     * Liefert die ID des Benutzers mit diesem Loginnamen, -1 ohne.
     */
    long getIDByLoginName(String pstrLoginName) throws Exception;

    List<Collection<?>> getAllExistingFreeCatValuesUser() throws Exception;

    List<Collection<?>> getAllExistingFreeCatValuesRole() throws Exception;

    /**
     * Legt den ersten Administrator an; nur ohne vorhandene Benutzer zulässig.
     */
    void createSimpleAdmin(String pstrShortName, String pstrLongName, String pstrPassword, String pstrLoginName)
            throws Exception;

    boolean checkPassword(String pstrPassword, String pstrLogin, boolean pbOnlyAdmin) throws Exception;

    boolean checkPassword(String pstrPassword, String pstrLogin) throws Exception;

    /**
     * Ändert das Passwort: 0 geändert, 1 Benutzer unbekannt, 2 altes Passwort falsch.
     */
    int changePassword(String pstrUser, String pstrOldPassword, String pstrNewPassword) throws Exception;

    boolean lockRole(long plClientID, long plRoleID) throws Exception;

    void unlockRole(long plClientID, long plRoleID) throws Exception;

    PORole2 saveRole(long plClientID, PORole2 poRole) throws Exception;

    void deleteRole(long plClientID, PORole2 poRole) throws Exception;

    /**
     * Alle GUI-Komponenten, sortiert, mit ihren Kindern nach dem Punkt-Bezeichner.
     */
    List<POGUIComponent2> getAllGUIComponents() throws Exception;

    /**
     * Kopiert die Einstellungen des Benutzers auf die Zielbenutzer.
     */
    void copyUserSettings(long plUserID, List<Long> poToUsers) throws Exception;
}
