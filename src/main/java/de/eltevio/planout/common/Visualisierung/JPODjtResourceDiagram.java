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

    /**
     * Zeichnet die Zeile neu; im Ressourcenblatt mit neu berechneten Auslastungsbalken.
     */
    @Override
    public void refreshVisualObjects() {
        if (getSheet() instanceof JPODjtResourceSheet) {
            ((JPODjtResourceSheet) getSheet()).refreshResourceDiagram(this);
        }
        super.refreshVisualObjects();
    }
}
