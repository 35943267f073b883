package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

/**
 * Zugehörigkeit einer Ressource zu einer Ressourcenrolle ({@link PO2ResourceRole}) mit dem Faktor,
 * mit dem die Ressource in die Rolle eingeht.
 */
public class PO2ResourceRoleRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long mlResourceID;
    private final long mlRoleID;
    private int miFactor;

    public PO2ResourceRoleRelation(long plResourceID, long plRoleID) {
        mlResourceID = plResourceID;
        mlRoleID = plRoleID;
    }

    public long getResourceID() {
        return mlResourceID;
    }

    public long getRoleID() {
        return mlRoleID;
    }

    public int getFactor() {
        return miFactor;
    }

    public void setFactor(int piFactor) {
        miFactor = piFactor;
    }
}
