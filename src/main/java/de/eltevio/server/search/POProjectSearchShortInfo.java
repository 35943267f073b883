package de.eltevio.server.search;

import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.po2.dataObject.PO2CharacteristicAttribute;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Ein Treffer der Objektsuche: die Kurzinfo des Projekts mit den Werten seiner Merkmalsleiste
 * (Customer Box), nach denen die Filter der Suche prüfen.
 */
public class POProjectSearchShortInfo extends JPOProjectShortInfo {

    private static final long serialVersionUID = 1L;

    private final POSearchCB moCB = new POSearchCB();

    /**
     * Die Werte der Merkmalsleiste des Projekts.
     */
    public POSearchCB getCB() {
        return moCB;
    }

    /**
     * Die Attributwerte einer Merkmalsleiste.
     */
    public static class POSearchCB implements Serializable {

        private static final long serialVersionUID = 1L;

        private final List<PO2CharacteristicAttribute> moAttributes = new Vector<>();

        public List<PO2CharacteristicAttribute> getAttributes() {
            return moAttributes;
        }
    }
}
