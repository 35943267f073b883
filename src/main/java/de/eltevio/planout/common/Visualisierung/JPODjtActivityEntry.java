package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.po2.dataObject.PO2Task;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Balken eines Vorgangs im Gantt-Diagramm; beschriftet nach der Einstellung des Fensters. Zeigt das
 * Blatt den Fertigstellungsgrad, liegt er als dunkler Streifen im Balken; die Notiz ist die
 * Bemerkung des Vorgangs.
 */
public class JPODjtActivityEntry extends DjtDiagramEntry {

    private static final long serialVersionUID = 1L;

    /**
     * Der Vorgang, den der Balken zeigt.
     */
    protected JPOGanttProcess moData;

    public JPOGanttProcess getDataObject() {
        return moData;
    }

    public void setDataObject(JPOGanttProcess poData) {
        moData = poData;
        setName(poData == null ? null : poData.getShortName());
    }

    /**
     * Beschriftung nach der Einstellung des Fensters ({@link PO2Task#getEntryLable}), ohne Fenster
     * der Kurzname.
     */
    @Override
    public String getLabel() {
        JPODjtSheet loSheet = getDiagram() instanceof JPODjtDataDiagram ? ((JPODjtDataDiagram) getDiagram()).getSheet() : null;
        if (moData instanceof PO2Task && loSheet != null && loSheet.getFrame() != null) {
            return ((PO2Task) moData).getEntryLable(loSheet.getFrame());
        }
        return super.getLabel();
    }

    @Override
    public String getAnnotation() {
        return moData == null ? null : moData.getComment();
    }

    @Override
    protected void paintIt(Graphics g, int x, int y, int w, int h, boolean highlight) {
        super.paintIt(g, x, y, w, h, highlight);
        if (moData != null && getDiagram() instanceof JPODjtDataDiagram) {
            JPODjtSheet loSheet = ((JPODjtDataDiagram) getDiagram()).getSheet();
            double ldDegree = Math.min(1.0, moData.getDegreeOfCompletion());
            if (loSheet != null && loSheet.getViewShortInfo().mbShowCompletion && ldDegree > 0.0) {
                g.setColor(new Color(20, 40, 80));
                g.fillRect(x, y + h / 2 - 2, (int) Math.round(w * ldDegree), 4);
            }
        }
    }
}
