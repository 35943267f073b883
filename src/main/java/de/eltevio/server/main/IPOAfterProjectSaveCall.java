package de.eltevio.server.main;

import de.eltevio.planout.po2.dataObject.PO2Project2;

/**
 * Beans mit dieser Schnittstelle ruft {@link POServerMainInterfaceLegacy} nach dem Speichern eines
 * Projekts auf.
 */
public interface IPOAfterProjectSaveCall {

    void afterProjectSave(PO2Project2 poProject);
}
