package de.eltevio.planout.common.Visualisierung.Listeners;

import de.eltevio.planout.common.Visualisierung.Actions.POActionDeleteElement;
import de.eltevio.planout.common.Visualisierung.DispatchAction.POBurdonElementEntry;

import javax.swing.JPopupMenu;

/**
 * Kontextmenü eines Balkens im Belastungsblatt: die Zuordnung der Ressource zum Vorgang entfernen.
 */
public class POBurdonElementPopup extends JPopupMenu {

    private static final long serialVersionUID = 1L;

    public POBurdonElementPopup(POBurdonElementEntry poEntry) {
        super();
        add(new POActionDeleteElement(poEntry));
    }
}
