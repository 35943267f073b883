package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtGanttChart;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Planungsfenster mit einem Gantt-Diagramm. Hier nur, was der Client-Kern braucht (Diagramm und
 * Anwendung); das Fenster der Planung wächst mit ihr.
 */
public class JPODjtFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    protected DjtGanttChart moGanttChart;

    /**
     * Fenster mit einem neuen Gantt-Diagramm.
     */
    public JPODjtFrame() {
        this(new DjtGanttChart());
    }

    /**
     * Fenster mit dem gegebenen Gantt-Diagramm.
     */
    public JPODjtFrame(DjtGanttChart poGanttChart) {
        moGanttChart = poGanttChart;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(moGanttChart, BorderLayout.CENTER);
    }

    public DjtGanttChart getGanttChart() {
        return moGanttChart;
    }

    /**
     * Die laufende Anwendung.
     */
    public JPOInterface getInterface() {
        return JPOInterface.getInstance();
    }
}
