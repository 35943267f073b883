package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.DispatchAction.POBurdonElementEntry;
import de.eltevio.planout.common.dataObject.POWorkCalendar;

import java.util.Calendar;
import java.util.Collection;

/**
 * Füllt ein Belastungsblatt: Zeilen für Ressourcen (addResources) und darin je Vorgang, an dem die
 * Ressource im Zeitraum arbeitet, einen Balken (loadBurdonElments).
 */
public class POBurdonElementDirector {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final POBurdonElementSheet moSheet;

    private boolean mbDiagReorderEnabled = true;

    public POBurdonElementDirector(POBurdonElementSheet poSheet) {
        moSheet = poSheet;
    }

    /**
     * Legt für jede Ressource, die das Blatt noch nicht zeigt, eine Zeile an.
     */
    public void addResources(Collection<? extends JPOInterfaceResource> poResources) {
        for (JPOInterfaceResource loRes : poResources) {
            if (moSheet.getDiagram(loRes) == null) {
                moSheet.addDiagram(new POBurdonElementDiagram(loRes, moSheet));
            }
        }
    }

    /**
     * Lädt die Balken aller Zeilen für den Zeitraum (Millisekunden) neu: die Vorgänge, auf denen die
     * Ressource darin Belastung hat.
     */
    public void loadBurdonElments(long plFrom, long plTo) throws Exception {
        for (JPODjtDataDiagram loDiag : moSheet.getDiagrams()) {
            if (!(loDiag instanceof POBurdonElementDiagram)) {
                continue;
            }
            POBurdonElementDiagram loResDiag = (POBurdonElementDiagram) loDiag;
            loResDiag.removeAllEntries();
            for (Integer loTaskID : JPOGetDBInterface.getDBInstance().readProcessForResource(Math.floorDiv(plFrom, DAY),
                    Math.floorDiv(plTo, DAY) + 1, loResDiag.getResource().getID())) {
                JPOGanttProcess loTask = JPOInterface.getInstance().getProcess(loTaskID.longValue());
                if (loTask != null) {
                    POBurdonElementEntry loEntry = new POBurdonElementEntry();
                    loEntry.setDataObject(loTask);
                    loResDiag.addEntry(loEntry);
                }
            }
        }
        refreshEntries();
    }

    /**
     * Übernimmt die Termine der Vorgänge in ihre Balken.
     */
    public void refreshEntries() {
        for (JPODjtDataDiagram loDiag : moSheet.getDiagrams()) {
            for (DjtDiagramEntry loEntry : loDiag.getEntries()) {
                if (loEntry instanceof JPODjtActivityEntry && ((JPODjtActivityEntry) loEntry).getDataObject() != null) {
                    JPOGanttProcess loProc = ((JPODjtActivityEntry) loEntry).getDataObject();
                    Calendar loStart = POWorkCalendar.toCalendar(loProc.getStartDateS());
                    Calendar loEnd = POWorkCalendar.toCalendar(loProc.getEndDateS());
                    loEntry.setStartTime(loStart);
                    loEntry.setEndTime(loEnd);
                }
            }
        }
    }

    /**
     * false: die Zeilen werden nicht umsortiert (während ein Balken gezogen wird).
     */
    public void diagReorderEnabled(boolean pbEnabled) {
        mbDiagReorderEnabled = pbEnabled;
    }

    public boolean isDiagReorderEnabled() {
        return mbDiagReorderEnabled;
    }

    /**
     * Ordnet die Zeilen neu (nach dem Entfernen oder Verschieben von Balken) und zeichnet sie.
     */
    public void forceDiagReorder() {
        mbDiagReorderEnabled = true;
        refreshEntries();
        moSheet.getDiagramPanel().revalidate();
        moSheet.getDiagramPanel().repaint();
    }
}
