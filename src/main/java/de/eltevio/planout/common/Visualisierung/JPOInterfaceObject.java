package de.eltevio.planout.common.Visualisierung;

import java.io.Serializable;

/**
 * Basis der Datenobjekte der Planung (Vorgänge, Projekte, Ressourcen, Beziehungen, Belastungen):
 * jedes hat eine ID (0 = noch nicht gespeichert).
 */
public abstract class JPOInterfaceObject implements Serializable {
    private static final long serialVersionUID = 1L;

    protected long mlID = 0L;

    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    /**
     * true, wenn das Objekt in der Tabelle eines Blatts bearbeitet werden darf.
     */
    public boolean isTableEditable() {
        return true;
    }
}
