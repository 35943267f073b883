package de.eltevio.server.resourcemanager;

import de.eltevio.planout.po2.dataObject.PO2BurdenElement2;

import java.util.List;

/**
 * Liest die Belastungen (T_BURDON).
 */
public interface IPOBurdenManager {

    List<PO2BurdenElement2> getAllBurdenElements() throws Exception;

    /**
     * Die Belastungen, deren Beginn (intervalFrom, Millisekunden) zwischen plFrom und plUntil liegt
     * (beide eingeschlossen).
     */
    List<PO2BurdenElement2> getBurdenElements(long plFrom, long plUntil) throws Exception;
}
