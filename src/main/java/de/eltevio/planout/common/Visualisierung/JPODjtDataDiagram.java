package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.Visualisierung.Listeners.POTableEntryPopup;
import de.eltevio.planout.common.dataObject.POWorkCalendar;

import java.util.Calendar;

import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zeile eines Blatts, die ein Datenobjekt zeigt (Tabelle: sein Name, Diagramm: seine Balken), mit
 * der Klasse seines Kontextmenüs.
 */
public class JPODjtDataDiagram extends DjtDiagram {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(JPODjtDataDiagram.class);

    private final JPOInterfaceObject moDataObject;

    private final JPODjtSheet moOwnerSheet;

    private Class<? extends JPopupMenu> moPopupMenuClass = null;

    public JPODjtDataDiagram(JPOInterfaceObject poDataObject, JPODjtSheet poSheet) {
        moDataObject = poDataObject;
        moOwnerSheet = poSheet;
        setName(getDisplayName());
    }

    public JPOInterfaceObject getDataObject() {
        return moDataObject;
    }

    /**
     * Das Blatt, auf dem die Zeile liegt (sonst das, für das sie angelegt wurde).
     */
    @Override
    public JPODjtSheet getSheet() {
        return super.getSheet() instanceof JPODjtSheet ? (JPODjtSheet) super.getSheet() : moOwnerSheet;
    }

    /**
     * true, wenn die Zellen der Zeile bearbeitet werden dürfen (Blatt nicht schreibgeschützt,
     * Datenobjekt in der Tabelle bearbeitbar).
     */
    public boolean isTableEditable() {
        return !getSheet().isReadOnly() && moDataObject.isTableEditable();
    }

    /**
     * Legt fest, aus welcher Klasse das Kontextmenü des Diagramms angelegt wird.
     */
    public void setPopupMenu(Class<? extends JPopupMenu> poPopupMenuClass) {
        moPopupMenuClass = poPopupMenuClass;
    }

    public Class<? extends JPopupMenu> getPopupMenuClass() {
        return moPopupMenuClass;
    }

    /**
     * Ein neues Kontextmenü aus der gesetzten Klasse, an diese Zeile gebunden; null ohne Klasse.
     */
    @Override
    public JPopupMenu getPopupMenu() {
        if (null == moPopupMenuClass) {
            return null;
        }
        try {
            JPopupMenu loMenu = moPopupMenuClass.getDeclaredConstructor().newInstance();
            if (loMenu instanceof POTableEntryPopup) {
                ((POTableEntryPopup) loMenu).init(this);
            }
            return loMenu;
        } catch (Exception ex) {
            LOG.error("Kontextmenü " + moPopupMenuClass.getName() + " nicht anlegbar", ex);
            return null;
        }
    }

    /**
     * Name der Zeile: Kurzname des Vorgangs bzw. der Ressource.
     */
    protected String getDisplayName() {
        if (moDataObject instanceof JPOGanttProcess) {
            return ((JPOGanttProcess) moDataObject).getShortName();
        }
        if (moDataObject instanceof JPOInterfaceResource) {
            return ((JPOInterfaceResource) moDataObject).getShortName();
        }
        return String.valueOf(moDataObject);
    }

    /**
     * Übernimmt Name und Termine des Datenobjekts in Zeile und Balken.
     */
    public void refreshVisualObjects() {
        setName(getDisplayName());
        if (moDataObject instanceof JPOGanttProcess) {
            JPOGanttProcess loProc = (JPOGanttProcess) moDataObject;
            for (DjtDiagramEntry loEntry : getEntries()) {
                Calendar loStart = POWorkCalendar.toCalendar(loProc.getStartDateS());
                Calendar loEnd = POWorkCalendar.toCalendar(loProc.getEndDateS());
                loEntry.setStartTime(loStart);
                loEntry.setEndTime(loEnd);
                loEntry.setName(loProc.getShortName());
            }
        }
        repaint();
    }

    /**
     * Legt den Balken des Vorgangs an (Termine, Name) und gibt ihn dem Vorgang.
     */
    protected JPODjtActivityEntry addActivityEntry(JPOGanttProcess poProcess) {
        JPODjtActivityEntry loEntry = new JPODjtActivityEntry();
        loEntry.setDataObject(poProcess);
        addEntry(loEntry);
        poProcess.setEntry(loEntry);
        refreshVisualObjects();
        return loEntry;
    }
}
