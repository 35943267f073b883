package de.eltevio.planout.common.dataObject;

import de.eltevio.planout.po2.dataObject.PO2CharacteristicAttributeDef;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Definition eines Merkmalsbalkens (Characteristic Bar), wie sie der Merkmalsbalken-Manager
 * anlegt, ändert und löscht: Name und die Definitionen seiner Merkmale (Attribute) in ihrer
 * Reihenfolge; gespeichert über JPODataInterface.writeCharacteristicBarDef (ID 0: neu).
 */
public class POCharacteristicBar implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlCBDefID;
    private String mstrName;
    private List<PO2CharacteristicAttributeDef> moAttributeDefs = new Vector<>();

    public long getCBDefID() {
        return mlCBDefID;
    }

    public void setCBDefID(long plCBDefID) {
        mlCBDefID = plCBDefID;
    }

    public String getName() {
        return mstrName;
    }

    public void setName(String pstrName) {
        mstrName = pstrName;
    }

    /**
     * Die Merkmale des Balkens (veränderbar, in ihrer Reihenfolge).
     */
    public List<PO2CharacteristicAttributeDef> getAttributeDefs() {
        return moAttributeDefs;
    }

    /**
     * Der Name (Anzeige in der Liste des Managers).
     */
    @Override
    public String toString() {
        return mstrName;
    }
}
