/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): the Gantt chart
 * component. It holds its sheets either one at a time (a new sheet replaces the shown one) or,
 * when using multiple sheets, as tabs of a tabbed pane; getSheet is the sheet shown.
 */
package com.dlsc.djt.gantt;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.dlsc.djt.table.DjtTable;

public class DjtGanttChart extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTabbedPane moTabbedPane;

    private DjtSheet moSheet;

    public DjtGanttChart() {
        this(false);
    }

    public DjtGanttChart(boolean pbUseMultipleSheets) {
        super(new BorderLayout());
        moTabbedPane = pbUseMultipleSheets ? new JTabbedPane() : null;
        if (moTabbedPane != null) {
            add(moTabbedPane, BorderLayout.CENTER);
        }
    }

    public boolean isUsingMultipleSheets() {
        return moTabbedPane != null;
    }

    /**
     * Die Reiter der Sheets, null wenn nur eine Sheet gezeigt wird.
     */
    public JTabbedPane getTabbedPane() {
        return moTabbedPane;
    }

    /**
     * Zeigt die Sheet: als neuen, ausgewählten Reiter oder an Stelle der bisherigen.
     */
    public void addSheet(DjtSheet poSheet) {
        poSheet.setGanttChart(this);
        if (moTabbedPane != null) {
            moTabbedPane.addTab(poSheet.getName() != null ? poSheet.getName() : "", poSheet);
            moTabbedPane.setSelectedComponent(poSheet);
        } else {
            if (moSheet != null) {
                remove(moSheet);
            }
            moSheet = poSheet;
            add(poSheet, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }

    /**
     * Die gezeigte Sheet oder null.
     */
    public DjtSheet getSheet() {
        if (moTabbedPane != null) {
            Component loSel = moTabbedPane.getSelectedComponent();
            return loSel instanceof DjtSheet ? (DjtSheet) loSel : null;
        }
        return moSheet;
    }

    /**
     * Tabelle der gezeigten Sheet oder null.
     */
    public DjtTable getTable() {
        DjtSheet loSheet = getSheet();
        return loSheet != null ? loSheet.getTable() : null;
    }
}
