package de.eltevio.planout.po2.gui;

import com.dlsc.djt.gantt.DjtGanttChart;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.language.JPOMessages;

/**
 * Planungsfenster der PO2-Anwendungen.
 */
public class PO2Frame extends JPODjtFrame {

    private static final long serialVersionUID = 1L;

    public PO2Frame() {
        this(null);
    }

    public PO2Frame(DjtGanttChart poGanttChart) {
        super(poGanttChart);
        setTitle(JPOMessages.getString("l_FrameTitlePO2"));
    }
}
