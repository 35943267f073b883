/*
 * Accepts a resource entry when it is blank or when its trimmed text equals the short name or the
 * ID text of a resource in the list from JPOInterface. Otherwise a localised unknown-ID error
 * dialog is shown.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCInputVerifier;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.language.JPOMessages;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Prüft eine Ressourcen-ID, wie sie {@link POTableInputResID} zeigt: den Kurznamen oder die ID
 * einer vorhandenen Ressource; leer ist erlaubt.
 */
public class POResourceIDVerifier extends OCInputVerifier {

    @Override
    protected boolean verify(String pstrInput) {
        if (pstrInput == null || pstrInput.trim().isEmpty()) {
            return true;
        }
        String lstrText = pstrInput.trim();
        // A linear scan over every resource, where the first match on either field ends the
        // search. The comparison is exact and case-sensitive, and IDs are compared as
        // String.valueOf text, so "007" does not match ID 7.
        for (JPOInterfaceResource loRes : JPOInterface.getInstance().getResourceList()) {
            if (lstrText.equals(loRes.getShortName()) || lstrText.equals(String.valueOf(loRes.getID()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void showErrorMessage(JComponent poParent) {
        JOCErrorHandler.showMessageDialog(poParent, JPOMessages.getString("e_Ressourcen_ID_unbekannt"), JOptionPane.ERROR_MESSAGE);
    }
}
