package de.eltevio.planout.common.Visualisierung.Listeners;

import com.dlsc.djt.gantt.DjtDiagram;

import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Kontextmenü einer Tabellenzeile (eines Diagramms). init bindet es an die Zeile: die Aktionen der
 * Einträge (auch in Untermenüs) erhalten das Blatt der Zeile.
 */
public class POTableEntryPopup extends JPopupMenu {

    private static final long serialVersionUID = 1L;

    /**
     * Die Zeile, an die das Menü gebunden ist; null vor init.
     */
    protected DjtDiagram moDiagram = null;

    public POTableEntryPopup() {
        super();
    }

    /**
     * Bindet das Menü an die Zeile.
     */
    public void init(DjtDiagram poDiagram) {
        moDiagram = poDiagram;
        JPODjtSheet loSheet = poDiagram instanceof JPODjtDataDiagram ? ((JPODjtDataDiagram) poDiagram).getSheet() : null;
        initItems(getComponents(), loSheet);
    }

    public DjtDiagram getDiagram() {
        return moDiagram;
    }

    /**
     * Richtet die Einträge (auch in Untermenüs) für das Blatt ein: ihre Aktionen arbeiten auf ihm.
     */
    public static void initItems(Component[] poItems, JPODjtSheet poSheet) {
        for (Component loComp : poItems) {
            if (loComp instanceof JMenu) {
                initItems(((JMenu) loComp).getMenuComponents(), poSheet);
            }
            if (loComp instanceof JMenuItem && ((JMenuItem) loComp).getAction() instanceof JPODjtAction) {
                ((JPODjtAction) ((JMenuItem) loComp).getAction()).initMenu((JMenuItem) loComp, poSheet);
            }
        }
    }
}
