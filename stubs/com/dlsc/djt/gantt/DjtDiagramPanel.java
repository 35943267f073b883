/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): the chart part of a
 * sheet. It lays the entries of the visible rows out over their bars (x from the time line, one
 * row height per diagram), paints row stripes, the day grid, every entry through its paintIt and
 * the visible relations as arrows. It keeps the annotation switch, the mode and the default drag
 * mode of the entries.
 */
package com.dlsc.djt.gantt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;

public class DjtDiagramPanel extends JComponent {

    private static final long serialVersionUID = 1L;

    private final DjtSheet moSheet;

    private boolean mbShowAnnotations;

    private int miMode;

    private Integer moDefaultEntityDragMode;

    public DjtDiagramPanel(DjtSheet poSheet) {
        moSheet = poSheet;
        setLayout(null);
        setOpaque(true);
        setBackground(Color.white);
    }

    public DjtGanttChart getGanttChart() {
        return moSheet.getGanttChart();
    }

    public boolean isShowingAnnotations() {
        return mbShowAnnotations;
    }

    public void showAnnotations(boolean pbShow) {
        mbShowAnnotations = pbShow;
        repaint();
    }

    /**
     * Arbeitsmodus des Panels (0 = Auswahl).
     */
    public void setMode(int piMode) {
        miMode = piMode;
    }

    public int getMode() {
        return miMode;
    }

    /**
     * Vorgabe der Ziehrichtung der Einträge (0 = waagerecht, 1 = senkrecht) oder null.
     */
    public Integer getDefaultEntityDragMode() {
        return moDefaultEntityDragMode;
    }

    public void setDefaultEntityDragMode(Integer poMode) {
        moDefaultEntityDragMode = poMode;
    }

    /**
     * Legt die Einträge der sichtbaren Zeilen auf das Panel.
     */
    void syncEntries() {
        removeAll();
        for (DjtDiagram loDiag : moSheet.rows()) {
            for (DjtDiagramEntry loEntry : loDiag.getEntries()) {
                loEntry.timeLine = moSheet.getTimeLine();
                add(loEntry);
            }
        }
        revalidate();
        repaint();
    }

    @Override
    public void doLayout() {
        DjtTimeLine loTl = moSheet.getTimeLine();
        int liRh = moSheet.getTable().getRowHeight();
        List<DjtDiagram> loRows = moSheet.rows();
        for (int i = 0; i < loRows.size(); i++) {
            for (DjtDiagramEntry loEntry : loRows.get(i).getEntries()) {
                int liX0 = loTl.getX(loEntry.getStartTime().getTimeInMillis());
                int liX1 = loTl.getX(loEntry.getEndTimeAsLong());
                loEntry.setBounds(liX0, i * liRh, Math.max(1, liX1 - liX0), liRh);
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(moSheet.getTimeLine().getAxisWidth(), moSheet.rows().size() * moSheet.getTable().getRowHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle loClip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(loClip.x, loClip.y, loClip.width, loClip.height);
        int liRh = moSheet.getTable().getRowHeight();
        List<DjtDiagram> loRows = moSheet.rows();
        for (int i = 0; i < loRows.size(); i++) {
            if (loRows.get(i).isSelected()) {
                g.setColor(new Color(220, 232, 245));
                g.fillRect(loClip.x, i * liRh, loClip.width, liRh);
            }
            g.setColor(new Color(235, 235, 235));
            g.drawLine(loClip.x, (i + 1) * liRh - 1, loClip.x + loClip.width, (i + 1) * liRh - 1);
        }
        DjtTimeLine loTl = moSheet.getTimeLine();
        g.setColor(new Color(242, 242, 242));
        for (long u = Math.max(0, loClip.x / DjtTimeLine.UNIT_WIDTH); loTl.getTimeUnitStart(u) < loClip.x + loClip.width; u++) {
            int liX = loTl.getTimeUnitStart(u);
            g.drawLine(liX, loClip.y, liX, loClip.y + loClip.height);
        }
        for (Component loComp : getComponents()) {
            if (loComp instanceof DjtDiagramEntry) {
                DjtDiagramEntry loEntry = (DjtDiagramEntry) loComp;
                Rectangle loB = loEntry.getBounds();
                if (loEntry.entryHeightAuto) {
                    loEntry.entryHeight = Math.max(4, loB.height - 8);
                }
                Graphics loG = g.create();
                try {
                    loEntry.paintIt(loG, loB.x, loB.y, loB.width, loB.height, loEntry.isSelected());
                    String lstrNote = mbShowAnnotations ? loEntry.getAnnotation() : null;
                    if (lstrNote != null && lstrNote.length() > 0) {
                        loG.setColor(new Color(230, 180, 0));
                        loG.fillPolygon(new int[] { loB.x + loB.width - 6, loB.x + loB.width, loB.x + loB.width },
                                new int[] { loB.y + 2, loB.y + 2, loB.y + 8 }, 3);
                    }
                } finally {
                    loG.dispose();
                }
            }
        }
        g.setColor(Color.darkGray);
        for (Component loComp : getComponents()) {
            if (loComp instanceof DjtDiagramEntry) {
                for (DjtRelation loRel : ((DjtDiagramEntry) loComp).relationList()) {
                    if (loRel.getSource() == loComp && loRel.isVisible() && loRel.getTarget().getParent() == this) {
                        paintRelation(g, loRel);
                    }
                }
            }
        }
    }

    private static void paintRelation(Graphics g, DjtRelation poRel) {
        Rectangle loS = poRel.getSource().getBounds();
        Rectangle loT = poRel.getTarget().getBounds();
        boolean lbFromEnd = poRel.getObjectSourceHandle() == DjtRelation.HANDLE_END;
        boolean lbToStart = poRel.getObjectTargetHandle() != DjtRelation.HANDLE_END;
        int liSx = lbFromEnd ? loS.x + loS.width : loS.x;
        int liSy = loS.y + loS.height / 2;
        int liTx = lbToStart ? loT.x : loT.x + loT.width;
        int liTy = loT.y + loT.height / 2;
        int liBendX = liSx + (lbFromEnd ? 6 : -6);
        int liEndX = liTx + (lbToStart ? -6 : 6);
        g.drawLine(liSx, liSy, liBendX, liSy);
        g.drawLine(liBendX, liSy, liBendX, liTy);
        g.drawLine(liBendX, liTy, liEndX, liTy);
        g.drawLine(liEndX, liTy, liTx, liTy);
        int liDir = lbToStart ? -1 : 1;
        g.fillPolygon(new int[] { liTx, liTx + 5 * liDir, liTx + 5 * liDir }, new int[] { liTy, liTy - 3, liTy + 3 }, 3);
    }
}
