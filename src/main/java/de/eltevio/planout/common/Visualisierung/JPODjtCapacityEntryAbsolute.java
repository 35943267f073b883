/*
 * Reuses the parent bar, passing pfValue as the load, and writes the rest capacity in hours inside
 * the bar when the text fits.
 */
package de.eltevio.planout.common.Visualisierung;

import java.awt.Graphics;
import java.util.Calendar;

/**
 * Auslastungsbalken mit absoluten Werten: zeigt die Belastung (Minuten) zur Kapazität und
 * beschriftet sie mit der Restkapazität in Stunden.
 */
public class JPODjtCapacityEntryAbsolute extends JPODjtCapacityEntry {

    private static final long serialVersionUID = 1L;

    private long mlValue;

    private int miRestCapacity;

    public void init(JPOInterfaceResource poRes, Calendar poStart, Calendar poEnd, float pfValue, int piCapacity, long plValue,
            int piRestCapacity) {
        // Remaining demand is capacity minus load: capacity 480 and value 120 give 360, so the
        // ratio is (480 - 360) / 480 = 0.25.
        super.init(poRes, poStart, poEnd, piCapacity, piCapacity - pfValue);
        mlValue = plValue;
        miRestCapacity = piRestCapacity;
    }

    public long getValue() {
        return mlValue;
    }

    public int getRestCapacity() {
        return miRestCapacity;
    }

    @Override
    protected void paintIt(Graphics g, int x, int y, int w, int h, boolean highlight) {
        super.paintIt(g, x, y, w, h, highlight);
        // Integer division truncates: 150 minutes shows "2". The text is drawn only if narrower
        // than the bar width minus 2.
        String lstrText = String.valueOf(miRestCapacity / 60);
        if (g.getFontMetrics().stringWidth(lstrText) < w - 2) {
            g.setColor(java.awt.Color.black);
            g.drawString(lstrText, x + 2, y + h / 2 + g.getFontMetrics().getAscent() / 2 - 1);
        }
    }
}
