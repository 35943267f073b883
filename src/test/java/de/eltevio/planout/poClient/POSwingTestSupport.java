package de.eltevio.planout.poClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Hilfen für die Client-Tests: ein Sicherheitsmanager, der System.exit abfängt (die Clients beenden
 * sich bei Fehlern selbst), und das Finden und Bedienen der Meldungsdialoge.
 */
@SuppressWarnings("removal")
public final class POSwingTestSupport {

    private POSwingTestSupport() {
    }

    /**
     * Verhindert System.exit und merkt sich den Code; alles andere ist erlaubt.
     */
    public static class NoExit extends SecurityManager {
        public volatile Integer moStatus = null;

        @Override
        public void checkPermission(Permission poPerm) {
        }

        @Override
        public void checkPermission(Permission poPerm, Object poContext) {
        }

        @Override
        public void checkExit(int piStatus) {
            moStatus = piStatus;
            throw new SecurityException("System.exit(" + piStatus + ")");
        }

        public static NoExit install() {
            NoExit loNoExit = new NoExit();
            System.setSecurityManager(loNoExit);
            return loNoExit;
        }

        public void uninstall() {
            System.setSecurityManager(null);
        }
    }

    /**
     * Wartet bis zu 20 Sekunden auf einen sichtbaren Dialog mit einer JOptionPane. Die Pane setzt
     * ihren Wert zurück, wenn das Ereignis "angezeigt" ihres Dialogs verarbeitet wird, das kurz nach
     * dem Sichtbarwerden eingereiht wird; erst danach wird der Dialog geliefert, sonst ginge eine
     * gleich gedrückte Schaltfläche verloren.
     */
    public static JDialog waitForOptionPane() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window loWindow : Window.getWindows()) {
                if (loWindow instanceof JDialog && loWindow.isShowing() && null != find((JDialog) loWindow, JOptionPane.class)) {
                    Thread.sleep(200);
                    SwingUtilities.invokeAndWait(() -> { });
                    return (JDialog) loWindow;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("kein Meldungsdialog erschienen");
    }

    /**
     * Wartet bis zu 20 Sekunden auf einen sichtbaren Dialog der Klasse.
     */
    public static <T extends JDialog> T waitForDialog(Class<T> poType) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window loWindow : Window.getWindows()) {
                if (poType.isInstance(loWindow) && loWindow.isShowing()) {
                    return poType.cast(loWindow);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("kein Dialog " + poType.getSimpleName());
    }

    public static String message(JDialog poDialog) {
        return String.valueOf(find(poDialog, JOptionPane.class).getMessage());
    }

    /**
     * Drückt die Schaltfläche mit dem Text (im Thread der Oberfläche).
     */
    public static void press(JDialog poDialog, String pstrText) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractButton loButton : findAll(poDialog, AbstractButton.class)) {
                if (pstrText.equals(loButton.getText())) {
                    loButton.doClick();
                    return;
                }
            }
            throw new AssertionError("keine Schaltfläche " + pstrText);
        });
    }

    public static <T> T find(Container poRoot, Class<T> poType) {
        java.util.List<T> loAll = findAll(poRoot, poType);
        return loAll.isEmpty() ? null : loAll.get(0);
    }

    public static <T> java.util.List<T> findAll(Container poRoot, Class<T> poType) {
        java.util.List<T> loResult = new java.util.ArrayList<>();
        for (Component loChild : poRoot.getComponents()) {
            if (poType.isInstance(loChild)) {
                loResult.add(poType.cast(loChild));
            }
            if (loChild instanceof Container) {
                loResult.addAll(findAll((Container) loChild, poType));
            }
        }
        return loResult;
    }
}
