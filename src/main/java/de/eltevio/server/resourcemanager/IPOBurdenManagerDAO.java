package de.eltevio.server.resourcemanager;

import de.eltevio.planout.po2.dataObject.PO2BurdenElement2;

import java.util.List;

/**
 * Datenbankzugriff auf die Belastungen (T_BURDON).
 */
public interface IPOBurdenManagerDAO {

    List<PO2BurdenElement2> getAllBurdonElements() throws Exception;

    /**
     * Die Belastungen mit Beginn (Millisekunden) zwischen plFrom und plUntil, beide eingeschlossen.
     */
    List<PO2BurdenElement2> getAllBurdenElements(long plFrom, long plUntil) throws Exception;
}
