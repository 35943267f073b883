package de.eltevio.planout.common.Visualisierung;

/**
 * Belastungselement (Einsatz einer Ressource in einem Vorgang); die Anwendungserweiterung erzeugt die
 * konkrete Klasse (z.B. PO2BurdonElement).
 */
public abstract class JPOInterfaceBurdonElement extends JPOInterfaceObject {

    /** ID des Vorgangs, auf dem die Belastung liegt */
    protected long mlProcID;

    /** Belastung in Minuten */
    protected long mlBurdon;

    public long getProcID() {
        return mlProcID;
    }

    public void setProcID(long plProcID) {
        mlProcID = plProcID;
    }

    public long getBurdon() {
        return mlBurdon;
    }

    public void setBurdon(long plBurdon) {
        mlBurdon = plBurdon;
    }
}
