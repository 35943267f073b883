/*
 * Menu of a planning window's menu bar that keeps a reference to its window. Each time the menu
 * opens, POTableEntryPopup.initItems prepares its entries for the sheet currently shown in the
 * window's Gantt chart.
 */
package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.Listeners.POTableEntryPopup;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menü der Menüleiste eines Planungsfensters; kennt sein Fenster. Beim Öffnen werden die Einträge
 * für das aktuelle Blatt des Fensters eingerichtet (Auswahlzustand, Sichtbarkeit nach Rolle).
 */
public class POBarMenu extends POMenu {

    private static final long serialVersionUID = 1L;

    private final JPODjtFrame moFrame;

    public POBarMenu(String pstrText, JPODjtFrame poFrame) {
        super(pstrText);
        moFrame = poFrame;
        addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent poEvent) {
                // Setup is skipped when there is no window or no Gantt chart, or when the sheet is
                // not a JPODjtSheet. The entries then keep their previous state.
                if (moFrame != null && moFrame.getGanttChart() != null && moFrame.getGanttChart().getSheet() instanceof JPODjtSheet) {
                    POTableEntryPopup.initItems(getMenuComponents(), (JPODjtSheet) moFrame.getGanttChart().getSheet());
                }
            }

            @Override
            public void menuDeselected(MenuEvent poEvent) {
            }

            @Override
            public void menuCanceled(MenuEvent poEvent) {
            }
        });
    }

    public JPODjtFrame getFrame() {
        return moFrame;
    }
}
