/*
 * Lays out one project as a resource matrix on a sheet: every leaf process of the project is filed
 * under each resource it uses, and each resource becomes a row diagram with the processes below
 * it. fillMatrixSheet does this in two passes. It first groups the processes in a sorted map, then
 * builds the row and process diagrams in key order, and finally fits the sheet's time range to the
 * result. A process with several resources appears once in each of their rows.
 */
package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtProcessDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.djt.POMatrixSheet;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.ArrayList;

/**
 * Baut die Matrixdarstellung eines Projekts: je Ressource des Projekts eine Zeile, darunter die
 * Vorgänge, die sie bearbeitet, mit ihren Balken; Vorgänge ohne Ressource unter "ohne Ressource".
 */
public class PODirectorMatrixView {

    private final JPOGanttProject moProject;

    public PODirectorMatrixView(JPOGanttProject poProject) {
        moProject = poProject;
    }

    public void fillMatrixSheet(POMatrixSheet poSheet) {
        // The TreeMap orders rows by key. The key "~ohne Ressource" starts with '~', which sorts
        // after ASCII letters and digits, so "Anna#3" comes before it.
        Map<String, List<JPOGanttProcess>> loRows = new TreeMap<>();
        // Maps each row key back to its resource for the second pass. The key adds "#" and the ID
        // so that two resources with the same short name get separate rows.
        Map<String, JPOInterfaceResource> loResources = new LinkedHashMap<>();
        for (JPOGanttProcess loProc : moProject.getSubProcessesRecursive(moProject.getID())) {
            // Only leaf processes are placed; a process with children is skipped.
            if (!loProc.getChilds().isEmpty()) {
                continue;
            }
            if (loProc.getUsedResources(false).isEmpty()) {
                loRows.computeIfAbsent("~ohne Ressource", k -> new ArrayList<>()).add(loProc);
            }
            for (Object loObj : loProc.getUsedResources(false)) {
                JPOInterfaceResource loRes = (JPOInterfaceResource) loObj;
                String lstrKey = loRes.getShortName() + "#" + loRes.getID();
                loResources.put(lstrKey, loRes);
                loRows.computeIfAbsent(lstrKey, k -> new ArrayList<>()).add(loProc);
            }
        }
        for (Map.Entry<String, List<JPOGanttProcess>> loRow : loRows.entrySet()) {
            // The row without a resource gets null here, because its key is never put into
            // loResources; the project then serves as the row's data object.
            JPOInterfaceResource loRes = loResources.get(loRow.getKey());
            JPODjtDataDiagram loResDiag = new JPODjtDataDiagram(loRes != null ? loRes : moProject, poSheet);
            loResDiag.setName(loRes != null ? loRes.getShortName() : "ohne Ressource");
            poSheet.getTable().getRoot().addChild(loResDiag);
            // Sorts the row's list in place by start date, so the process diagrams are added in
            // chronological order.
            loRow.getValue().sort(Comparator.comparingLong(JPOGanttProcess::getStartDateS));
            for (JPOGanttProcess loProc : loRow.getValue()) {
                JPODjtProcessDiagram loDiag = new JPODjtProcessDiagram(loProc, poSheet);
                loResDiag.addChild(loDiag);
            }
            poSheet.addDiagram(loResDiag);
        }
        // Runs once, after every row is on the sheet, so the range covers all of them.
        poSheet.fitTimeRange();
    }
}
