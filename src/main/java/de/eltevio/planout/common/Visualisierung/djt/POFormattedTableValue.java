/*
 * Holds a table cell value together with optional display hints: foreground colour, background
 * colour and bold. All fields start unset, with null colours and bold off, and change only through
 * the setters. toString returns just the value text, so any code that renders the object as text
 * shows the value without its formatting.
 */
package de.eltevio.planout.common.Visualisierung.djt;

import java.awt.Color;
import java.io.Serializable;

/**
 * Wert einer Tabellenzelle mit Darstellung (Text, Schrift- und Hintergrundfarbe, fett), wie ihn
 * der User Exit TaskFormatGanttTableValue statt des ursprünglichen Werts liefern kann.
 */
public class POFormattedTableValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object moValue;

    private Color moForeground;

    private Color moBackground;

    private boolean mbBold;

    public POFormattedTableValue() {
    }

    public POFormattedTableValue(Object poValue) {
        moValue = poValue;
    }

    public Object getValue() {
        return moValue;
    }

    public void setValue(Object poValue) {
        moValue = poValue;
    }

    public Color getForeground() {
        return moForeground;
    }

    public void setForeground(Color poColor) {
        moForeground = poColor;
    }

    public Color getBackground() {
        return moBackground;
    }

    public void setBackground(Color poColor) {
        moBackground = poColor;
    }

    public boolean isBold() {
        return mbBold;
    }

    public void setBold(boolean pbBold) {
        mbBold = pbBold;
    }

    @Override
    public String toString() {
        // A null value prints as an empty string rather than the text "null".
        return moValue == null ? "" : String.valueOf(moValue);
    }
}
