package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Definition eines Merkmalsbalkens (Characteristic Bar), wie sie der Merkmalsbalken-Manager
 * anlegt, ändert und löscht; gespeichert über JPODataInterface.writeCharacteristicBarDef.
 */
public class POCharacteristicBar implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlCBDefID;

    public long getCBDefID() {
        return mlCBDefID;
    }

    public void setCBDefID(long plCBDefID) {
        mlCBDefID = plCBDefID;
    }
}
