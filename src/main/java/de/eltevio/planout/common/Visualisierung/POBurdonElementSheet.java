package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.util.Vector;

/**
 * Belastungsblatt: je Ressource eine Zeile mit den Vorgängen, an denen sie arbeitet, als Balken.
 * Gefüllt wird es von seinem {@link POBurdonElementDirector}.
 */
public class POBurdonElementSheet extends JPODjtGanttSheet {

    private static final long serialVersionUID = 1L;

    /** Beschriftung im Balken ("IN") oder daneben ("OUT") */
    private String mstrLabelPaintType = "IN";

    private final POBurdonElementDirector moDirector = new POBurdonElementDirector(this);

    private final ProjectTreeAction moProjectTreeAction = new ProjectTreeAction();

    public POBurdonElementSheet(String pstrName) {
        super(pstrName);
        getDiagramPanel().setDefaultEntityDragMode(Integer.valueOf(1));
    }

    public POBurdonElementDirector getDirector() {
        return moDirector;
    }

    public String getLabelPaintType() {
        return mstrLabelPaintType;
    }

    public void setLabelPaintType(String pstrType) {
        mstrLabelPaintType = pstrType;
    }

    /**
     * Hebt die Balken eines Vorgangs in allen Zeilen hervor.
     */
    public ProjectTreeAction getProjectTreeAction() {
        return moProjectTreeAction;
    }

    /**
     * Zeichnet die Balken neu (Termine aus ihren Vorgängen).
     */
    @Override
    public void refreshObjects(Vector poObjects, int piWhat) throws POException {
        moDirector.refreshEntries();
        getDiagramPanel().revalidate();
        getDiagramPanel().repaint();
    }

    /**
     * Wählt die Balken des Vorgangs aus (zusätzlich zur Auswahl).
     */
    public class ProjectTreeAction {
        public void selectTask(PO2Task poTask) {
            for (DjtDiagram loDiag : getDiagrams()) {
                for (DjtDiagramEntry loEntry : loDiag.getEntries()) {
                    if (loEntry instanceof JPODjtActivityEntry && ((JPODjtActivityEntry) loEntry).getDataObject() == poTask) {
                        loEntry.select();
                    }
                }
            }
        }
    }
}
