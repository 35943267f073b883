package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

/**
 * Wert eines Merkmals ({@link PO2CharacteristicAttributeDef}) an einem Merkmalsbalken, als Text
 * (z.B. eine Uhrzeit "HH:mm:ss").
 */
public class PO2CharacteristicAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private PO2CharacteristicAttributeDef moAttDef;
    private String mstrValue;

    public PO2CharacteristicAttributeDef getAttDef() {
        return moAttDef;
    }

    public void setAttDef(PO2CharacteristicAttributeDef poAttDef) {
        moAttDef = poAttDef;
    }

    public String getValue() {
        return mstrValue;
    }

    public void setValue(String pstrValue) {
        mstrValue = pstrValue;
    }
}
