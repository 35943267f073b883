/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): the table of icons the
 * chart uses, by number; the application puts its own icons in with setIcon.
 */
package com.dlsc.djt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

public final class DjtIconList {

    private static final Map<Integer, ImageIcon> ICONS = new ConcurrentHashMap<>();

    private DjtIconList() {
    }

    /**
     * Setzt das Icon Nummer piIndex; null nimmt es heraus.
     */
    public static void setIcon(int piIndex, ImageIcon poIcon) {
        if (poIcon == null) {
            ICONS.remove(piIndex);
        } else {
            ICONS.put(piIndex, poIcon);
        }
    }

    public static ImageIcon getIcon(int piIndex) {
        return ICONS.get(piIndex);
    }
}
