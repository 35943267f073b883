package de.eltevio.planout.common.gui.action;

import de.eltevio.planout.common.JPOLicenseManager;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.AbstractAction;

/**
 * Basis der Aktionen der Anwendung. Jede Aktion trägt je Lizenzmodul die Bits, die sie zum
 * Freischalten braucht; der Lizenzmanager vergleicht sie mit den lizenzierten Bits.
 */
public abstract class POAbstractAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Lizenz-Bits je Modul (Index wie im Lizenzmanager); 0 = in diesem Modul nicht freischaltbar.
     */
    protected long[] mlLicenseInfo = new long[JPOLicenseManager.MODULE_COUNT];

    public long[] getLicenseInfo() {
        return mlLicenseInfo;
    }

    /** Zeigt über der Komponente (z.B. einem Fenster) den Warte-Cursor; null: nichts. */
    public static void setBusyCursor(Component poComponent) {
        if (poComponent != null) {
            poComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /** Setzt den Cursor der Komponente zurück; null: nichts. */
    public static void resetBusyCursor(Component poComponent) {
        if (poComponent != null) {
            poComponent.setCursor(Cursor.getDefaultCursor());
        }
    }
}
