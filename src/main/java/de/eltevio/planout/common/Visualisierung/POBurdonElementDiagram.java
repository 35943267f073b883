package de.eltevio.planout.common.Visualisierung;

/**
 * Zeile einer Ressource im Belastungsblatt: je Vorgang, an dem die Ressource arbeitet, ein Balken
 * (POBurdonElementEntry).
 */
public class POBurdonElementDiagram extends JPODjtDataDiagram {

    private static final long serialVersionUID = 1L;

    public POBurdonElementDiagram(JPOInterfaceResource poResource, JPODjtSheet poSheet) {
        super(poResource, poSheet);
    }

    public JPOInterfaceResource getResource() {
        return (JPOInterfaceResource) getDataObject();
    }
}
