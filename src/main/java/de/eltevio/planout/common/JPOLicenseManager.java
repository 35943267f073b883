package de.eltevio.planout.common;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.license.POLicenseData;

/**
 * Lizenzprüfung auf Seiten der Anwendung. Ohne geladene Lizenzdaten ist nichts lizenziert: die
 * Lizenz-Bitfelder sind 0 und jede Anfrage liefert false. Anwendungen mit Modulen (z.B.
 * PO2LicenseManager) werten die Bitfelder ihrer Aktionen aus.
 */
public class JPOLicenseManager {

    /**
     * Anzahl der Lizenz-Bitfelder (Module 0 bis 4; PO2 nutzt Feld 4).
     */
    public static final int MODULE_COUNT = 5;

    /**
     * Lizenztyp einer Freeware-Lizenz (Eintrag "Lizenztyp" der Lizenzdaten).
     */
    public static final String LICENSE_TYPE_FREEWARE = "Freeware";

    /**
     * Freigeschaltete Bits je Modul; alle 0, solange keine Lizenz sie setzt.
     */
    protected long[] m_License = new long[MODULE_COUNT];

    /**
     * Die geladenen Lizenzdaten, null ohne Lizenz.
     */
    protected POLicenseData moLicenseData = null;

    /**
     * Liefert, ob die Komponente lizenziert ist. Zusatzmodule ({@link OCApplicationOptions}) sind es,
     * wenn die Lizenzdaten sie freischalten; alles andere nicht.
     */
    public boolean isLicensed(Object poObject) {
        if (poObject instanceof OCApplicationOptions && null != moLicenseData) {
            return moLicenseData.getToolLicense(((OCApplicationOptions) poObject).getInternalName());
        }
        return false;
    }

    /**
     * Liefert, ob Komponenten dieser Klasse lizenziert sind; ohne Modulprüfung nie.
     */
    public boolean isLicensed(Class poClass) {
        return false;
    }

    /**
     * Trägt die Module plModules (Bits) der Anwendung in das Lizenz-Bitfeld piField ein; eine
     * Aktion ist lizenziert, wenn ihre eigenen Bits (aus der Modulkonfiguration) dieses Feld treffen.
     */
    public void addLicense(int piField, long plModules) {
        m_License[piField] |= plModules;
    }

    /**
     * Liest die Modulkonfiguration der Anwendung; die Basis hat keine.
     */
    public void readModuleConfiguration() {
    }

    /**
     * Übernimmt die Lizenzdaten (vom Server erhalten).
     */
    public void readLicenseFromLicenseData(POLicenseData poLicenseData) {
        moLicenseData = poLicenseData;
    }

    /**
     * true nur bei geladener Freeware-Lizenz.
     */
    public boolean isFreewareLicense() {
        return null != moLicenseData && LICENSE_TYPE_FREEWARE.equalsIgnoreCase(moLicenseData.getLicenseType());
    }
}
