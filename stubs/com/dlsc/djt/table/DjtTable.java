/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): the table part of a
 * sheet. It draws the tree below its (hidden) root, one row per visible node, indented by depth
 * with an open/close mark for nodes with children and the node's name; a click on the mark opens or closes the node,
 * a click on the row selects it (Ctrl adds to the selection). Category editors that a subclass
 * places on the table as child components are taken away by hideCategoryEditors. Changes of the
 * rows or of the selection are reported as the bound properties "rows" and "selection". The
 * visible nodes lie on the table as transparent child components over their rows (so a popup menu
 * can be shown on a node); the popup trigger on a row selects it and shows the node's
 * getPopupMenu(). Subclasses may add value columns right of the name column (getColumnCount,
 * getColumnName, getColumnWidth, getCellValue); a click on such a cell calls cellClicked.
 */
package com.dlsc.djt.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class DjtTable extends JComponent {

    private static final long serialVersionUID = 1L;

    public static final String PROP_ROWS = "rows";

    public static final String PROP_SELECTION = "selection";

    private static final int INDENT = 14;

    private final DjtTableEntry moRoot = new DjtTableEntry();

    private final int miRowHeight = 24;

    private int miRowsVersion;

    private int miSelectionVersion;

    public DjtTable() {
        moRoot.moTable = this;
        setLayout(null);
        setOpaque(true);
        setBackground(Color.white);
        setFocusable(true);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent poEvent) {
                if (poEvent.isPopupTrigger()) {
                    rowPopup(poEvent);
                } else {
                    rowPressed(poEvent);
                }
            }

            @Override
            public void mouseReleased(MouseEvent poEvent) {
                if (poEvent.isPopupTrigger()) {
                    rowPopup(poEvent);
                }
            }
        });
    }

    /**
     * Unsichtbare Wurzel des Baums; Diagramme ohne Eltern hängen direkt darunter.
     */
    public DjtTableEntry getRoot() {
        return moRoot;
    }

    /**
     * Alle Knoten unter der Wurzel in Baumreihenfolge, auch die geschlossener Äste.
     */
    public DjtTableEntry[] getEntries() {
        List<DjtTableEntry> loList = new ArrayList<>();
        collect(moRoot, loList, false);
        return loList.toArray(new DjtTableEntry[0]);
    }

    /**
     * Die angezeigten Zeilen in ihrer Reihenfolge (ohne die Wurzel).
     */
    public DjtTableEntry[] getVisibleEntries() {
        return getVisibleEntryList().toArray(new DjtTableEntry[0]);
    }

    public void open(DjtTableEntry poEntry) {
        if (poEntry != null && !poEntry.mbOpen) {
            poEntry.mbOpen = true;
            fireRowsChanged();
        }
    }

    public void close(DjtTableEntry poEntry) {
        if (poEntry != null && poEntry != moRoot && poEntry.mbOpen) {
            poEntry.mbOpen = false;
            fireRowsChanged();
        }
    }

    public int getRowHeight() {
        return miRowHeight;
    }

    /**
     * Nimmt alle auf der Tabelle liegenden Kategorie-Editoren weg.
     */
    public void hideCategoryEditors() {
        boolean lbRemoved = false;
        for (Component loComp : getComponents()) {
            if (loComp instanceof DjtCategoryEditor) {
                remove(loComp);
                lbRemoved = true;
            }
        }
        if (lbRemoved) {
            repaint();
        }
    }

    /**
     * Breite der Namensspalte.
     */
    public static final int NAME_WIDTH = 220;

    /**
     * Zahl der Wertespalten rechts der Namensspalte; hier keine.
     */
    public int getColumnCount() {
        return 0;
    }

    public String getColumnName(int piColumn) {
        return "";
    }

    public int getColumnWidth(int piColumn) {
        return 80;
    }

    /**
     * Wert der Zelle (Zeile poEntry, Wertespalte piColumn), gezeigt als Text; null = leer.
     */
    public Object getCellValue(DjtTableEntry poEntry, int piColumn) {
        return null;
    }

    /**
     * Klick auf eine Wertezelle (piRow: 1 = erste Zeile).
     */
    protected void cellClicked(int piRow, int piColumn) {
    }

    /**
     * Linker Rand der Wertespalte piColumn.
     */
    public int getColumnX(int piColumn) {
        int liX = NAME_WIDTH;
        for (int i = 0; i < piColumn; i++) {
            liX += getColumnWidth(i);
        }
        return liX;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(getColumnX(getColumnCount()), getVisibleEntryList().size() * miRowHeight);
    }

    List<DjtTableEntry> getVisibleEntryList() {
        List<DjtTableEntry> loList = new ArrayList<>();
        collect(moRoot, loList, true);
        return loList;
    }

    void fireRowsChanged() {
        revalidate();
        repaint();
        firePropertyChange(PROP_ROWS, miRowsVersion, ++miRowsVersion);
    }

    void fireSelectionChanged() {
        repaint();
        firePropertyChange(PROP_SELECTION, miSelectionVersion, ++miSelectionVersion);
    }

    private static void collect(DjtTableEntry poParent, List<DjtTableEntry> poList, boolean pbVisibleOnly) {
        for (DjtTableEntry loChild : poParent.childList()) {
            poList.add(loChild);
            if (!pbVisibleOnly || loChild.mbOpen) {
                collect(loChild, poList, pbVisibleOnly);
            }
        }
    }

    /**
     * Legt die sichtbaren Knoten über ihre Zeilen (die übrigen nimmt sie weg).
     */
    @Override
    public void doLayout() {
        List<DjtTableEntry> loRows = getVisibleEntryList();
        for (Component loComp : getComponents()) {
            if (loComp instanceof DjtTableEntry && !loRows.contains(loComp)) {
                remove(loComp);
            }
        }
        for (int i = 0; i < loRows.size(); i++) {
            DjtTableEntry loEntry = loRows.get(i);
            if (loEntry.getParent() != this) {
                add(loEntry);
            }
            loEntry.setBounds(0, i * miRowHeight, getWidth(), miRowHeight);
        }
    }

    private void rowPopup(MouseEvent poEvent) {
        List<DjtTableEntry> loRows = getVisibleEntryList();
        int liRow = poEvent.getY() / miRowHeight;
        if (liRow < 0 || liRow >= loRows.size()) {
            return;
        }
        DjtTableEntry loEntry = loRows.get(liRow);
        if (!loEntry.isSelected()) {
            for (DjtTableEntry loOther : getEntries()) {
                loOther.deselect();
            }
            loEntry.select();
        }
        javax.swing.JPopupMenu loMenu = loEntry.getPopupMenu();
        if (loMenu != null) {
            if (loEntry.getParent() != this) {
                doLayout();
            }
            loMenu.show(loEntry, poEvent.getX(), poEvent.getY() - liRow * miRowHeight);
        }
    }

    private void rowPressed(MouseEvent poEvent) {
        requestFocusInWindow();
        List<DjtTableEntry> loRows = getVisibleEntryList();
        int liRow = poEvent.getY() / miRowHeight;
        if (liRow < 0 || liRow >= loRows.size()) {
            return;
        }
        DjtTableEntry loEntry = loRows.get(liRow);
        int liMarkX = 4 + loEntry.getDepth() * INDENT;
        if (!loEntry.childList().isEmpty() && poEvent.getX() >= liMarkX && poEvent.getX() < liMarkX + INDENT) {
            if (loEntry.mbOpen) {
                close(loEntry);
            } else {
                open(loEntry);
            }
            return;
        }
        if (!poEvent.isControlDown()) {
            for (DjtTableEntry loOther : getEntries()) {
                if (loOther != loEntry) {
                    loOther.deselect();
                }
            }
        }
        loEntry.select();
        for (int c = 0; c < getColumnCount(); c++) {
            if (poEvent.getX() >= getColumnX(c) && poEvent.getX() < getColumnX(c + 1)) {
                cellClicked(liRow + 1, c);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle loClip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(loClip.x, loClip.y, loClip.width, loClip.height);
        g.setFont(getFont());
        FontMetrics loFm = g.getFontMetrics();
        List<DjtTableEntry> loRows = getVisibleEntryList();
        for (int i = 0; i < loRows.size(); i++) {
            DjtTableEntry loEntry = loRows.get(i);
            int liY = i * miRowHeight;
            if (loEntry.isSelected()) {
                g.setColor(new Color(184, 207, 229));
                g.fillRect(0, liY, getWidth(), miRowHeight);
            }
            g.setColor(new Color(225, 225, 225));
            g.drawLine(0, liY + miRowHeight - 1, getWidth(), liY + miRowHeight - 1);
            int liX = 4 + loEntry.getDepth() * INDENT;
            g.setColor(Color.darkGray);
            if (!loEntry.childList().isEmpty()) {
                int liMid = liY + miRowHeight / 2;
                if (loEntry.mbOpen) {
                    g.fillPolygon(new int[] { liX, liX + 8, liX + 4 }, new int[] { liMid - 2, liMid - 2, liMid + 3 }, 3);
                } else {
                    g.fillPolygon(new int[] { liX + 1, liX + 6, liX + 1 }, new int[] { liMid - 4, liMid, liMid + 4 }, 3);
                }
            }
            g.setColor(Color.black);
            String lstrText = loEntry.getName() != null ? loEntry.getName() : "";
            Shape loOldClip = g.getClip();
            g.clipRect(0, liY, NAME_WIDTH - 2, miRowHeight);
            g.drawString(lstrText, liX + INDENT, liY + (miRowHeight + loFm.getAscent() - loFm.getDescent()) / 2);
            g.setClip(loOldClip);
            for (int c = 0; c < getColumnCount(); c++) {
                Object loValue = getCellValue(loEntry, c);
                int liCx = getColumnX(c);
                g.setColor(new Color(225, 225, 225));
                g.drawLine(liCx, liY, liCx, liY + miRowHeight);
                if (loValue != null) {
                    g.setColor(Color.black);
                    g.clipRect(liCx, liY, getColumnWidth(c) - 2, miRowHeight);
                    g.drawString(String.valueOf(loValue), liCx + 4, liY + (miRowHeight + loFm.getAscent() - loFm.getDescent()) / 2);
                    g.setClip(loOldClip);
                }
            }
        }
        g.setColor(Color.gray);
        g.drawLine(getWidth() - 1, loClip.y, getWidth() - 1, loClip.y + loClip.height);
    }
}
