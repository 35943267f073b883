package de.eltevio.server.lockmanager;

import java.util.Date;

/**
 * Eine Sperre (bzw. ihre Freigabe): Objektart und ID des gesperrten Objekts, der Client, der sie
 * hält, wann sie gesetzt wurde und ein Hinweistext (darf null sein).
 */
public class POLockmanagerLockmessageObject extends POLockmanagerMutationmessage {

    private static final long serialVersionUID = 1L;

    private final long mlObjectID;
    private final Date moLockDate;
    private final String mstrInfo;

    public POLockmanagerLockmessageObject(long plClientID, short psObjectType, short psMessageType, long plObjectID, Date poLockDate, String pstrInfo) {
        super(plClientID, psObjectType, psMessageType);
        mlObjectID = plObjectID;
        moLockDate = poLockDate;
        mstrInfo = pstrInfo;
    }

    public long getObjectID() {
        return mlObjectID;
    }

    public Date getLockDate() {
        return moLockDate;
    }

    public String getInfo() {
        return mstrInfo;
    }

    @Override
    public String toString() {
        return "Sperre " + getObjectType() + ":" + mlObjectID + " von Client " + getClientID();
    }
}
