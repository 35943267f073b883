/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): the Gantt chart
 * component. Its sheets are tabs of a tabbed pane: one at a time (a new sheet replaces the shown
 * one) or, when using multiple sheets, side by side; getSheet is the sheet shown.
 */
package com.dlsc.djt.gantt;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.dlsc.djt.table.DjtTable;

public class DjtGanttChart extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTabbedPane moTabbedPane = new JTabbedPane();

    private final boolean mbUseMultipleSheets;

    public DjtGanttChart() {
        this(false);
    }

    public DjtGanttChart(boolean pbUseMultipleSheets) {
        super(new BorderLayout());
        mbUseMultipleSheets = pbUseMultipleSheets;
        add(moTabbedPane, BorderLayout.CENTER);
    }

    public boolean isUsingMultipleSheets() {
        return mbUseMultipleSheets;
    }

    /**
     * Die Reiter der Sheets.
     */
    public JTabbedPane getTabbedPane() {
        return moTabbedPane;
    }

    /**
     * Zeigt die Sheet als neuen, ausgewählten Reiter; ohne mehrere Sheets an Stelle der bisherigen.
     */
    public void addSheet(DjtSheet poSheet) {
        poSheet.setGanttChart(this);
        if (!mbUseMultipleSheets) {
            moTabbedPane.removeAll();
        }
        moTabbedPane.addTab(poSheet.getName() != null ? poSheet.getName() : "", poSheet);
        moTabbedPane.setSelectedComponent(poSheet);
        revalidate();
        repaint();
    }

    /**
     * Die gezeigte Sheet oder null.
     */
    public DjtSheet getSheet() {
        Component loSel = moTabbedPane.getSelectedComponent();
        return loSel instanceof DjtSheet ? (DjtSheet) loSel : null;
    }

    /**
     * Tabelle der gezeigten Sheet oder null.
     */
    public DjtTable getTable() {
        DjtSheet loSheet = getSheet();
        return loSheet != null ? loSheet.getTable() : null;
    }
}
