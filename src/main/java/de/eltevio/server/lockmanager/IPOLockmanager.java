package de.eltevio.server.lockmanager;

import java.util.Map;

/**
 * Sperren von Objekten für einen Client; Sperren und Änderungen gehen als Nachricht an das Topic
 * PlanoutServerObjectMutation (siehe {@link POLockmanagerMutationmessage}).
 */
public interface IPOLockmanager {

    /**
     * Sperrt das Objekt für den Client; hält er die Sperre schon, bleibt sie bestehen.
     *
     * @param plClientID  der sperrende Client
     * @param psLockType  Art des Objekts (z.B. 10 = Projekt)
     * @param plObjectID  ID des Objekts
     * @param pstrInfo    Hinweistext zur Sperre, darf null sein
     * @throws POLockAlreadySetException wenn ein anderer Client das Objekt gesperrt hat
     */
    void setLock(long plClientID, short psLockType, long plObjectID, String pstrInfo) throws POLockAlreadySetException;

    /**
     * Gibt die Sperre des Clients auf das Objekt frei.
     *
     * @param plClientID  der Client, der die Sperre hält
     * @param psLockType  Art des gesperrten Objekts (z.B. 10 = Projekt)
     * @param plObjectID  ID des Objekts
     */
    void unlock(long plClientID, short psLockType, long plObjectID);

    /**
     * Gibt alle Sperren des Clients frei (bei seiner Abmeldung).
     */
    void unlockAll(long plClientID);

    /**
     * Die aktuellen Sperren einer Objektart, nach Objekt-ID (eine neue, änderbare Map).
     */
    Map<Long, POLockmanagerLockmessageObject> getCurrentLocksByType(short psLockType);

    /**
     * Meldet allen Clients eine Änderung an einem Objekt.
     *
     * @param psMutation 3 = geändert, 4 = gelöscht, 5 = angelegt
     */
    void publishMutationMessage(long plClientID, short psObjectType, long plObjectID, short psMutation);
}
