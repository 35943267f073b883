/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): a bar in a diagram
 * (row), from its start to its end time. The entry is a component laid out by the diagram panel
 * over its bar (full row height); the panel paints it through paintIt in panel coordinates, so
 * labels may reach beyond the bar. A click selects it (Shift adds to the selection), the popup
 * trigger shows its popup menu (without one, the popup menu of its row), and while the panel shows annotations its tooltip is
 * getAnnotation(). Dragging is not drawn by this stand-in; the drag hooks (isDraggable,
 * getDragDirection with 0 = horizontal, 1 = vertical, 3 = none, checkMoveEnabled,
 * acceptVerticalDrag) answer from the entry's and the panel's settings.
 */
package com.dlsc.djt.gantt;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

public class DjtDiagramEntry extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final int DRAG_HORIZONTAL = 0;

    private static final int DRAG_VERTICAL = 1;

    private static final int DRAG_NONE = 3;

    /**
     * Höhe des Balkens in Pixeln.
     */
    protected int entryHeight = 14;

    /**
     * true: das Diagrammpanel setzt entryHeight vor dem Zeichnen aus der Zeilenhöhe.
     */
    protected boolean entryHeightAuto = false;

    /**
     * Zeitachse der Sheet, gesetzt sobald der Eintrag auf dem Panel liegt.
     */
    protected DjtTimeLine timeLine;

    DjtDiagram moDiagram;

    private Calendar moStartTime = Calendar.getInstance();

    private Calendar moEndTime = Calendar.getInstance();

    private boolean mbSelected;

    private boolean mbSelectable = true;

    private boolean mbResizable = true;

    private JPopupMenu moPopupMenu;

    private final Vector<DjtRelation> moRelations = new Vector<>();

    public DjtDiagramEntry() {
        setOpaque(false);
        setBackground(new Color(70, 130, 180));
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public DjtDiagram getDiagram() {
        return moDiagram;
    }

    public DjtDiagramPanel getDiagramPanel() {
        DjtSheet loSheet = moDiagram != null ? moDiagram.getSheet() : null;
        return loSheet != null ? loSheet.getDiagramPanel() : null;
    }

    public DjtGanttChart getGanttChart() {
        DjtSheet loSheet = moDiagram != null ? moDiagram.getSheet() : null;
        return loSheet != null ? loSheet.getGanttChart() : null;
    }

    public DjtTimeLine getTimeLine() {
        if (timeLine == null && moDiagram != null && moDiagram.getSheet() != null) {
            timeLine = moDiagram.getSheet().getTimeLine();
        }
        return timeLine;
    }

    public Calendar getStartTime() {
        return (Calendar) moStartTime.clone();
    }

    public void setStartTime(Calendar poTime) {
        moStartTime = (Calendar) poTime.clone();
        relayout();
    }

    public Calendar getEndTime() {
        return (Calendar) moEndTime.clone();
    }

    public void setEndTime(Calendar poTime) {
        moEndTime = (Calendar) poTime.clone();
        relayout();
    }

    public long getEndTimeAsLong() {
        return moEndTime.getTimeInMillis();
    }

    /**
     * Zeiteinheit des Starts auf der Zeitachse (-1 ohne Zeitachse).
     */
    public long getStartUnit() {
        return getTimeLine() != null ? getTimeLine().getTimeUnit(moStartTime) : -1;
    }

    /**
     * Zeiteinheit des Endes auf der Zeitachse (-1 ohne Zeitachse).
     */
    public long getEndUnit() {
        return getTimeLine() != null ? getTimeLine().getTimeUnit(moEndTime) : -1;
    }

    /**
     * Text im Balken: der Name der Komponente; null zeichnet keinen.
     */
    public String getLabel() {
        return getName();
    }

    /**
     * Notiz zum Eintrag, gezeigt wenn das Panel Notizen zeigt; null = keine.
     */
    public String getAnnotation() {
        return null;
    }

    /**
     * Die Beziehungen, deren Quelle oder Ziel dieser Eintrag ist.
     */
    public Vector getRelations() {
        return new Vector<>(moRelations);
    }

    Vector<DjtRelation> relationList() {
        return moRelations;
    }

    public boolean isSelected() {
        return mbSelected;
    }

    public void setSelectable(boolean pbSelectable) {
        mbSelectable = pbSelectable;
    }

    public boolean isSelectable() {
        return mbSelectable;
    }

    public void select() {
        if (mbSelectable && !mbSelected) {
            mbSelected = true;
            repaintPanel();
        }
    }

    public void deselect() {
        if (mbSelected) {
            mbSelected = false;
            repaintPanel();
        }
    }

    public void setResizable(boolean pbResizable) {
        mbResizable = pbResizable;
    }

    public boolean isResizable() {
        return mbResizable;
    }

    public void setPopupMenu(JPopupMenu poMenu) {
        moPopupMenu = poMenu;
    }

    public JPopupMenu getPopupMenu() {
        return moPopupMenu;
    }

    /**
     * Ziehrichtung: die Vorgabe des Diagrammpanels, ohne Vorgabe 3 (nicht ziehbar).
     */
    public int getDragDirection() {
        DjtDiagramPanel loPanel = getDiagramPanel();
        Integer loMode = loPanel != null ? loPanel.getDefaultEntityDragMode() : null;
        return loMode != null ? loMode.intValue() : DRAG_NONE;
    }

    public boolean isDraggable() {
        return isEnabled() && getDragDirection() != DRAG_NONE;
    }

    /**
     * true, wenn der Eintrag entlang der Zeitachse verschoben werden darf.
     */
    protected boolean checkMoveEnabled() {
        return isDraggable() && getDragDirection() == DRAG_HORIZONTAL;
    }

    /**
     * true, wenn der Eintrag senkrecht in die Zeile piNewRow gezogen werden darf.
     */
    public boolean acceptVerticalDrag(int piNewRow) {
        return getDragDirection() == DRAG_VERTICAL && moDiagram != null && moDiagram.getSheet() != null
                && moDiagram.getSheet().getDiagramAt(piNewRow) != null;
    }

    /**
     * Löst den Eintrag auf: Beziehungen weg, aus dem Diagramm und vom Panel genommen.
     */
    public void destroy() {
        for (DjtRelation loRel : new Vector<>(moRelations)) {
            loRel.destroy();
        }
        if (moDiagram != null) {
            moDiagram.removeEntry(this);
        }
        if (getParent() != null) {
            java.awt.Container loParent = getParent();
            loParent.remove(this);
            loParent.repaint();
        }
    }

    /**
     * Klick auf den Balken: wählt ihn aus, ohne Shift werden die übrigen Einträge der Sheet
     * abgewählt.
     */
    protected void entry_mouseClicked(MouseEvent poEvent) {
        if (!poEvent.isShiftDown() && moDiagram != null && moDiagram.getSheet() != null) {
            moDiagram.getSheet().deselectAllEntries();
        }
        select();
    }

    @Override
    protected void processMouseEvent(MouseEvent poEvent) {
        super.processMouseEvent(poEvent);
        if (poEvent.isPopupTrigger() && getPopupMenu() != null) {
            getPopupMenu().show(this, poEvent.getX(), poEvent.getY());
        } else if (poEvent.isPopupTrigger() && moDiagram != null && moDiagram.isShowing()) {
            // ohne eigenes Menü: das Menü der Zeile
            JPopupMenu loMenu = moDiagram.getPopupMenu();
            if (loMenu != null) {
                java.awt.Point loPt = javax.swing.SwingUtilities.convertPoint(this, poEvent.getPoint(), moDiagram);
                loMenu.show(moDiagram, loPt.x, loPt.y);
            }
        } else if (poEvent.getID() == MouseEvent.MOUSE_CLICKED && poEvent.getButton() == MouseEvent.BUTTON1) {
            entry_mouseClicked(poEvent);
        }
    }

    @Override
    public String getToolTipText(MouseEvent poEvent) {
        DjtDiagramPanel loPanel = getDiagramPanel();
        if (loPanel != null && loPanel.isShowingAnnotations()) {
            return getAnnotation();
        }
        return null;
    }

    /**
     * Zeichnet den Balken in die Fläche x, y, w, h (Koordinaten des Panels, h = Zeilenhöhe): der
     * Balken ist entryHeight hoch und senkrecht mittig, hervorgehoben wenn ausgewählt.
     */
    protected void paintIt(Graphics g, int x, int y, int w, int h, boolean highlight) {
        int liBarY = y + (h - entryHeight) / 2;
        g.setColor(getBackground());
        g.fillRect(x, liBarY, w, entryHeight);
        g.setColor(highlight ? Color.black : getBackground().darker());
        g.drawRect(x, liBarY, w - 1, entryHeight - 1);
        if (highlight) {
            g.drawRect(x - 1, liBarY - 1, w + 1, entryHeight + 1);
        }
        String lstrLabel = getLabel();
        if (lstrLabel != null && lstrLabel.length() > 0) {
            Shape loOldClip = g.getClip();
            g.clipRect(x, liBarY, w, entryHeight);
            g.setFont(new Font("Dialog", Font.PLAIN, 10));
            FontMetrics loFm = g.getFontMetrics();
            g.setColor(Color.white);
            g.drawString(lstrLabel, x + 3, liBarY + (entryHeight + loFm.getAscent() - loFm.getDescent()) / 2);
            g.setClip(loOldClip);
        }
    }

    private void relayout() {
        if (getParent() != null) {
            getParent().revalidate();
            getParent().repaint();
        }
    }

    private void repaintPanel() {
        if (getParent() != null) {
            getParent().repaint();
        }
    }
}
