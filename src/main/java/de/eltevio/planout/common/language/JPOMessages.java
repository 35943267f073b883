/*
 * Gives static access to the application's texts in one resource bundle. The bundle is loaded
 * once, when the class initializes, for the default locale. If the bundle cannot be found, class
 * initialization fails.
 */
package de.eltevio.planout.common.language;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texte der Anwendung aus dem Bündel de.eltevio.planout.common.language.messages.
 */
public final class JPOMessages {

    private static final String BUNDLE_NAME = "de.eltevio.planout.common.language.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private JPOMessages() {
    }

    /**
     * Der Text zum Schlüssel; fehlt er, der Schlüssel zwischen Ausrufezeichen.
     */
    public static String getString(String pstrKey) {
        try {
            return RESOURCE_BUNDLE.getString(pstrKey);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, e.g. "!title!", instead of
            // throwing, so the gap shows up on screen.
            return '!' + pstrKey + '!';
        }
    }

    /**
     * Alle Texte des Bündels.
     */
    public static Map<String, String> getAll() {
        // Copies every key the bundle exposes, parent bundles included, into a new HashMap, so the
        // bundle's key order is not kept.
        Map<String, String> loAll = new HashMap<>();
        for (Enumeration<String> loKeys = RESOURCE_BUNDLE.getKeys(); loKeys.hasMoreElements();) {
            String lstrKey = loKeys.nextElement();
            loAll.put(lstrKey, RESOURCE_BUNDLE.getString(lstrKey));
        }
        return loAll;
    }
}
