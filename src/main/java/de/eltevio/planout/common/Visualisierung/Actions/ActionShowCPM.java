/*
 * Context-menu action that finds and shows a project's critical path. getCriticalPath starts from
 * leaf processes ending at the project end and repeats passes over the relations, adding
 * zero-slack predecessors until a pass adds nothing. It then sorts the result by start.
 * actionPerformed resolves the context project, lists the path's process names in an information
 * dialog, and logs and shows a POException as an error.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kontextmenü eines Projekts: zeigt den kritischen Pfad, die Kette der Vorgänge, die das
 * Projektende bestimmen (jede Beziehung darauf ohne Puffer: der Nachfolger beginnt genau, wenn die
 * Beziehung es frühestens erlaubt).
 */
public class ActionShowCPM extends JPODjtAction {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(ActionShowCPM.class);

    public ActionShowCPM(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Kritischer Pfad"), poFrame, null, JPOMessages.getString("l_Kritischer_Pfad"));
    }

    /**
     * Die Vorgänge des kritischen Pfads nach ihrem Beginn: die mit dem Projektende endenden und,
     * rückwärts über Beziehungen ohne Puffer, ihre Vorgänger.
     */
    public static List<JPOGanttProcess> getCriticalPath(JPOGanttProject poProject) throws POException {
        Set<JPOGanttProcess> loCritical = new LinkedHashSet<>();
        for (JPOGanttProcess loProc : poProject.getvProcesses()) {
            // Only processes without children are seeds, so a summary process that ends at the
            // project end is not added here.
            if (loProc.getEndDateS() == poProject.getEndDateS() && loProc.getChilds().isEmpty()) {
                loCritical.add(loProc);
            }
        }
        // Repeated passes are needed because a relation can come before the relation that makes
        // its successor critical; each pass that continues has added a process, and only project
        // processes are added, so the loop ends.
        boolean lbAdded = true;
        while (lbAdded) {
            lbAdded = false;
            for (JPOGanttRelation loRel : poProject.getRelations()) {
                // The check that the predecessor is not yet critical also keeps lbAdded false once
                // nothing is new. Example: if the relation yields 100 and the successor starts at
                // 100, the predecessor is critical; a start at 120 leaves 20 slack and it is
                // skipped.
                if (loCritical.contains(loRel.getSuccObject()) && !loCritical.contains(loRel.getPredObject())
                    && poProject.getvProcesses().contains(loRel.getPredObject())
                    && loRel.calculateDependentDate(true) >= ((JPOGanttProcess) loRel.getSuccObject()).getStartDateS()) {
                    loCritical.add((JPOGanttProcess) loRel.getPredObject());
                    lbAdded = true;
                }
            }
        }
        // The LinkedHashSet keeps discovery order, and List.sort is stable, so processes with
        // equal starts stay in that order.
        List<JPOGanttProcess> loResult = new ArrayList<>(loCritical);
        loResult.sort((o1, o2) -> Long.compare(o1.getStartDateS(), o2.getStartDateS()));
        return loResult;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        // With no resolvable project, the action ends without a dialog.
        POProjectAdapter loProject = JPODjtActionTermProject.contextProject(isContextAction(poEvent));
        if (loProject == null) {
            return;
        }
        try {
            StringBuilder loText = new StringBuilder(JPOMessages.getString("l_Kritischer_Pfad_von")).append(loProject.getName()).append(":\n");
            for (JPOGanttProcess loProc : getCriticalPath(loProject)) {
                loText.append(loProc.getName()).append('\n');
            }
            JOCErrorHandler.showMessageDialog(getSheet(), loText.toString(), JOCErrorHandler.INFORMATION_MESSAGE);
        } catch (POException ex) {
            LOG.error("Kritischer Pfad nicht berechenbar", ex);
            JOCErrorHandler.showMessageDialog(getSheet(), ex.getMessage(), JOCErrorHandler.ERROR_MESSAGE);
        }
    }
}
