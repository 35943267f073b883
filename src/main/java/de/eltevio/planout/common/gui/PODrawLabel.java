package de.eltevio.planout.common.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * Zeichnet HTML-Beschriftungen (z.B. der Balken) an eine Stelle einer fremden Grafik, mit Schrift
 * und Farbe des Labels.
 */
public class PODrawLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    /**
     * Zeichnet den HTML-Text mit seiner Grundlinie bei (piX, piBaseline).
     */
    public void paintHtmlString(Graphics g, String pstrHtml, int piX, int piBaseline) {
        setText(pstrHtml);
        Dimension loSize = getPreferredSize();
        setSize(loSize);
        Graphics loG = g.create(piX, piBaseline - g.getFontMetrics(getFont()).getAscent(), loSize.width, loSize.height);
        try {
            paint(loG);
        } finally {
            loG.dispose();
        }
    }

    /**
     * Der Text ohne HTML-Tags und mit aufgelösten Grundentitäten (für Breitenmessungen).
     */
    public static String stripTags(String pstrText) {
        if (pstrText == null) {
            return "";
        }
        return pstrText.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
