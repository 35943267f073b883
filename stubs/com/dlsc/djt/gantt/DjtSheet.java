/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): one sheet of a Gantt
 * chart. It shows the table (left) and the diagram panel (right) below the time line, scrolled
 * together. Its rows are the visible diagrams of the table tree; diagrams added without a parent
 * hang below the table's root. It answers which diagrams and entries are selected.
 */
package com.dlsc.djt.gantt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.dlsc.djt.table.DjtTable;
import com.dlsc.djt.table.DjtTableEntry;

public class DjtSheet extends JPanel {

    private static final long serialVersionUID = 1L;

    private DjtGanttChart moGanttChart;

    private final DjtTable moTable;

    private final DjtTimeLine moTimeLine = new DjtTimeLine();

    private final DjtDiagramPanel moDiagramPanel;

    public DjtSheet() {
        this(null);
    }

    public DjtSheet(String pstrName) {
        super(new BorderLayout());
        setName(pstrName);
        moTable = createTable();
        moDiagramPanel = new DjtDiagramPanel(this);
        JPanel loRows = new JPanel(new BorderLayout());
        loRows.add(moTable, BorderLayout.WEST);
        loRows.add(moDiagramPanel, BorderLayout.CENTER);
        JPanel loHeader = new JPanel(new BorderLayout());
        JComponent loCorner = new JComponent() {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(moTable.getPreferredSize().width, moTimeLine.getPreferredSize().height);
            }

            @Override
            protected void paintComponent(java.awt.Graphics g) {
                g.setFont(moTable.getFont().deriveFont(java.awt.Font.BOLD, 11f));
                for (int c = 0; c < moTable.getColumnCount(); c++) {
                    int liX = moTable.getColumnX(c);
                    g.setColor(Color.gray);
                    g.drawLine(liX, 0, liX, getHeight());
                    g.setColor(Color.black);
                    java.awt.Shape loOld = g.getClip();
                    g.clipRect(liX, 0, moTable.getColumnWidth(c) - 2, getHeight());
                    g.drawString(moTable.getColumnName(c), liX + 4, getHeight() - 8);
                    g.setClip(loOld);
                }
            }
        };
        loHeader.add(loCorner, BorderLayout.WEST);
        loHeader.add(moTimeLine, BorderLayout.CENTER);
        loHeader.setBackground(new Color(238, 238, 238));
        JScrollPane loScroll = new JScrollPane(loRows);
        loScroll.setColumnHeaderView(loHeader);
        loScroll.getVerticalScrollBar().setUnitIncrement(moTable.getRowHeight());
        loScroll.getHorizontalScrollBar().setUnitIncrement(DjtTimeLine.UNIT_WIDTH);
        add(loScroll, BorderLayout.CENTER);
        moTable.addPropertyChangeListener(DjtTable.PROP_ROWS, e -> refresh());
        moTable.addPropertyChangeListener(DjtTable.PROP_SELECTION, e -> moDiagramPanel.repaint());
        moTimeLine.addPropertyChangeListener(DjtTimeLine.PROP_TIME_RANGE, e -> {
            moDiagramPanel.revalidate();
            moDiagramPanel.repaint();
        });
    }

    /**
     * Erzeugt die Tabelle der Sheet; Unterklassen können eine eigene liefern.
     */
    protected DjtTable createTable() {
        return new DjtTable();
    }

    public DjtGanttChart getGanttChart() {
        return moGanttChart;
    }

    void setGanttChart(DjtGanttChart poChart) {
        moGanttChart = poChart;
    }

    public DjtTable getTable() {
        return moTable;
    }

    public DjtTimeLine getTimeLine() {
        return moTimeLine;
    }

    public DjtDiagramPanel getDiagramPanel() {
        return moDiagramPanel;
    }

    /**
     * Nimmt das Diagramm in die Sheet auf; ohne Elternknoten hängt es unter der Wurzel der
     * Tabelle.
     */
    public void addDiagram(DjtDiagram poDiagram) {
        poDiagram.moSheet = this;
        if (poDiagram.getParentEntry() == null) {
            moTable.getRoot().addChild(poDiagram);
        }
        refresh();
    }

    /**
     * Nimmt das Diagramm (mit seinen Kindern) aus der Sheet.
     */
    public void removeDiagram(DjtDiagram poDiagram) {
        if (poDiagram.getParentEntry() != null && poDiagram.getTable() == moTable) {
            poDiagram.getParentEntry().removeChild(poDiagram);
        }
        poDiagram.moSheet = null;
        refresh();
    }

    /**
     * Zahl der angezeigten Zeilen.
     */
    public int getDiagramCount() {
        return rows().size();
    }

    /**
     * Diagramm der Zeile piIndex (0 = erste Zeile) oder null außerhalb.
     */
    public DjtDiagram getDiagramAt(int piIndex) {
        List<DjtDiagram> loRows = rows();
        return piIndex >= 0 && piIndex < loRows.size() ? loRows.get(piIndex) : null;
    }

    /**
     * Position der ersten ausgewählten Zeile oder -1.
     */
    public int getFirstSelectionPos() {
        List<DjtDiagram> loRows = rows();
        for (int i = 0; i < loRows.size(); i++) {
            if (loRows.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    public DjtDiagram[] getSelectedDiagrams() {
        List<DjtDiagram> loSel = new ArrayList<>();
        for (DjtDiagram loDiag : allDiagrams()) {
            if (loDiag.isSelected()) {
                loSel.add(loDiag);
            }
        }
        return loSel.toArray(new DjtDiagram[0]);
    }

    public DjtDiagramEntry[] getSelectedEntries() {
        List<DjtDiagramEntry> loSel = new ArrayList<>();
        for (DjtDiagram loDiag : allDiagrams()) {
            for (DjtDiagramEntry loEntry : loDiag.getEntries()) {
                if (loEntry.isSelected()) {
                    loSel.add(loEntry);
                }
            }
        }
        return loSel.toArray(new DjtDiagramEntry[0]);
    }

    public void deselectAllEntries() {
        for (DjtDiagram loDiag : allDiagrams()) {
            for (DjtDiagramEntry loEntry : loDiag.getEntries()) {
                loEntry.deselect();
            }
        }
    }

    /**
     * Die sichtbaren Diagramme in Zeilenreihenfolge.
     */
    List<DjtDiagram> rows() {
        List<DjtDiagram> loRows = new ArrayList<>();
        for (DjtTableEntry loEntry : moTable.getVisibleEntries()) {
            if (loEntry instanceof DjtDiagram) {
                loRows.add((DjtDiagram) loEntry);
            }
        }
        return loRows;
    }

    private List<DjtDiagram> allDiagrams() {
        List<DjtDiagram> loAll = new ArrayList<>();
        for (DjtTableEntry loEntry : moTable.getEntries()) {
            if (loEntry instanceof DjtDiagram) {
                loAll.add((DjtDiagram) loEntry);
            }
        }
        return loAll;
    }

    void refresh() {
        moDiagramPanel.syncEntries();
        moTable.revalidate();
        moTable.repaint();
    }
}
