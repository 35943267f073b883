package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Basis der Aktionen, die auf einem Projekt arbeiten: findet das Projekt der Auswahl eines Blatts.
 */
public abstract class POProjectAction extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    protected POProjectAction(POIdentifier poIdentifier, JPODjtFrame poFrame, Icon poIcon, String pstrName) {
        super(poIdentifier, poFrame, poIcon, pstrName);
    }

    /**
     * Die ausgewählten Diagramme des Blatts der Aktion; leer ohne Blatt oder Auswahl.
     */
    protected Vector<DjtDiagram> getSelectedDiagrams() {
        JPODjtSheet loSheet = getSheet();
        DjtDiagram[] loSelected = loSheet == null ? null : loSheet.getSelectedDiagrams();
        return loSelected == null ? new Vector<>() : new Vector<>(Arrays.asList(loSelected));
    }

    /**
     * Das Projekt, zu dem die Auswahl des Blatts gehört: das erste ausgewählte Diagramm oder sein
     * nächstes übergeordnetes Projektdiagramm; ohne Auswahl das einzige Projekt des Blatts.
     *
     * @param poProjectDiag [0] erhält das Diagramm des Projekts (null ohne Projekt)
     * @return das Projekt, null ohne (oder bei mehreren Projekten ohne Auswahl)
     */
    protected POProjectAdapter getProjectAdapter(POUniSheet poSheet, DjtDiagram[] poProjectDiag) {
        poProjectDiag[0] = null;
        if (poSheet == null) {
            return null;
        }
        DjtDiagram[] loSelected = poSheet.getSelectedDiagrams();
        if (loSelected != null && loSelected.length > 0) {
            for (DjtTableEntry loEntry = loSelected[0]; loEntry != null; loEntry = loEntry.getParentEntry()) {
                if (isProjectDiagram(loEntry)) {
                    poProjectDiag[0] = (DjtDiagram) loEntry;
                    return (POProjectAdapter) ((JPODjtDataDiagram) (Object) loEntry).getDataObject();
                }
            }
            return null;
        }
        DjtDiagram loFound = null;
        for (int i = 0; i < poSheet.getDiagramCount(); i++) {
            DjtDiagram loDiag = poSheet.getDiagramAt(i);
            if (isProjectDiagram(loDiag)) {
                if (loFound != null) {
                    return null;
                }
                loFound = loDiag;
            }
        }
        if (loFound == null) {
            return null;
        }
        poProjectDiag[0] = loFound;
        return (POProjectAdapter) ((JPODjtDataDiagram) (Object) loFound).getDataObject();
    }

    private static boolean isProjectDiagram(Object poEntry) {
        return poEntry instanceof JPODjtDataDiagram && ((JPODjtDataDiagram) poEntry).getDataObject() instanceof POProjectAdapter;
    }
}
