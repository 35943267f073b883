/*
 * Draws a resource's load in one period as a bar whose filled part rises from the bottom in
 * proportion to load versus capacity. init sets the resource, capacity, uncovered demand and time
 * span; getLoadRatio turns capacity and demand into a fraction; paintIt draws a grey background, a
 * green or red fill and a frame.
 */
package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Calendar;

/**
 * Balken der Auslastung einer Ressource in einem Zeitraum: die Höhe des gefüllten Teils zeigt die
 * Belastung im Verhältnis zur Kapazität (rot über 100 %).
 */
public class JPODjtCapacityEntry extends DjtDiagramEntry {

    private static final long serialVersionUID = 1L;

    protected JPOInterfaceResource moResource;

    /** Kapazität und verbleibender (nicht gedeckter) Bedarf des Zeitraums */
    protected float mfCapacity;

    protected float mfRestDemand;

    public JPODjtCapacityEntry() {
        entryHeightAuto = true;
        setResizable(false);
    }

    public void init(JPOInterfaceResource poRes, Calendar poStart, Calendar poEnd, float pfCapacity, float pfRestDemand) {
        moResource = poRes;
        mfCapacity = pfCapacity;
        mfRestDemand = pfRestDemand;
        setStartTime(poStart);
        setEndTime(poEnd);
    }

    public JPOInterfaceResource getResource() {
        return moResource;
    }

    /**
     * Anteil der Belastung an der Kapazität (1 = voll).
     */
    public float getLoadRatio() {
        // With capacity 8 and remaining demand 2 the ratio is (8 - 2) / 8 = 0.75. Zero or negative
        // capacity avoids the division: 2 (overload) if demand remains, else 0.
        return mfCapacity <= 0f ? (mfRestDemand > 0f ? 2f : 0f) : (mfCapacity - mfRestDemand) / mfCapacity;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    protected void paintIt(Graphics g, int x, int y, int w, int h, boolean highlight) {
        // Demand above capacity gives a negative ratio, clamped to 0. With entryHeight 20 and
        // ratio 0.75 the fill is 15 pixels from the bottom; a ratio of 1.5 fills the whole bar but
        // turns it red.
        float lfRatio = Math.max(0f, getLoadRatio());
        int liBarH = Math.max(1, entryHeight);
        int liTop = y + (h - liBarH) / 2;
        int liFill = Math.min(liBarH, Math.round(liBarH * Math.min(lfRatio, 1f)));
        g.setColor(new Color(230, 230, 230));
        g.fillRect(x, liTop, w, liBarH);
        g.setColor(lfRatio > 1f ? new Color(200, 40, 40) : new Color(60, 160, 60));
        g.fillRect(x, liTop + liBarH - liFill, w, liFill);
        g.setColor(highlight ? Color.black : Color.gray);
        g.drawRect(x, liTop, w - 1, liBarH - 1);
    }
}
