/*
 * Concrete menu bar of the universal sheet with nothing of its own: both constructors pass
 * straight to POUniSheetMenuBase, which builds all menus and runs the user exit.
 */
package de.eltevio.planout.common.Visualisierung.Listeners;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.dataObject.POIdentifier;

/**
 * Menüleiste des universellen Blatts (Mehrprojektansicht), wie POUniSheetMenuBase sie baut.
 */
public class POUniSheetMenu extends POUniSheetMenuBase {

    private static final long serialVersionUID = 1L;

    public POUniSheetMenu(JPODjtFrame poFrame) {
        super(poFrame);
    }

    public POUniSheetMenu(POIdentifier poIdentifier, JPODjtFrame poFrame) {
        super(poIdentifier, poFrame);
    }
}
