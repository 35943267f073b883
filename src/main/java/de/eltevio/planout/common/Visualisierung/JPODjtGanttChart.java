package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtGanttChart;
import com.dlsc.djt.gantt.DjtSheet;

/**
 * Gantt-Diagramm eines Planungsfensters; kennt sein Fenster.
 */
public class JPODjtGanttChart extends DjtGanttChart {

    private static final long serialVersionUID = 1L;

    private JPODjtFrame moFrame;

    public JPODjtGanttChart() {
        this(false);
    }

    public JPODjtGanttChart(boolean pbUseMultipleSheets) {
        super(pbUseMultipleSheets);
    }

    public JPODjtFrame getFrame() {
        return moFrame;
    }

    public void setFrame(JPODjtFrame poFrame) {
        moFrame = poFrame;
    }

    /**
     * Die gezeigte Sheet (in der Planung stets ein JPODjtSheet) oder null.
     */
    @Override
    public JPODjtSheet getSheet() {
        DjtSheet loSheet = super.getSheet();
        return loSheet instanceof JPODjtSheet ? (JPODjtSheet) loSheet : null;
    }
}
