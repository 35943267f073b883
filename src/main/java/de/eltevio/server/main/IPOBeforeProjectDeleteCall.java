package de.eltevio.server.main;

import de.eltevio.planout.po2.dataObject.PO2Project2;

/**
 * Beans mit dieser Schnittstelle ruft {@link POServerMainInterfaceLegacy} vor dem Löschen eines
 * Projekts auf; eine POAbortProjectDeleteException bricht das Löschen ab.
 */
public interface IPOBeforeProjectDeleteCall {

    void beforeProjectDelete(PO2Project2 poProject) throws Exception;
}
