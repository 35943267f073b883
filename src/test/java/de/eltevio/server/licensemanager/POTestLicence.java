package de.eltevio.server.licensemanager;

import de.eltevio.planout.license.POLicenseData;

/**
 * Für Tests anderer Pakete: setzt die Lizenz des Lizenzmanagers aus Testcode (keine Lizenzdatei).
 */
public final class POTestLicence {

    private POTestLicence() {
    }

    public static void set(POLicensemanager poManager, POLicenseData poData) {
        poManager.setLicenseData(poData, "test");
    }
}
