package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtSheet;

import de.eltevio.planout.common.dataObject.IPOCharacteristicOwner;
import de.eltevio.planout.common.dataObject.IPORelation;
import de.eltevio.planout.python.dataObjects.PyRelation;
import de.eltevio.planout.python.interfaces.PyDataObject;

import java.io.Serializable;
import java.util.Vector;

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

    /**
     * true, wenn der Benutzer das Objekt sehen darf (z.B. in Suchergebnissen); Unterklassen mit
     * Rechteprüfung überschreiben es.
     */
    public boolean isReadable() {
        return true;
    }

    /**
     * Setzt die Daten auf den Initialzustand zurück (hier: die ID).
     */
    public void clear() {
        mlID = 0L;
    }

    /**
     * Name der Objektart (z.B. "LINK"); die Unterklassen nennen ihre.
     */
    public String getEntity() {
        return getClass().getSimpleName();
    }

    /**
     * Das übergeordnete Objekt; null ohne.
     */
    public IPOCharacteristicOwner getParent() {
        return null;
    }

    /**
     * Die direkten Unterobjekte; leer ohne.
     */
    public Vector getChilds() {
        return new Vector<>();
    }

    /**
     * true, wenn das Objekt einen Eigenschaftendialog hat.
     */
    public boolean hasOptionDialog() {
        return false;
    }

    /**
     * Zeigt den Eigenschaftendialog; true, wenn er bestätigt wurde (ohne Dialog immer true).
     */
    public boolean showOptionDialog(DjtSheet poSheet, boolean pbUpdateSheet, boolean pbIsFromTemplateCopy) {
        return true;
    }

    /**
     * Das Objekt, wie es die Skripte der User Exits sehen: eine Beziehung als PyRelation, sonst null.
     */
    public PyDataObject getPyWrapper() {
        return this instanceof IPORelation ? new PyRelation(this) : null;
    }
}
