package de.eltevio.planout.common.Visualisierung;

/**
 * Zeile einer Ressource (im Ressourcenblatt): ihre Auslastungsbalken.
 */
public class JPODjtResourceDiagram extends JPODjtDataDiagram {

    private static final long serialVersionUID = 1L;

    public JPODjtResourceDiagram(JPOInterfaceResource poResource, JPODjtSheet poSheet) {
        super(poResource, poSheet);
    }

    public JPOInterfaceResource getResource() {
        return (JPOInterfaceResource) getDataObject();
    }
}
