package de.eltevio.planout.common.Visualisierung;

import javax.swing.JPopupMenu;

/**
 * Darstellung eines Datenobjekts auf einem Blatt, mit der Klasse seines Kontextmenüs.
 */
public class JPODjtDataDiagram {

    private final JPOInterfaceObject moDataObject;

    private final JPODjtSheet moSheet;

    private Class<? extends JPopupMenu> moPopupMenuClass = null;

    public JPODjtDataDiagram(JPOInterfaceObject poDataObject, JPODjtSheet poSheet) {
        moDataObject = poDataObject;
        moSheet = poSheet;
    }

    public JPOInterfaceObject getDataObject() {
        return moDataObject;
    }

    public JPODjtSheet getSheet() {
        return moSheet;
    }

    /**
     * Legt fest, aus welcher Klasse das Kontextmenü des Diagramms angelegt wird.
     */
    public void setPopupMenu(Class<? extends JPopupMenu> poPopupMenuClass) {
        moPopupMenuClass = poPopupMenuClass;
    }

    public Class<? extends JPopupMenu> getPopupMenuClass() {
        return moPopupMenuClass;
    }
}
