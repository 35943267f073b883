package de.eltevio.server.licensemanager;

import de.eltevio.planout.license.POLicenseData;

import java.util.Properties;

/**
 * Setzt für Tests anderer Pakete die Lizenzdaten des Lizenzmanagers aus dem Testcode (keine
 * Lizenzdatei).
 */
public final class POTestLicense {

    private POTestLicense() {
    }

    public static void set(POLicensemanager poManager, Properties poProperties) {
        poManager.setLicenseData(new POLicenseData(poProperties), "test");
    }
}
