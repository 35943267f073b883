/*
 * Lets a test thread operate modal Swing dialogs that block another thread. Both public methods
 * poll every showing window every 100 ms for up to 200 rounds, about 20 s, and search each
 * component tree depth-first. pressInDialog clicks buttons by label on the event dispatch thread;
 * waitFor returns the first component of a requested class.
 */
package de.eltevio.planout.common.Visualisierung;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Bedienen modaler Dialoge aus einem zweiten Thread der Tests.
 */
final class POTestDialogs {

    private POTestDialogs() {
    }

    /** Drückt nacheinander in den sichtbaren Dialogen die Schaltflächen mit den Texten ("a|b": einer davon). */
    static void pressInDialog(String... pstrTexts) {
        // Texts are handled in order. If a button never appears within the 200 rounds, that text
        // is skipped silently and the next one is tried. An interrupt ends the whole call and
        // leaves the later texts unpressed.
        for (String lstrText : pstrTexts) {
            for (int i = 0; i < 200; i++) {
                AbstractButton loButton = null;
                for (Window loWin : Window.getWindows()) {
                    if (loWin.isShowing()) {
                        loButton = findButton(loWin, lstrText);
                    }
                    if (loButton != null) {
                        break;
                    }
                }
                if (loButton != null) {
                    AbstractButton loPress = loButton;
                    try {
                        // The click runs on the event dispatch thread and this call waits for it
                        // to finish. invokeAndWait cannot be called from that thread itself, so
                        // pressInDialog must run on another thread.
                        SwingUtilities.invokeAndWait(loPress::doClick);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex);
                    }
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    private static AbstractButton findButton(java.awt.Container poRoot, String pstrText) {
        for (java.awt.Component loComp : poRoot.getComponents()) {
            // A text such as "Ja|Yes" matches either label exactly. The split is done again for
            // each component, and a button without text never matches.
            if (loComp instanceof AbstractButton && java.util.Arrays.asList(pstrText.split("\\|")).contains(((AbstractButton) loComp).getText())) {
                return (AbstractButton) loComp;
            }
            if (loComp instanceof java.awt.Container) {
                AbstractButton loFound = findButton((java.awt.Container) loComp, pstrText);
                if (loFound != null) {
                    return loFound;
                }
            }
        }
        return null;
    }

    /** Wartet bis zu 20 s auf eine sichtbare Komponente der Art in einem Fenster. */
    static <T> T waitFor(Class<T> poType) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window loWin : Window.getWindows()) {
                if (loWin.isShowing()) {
                    T loFound = find(loWin, poType);
                    if (loFound != null) {
                        return loFound;
                    }
                }
            }
            Thread.sleep(100);
        }
        // After 200 empty rounds waitFor throws, unlike pressInDialog, which gives up silently. An
        // interrupt during the sleep propagates to the caller.
        throw new IllegalStateException("kein Dialog mit " + poType.getSimpleName());
    }

    private static <T> T find(java.awt.Container poRoot, Class<T> poType) {
        for (java.awt.Component loComp : poRoot.getComponents()) {
            // A match on a container is returned before its children are searched, so the
            // outermost match in tree order wins.
            if (poType.isInstance(loComp)) {
                return poType.cast(loComp);
            }
            if (loComp instanceof java.awt.Container) {
                T loFound = find((java.awt.Container) loComp, poType);
                if (loFound != null) {
                    return loFound;
                }
            }
        }
        return null;
    }
}
