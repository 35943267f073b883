package de.eltevio.planout.common.Visualisierung;

import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.util.PODataCache;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blatt des Gantt-Diagramms der Planung: Projekte mit ihren Vorgängen als Baum von Zeilen, die
 * Vorgänge als Balken und ihre Beziehungen als Linien.
 */
public class JPODjtGanttSheet extends JPODjtSheet {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(JPODjtGanttSheet.class);

    /**
     * false, solange eine Beziehungslinie ersetzt wird: dann gilt eine neu gezeichnete Linie nicht
     * als neue Beziehung des Benutzers.
     */
    private boolean mbNewRelationCheck = true;

    public JPODjtGanttSheet() {
        this(null);
    }

    public JPODjtGanttSheet(String pstrName) {
        super(pstrName);
    }

    public void setNewRelationCheck(boolean pbCheck) {
        mbNewRelationCheck = pbCheck;
    }

    public boolean isNewRelationCheck() {
        return mbNewRelationCheck;
    }

    /**
     * Zeigt das Projekt: seine Zeile, darunter die Vorgänge als Baum, und die Beziehungen.
     */
    public void addProject(JPOGanttProject poProject) {
        if (getDiagram(poProject) != null) {
            return;
        }
        poProject.createDiagAndEntry(this);
        poProject.addReference(1);
        for (JPOGanttProcess loProc : poProject.getSubProcessesRecursive(poProject.getID())) {
            loProc.createDiagAndEntry(this);
        }
        for (JPOGanttRelation loRel : poProject.getRelations()) {
            try {
                loRel.visualize(this);
            } catch (Exception ex) {
                LOG.error("Beziehung " + loRel.getID() + " nicht darstellbar", ex);
            }
            // die Einträge der Vorgänge neu holen, wenn das Projekt wieder gezeigt wird
            loRel.postVisualize();
        }
        fitTimeRange();
        JPODjtResourceSheet loResSheet = hasDependentResourceSheet();
        if (loResSheet != null) {
            loResSheet.getTimeLine().setTimeRange(getTimeLine().getFirstTime(), getTimeLine().getLastTime());
            for (JPOInterfaceResource loRes : poProject.getUsedResources(true)) {
                loResSheet.addResource(loRes);
            }
            loResSheet.refreshResourceDiagrams(null);
        }
    }

    /**
     * Nimmt das Projekt mit seinen Zeilen und Beziehungslinien aus dem Blatt.
     */
    public void removeProject(JPOGanttProject poProject) {
        for (JPOGanttRelation loRel : poProject.getRelations()) {
            if (loRel.getDjtRelation() != null) {
                loRel.getDjtRelation().destroy();
                loRel.setDjtRelation(null);
            }
        }
        JPODjtDataDiagram loDiag = getDiagram(poProject);
        if (loDiag != null) {
            removeDiagram(loDiag);
            poProject.addReference(-1);
        }
    }

    /**
     * Die Projekte, die das Blatt zeigt (oberste Zeilen).
     */
    public Vector<JPOGanttProject> getProjects() {
        Vector<JPOGanttProject> loProjects = new Vector<>();
        for (JPODjtDataDiagram loDiag : getDiagrams()) {
            if (loDiag.getDataObject() instanceof JPOGanttProject) {
                loProjects.add((JPOGanttProject) loDiag.getDataObject());
            }
        }
        return loProjects;
    }

    /**
     * Legt den gezeigten Zeitraum so, dass alle Balken mit einer Woche Rand darin liegen.
     */
    public void fitTimeRange() {
        long llStart = Long.MAX_VALUE;
        long llEnd = Long.MIN_VALUE;
        for (JPODjtDataDiagram loDiag : getDiagrams()) {
            if (loDiag.getDataObject() instanceof JPOGanttProcess) {
                JPOGanttProcess loProc = (JPOGanttProcess) loDiag.getDataObject();
                llStart = Math.min(llStart, loProc.getStartDateS());
                llEnd = Math.max(llEnd, loProc.getEndDateS());
            }
        }
        if (llStart > llEnd) {
            return;
        }
        java.util.Calendar loFirst = java.util.Calendar.getInstance();
        loFirst.setTimeInMillis(llStart);
        loFirst.set(java.util.Calendar.HOUR_OF_DAY, 0);
        loFirst.set(java.util.Calendar.MINUTE, 0);
        loFirst.set(java.util.Calendar.SECOND, 0);
        loFirst.set(java.util.Calendar.MILLISECOND, 0);
        loFirst.add(java.util.Calendar.DAY_OF_MONTH, -7);
        java.util.Calendar loLast = java.util.Calendar.getInstance();
        loLast.setTimeInMillis(llEnd);
        loLast.add(java.util.Calendar.DAY_OF_MONTH, 14);
        getTimeLine().setTimeRange(loFirst, loLast);
    }

    /**
     * Zeichnet die Zeilen der Objekte (null: alle, dabei werden Projekte, deren Vorgänge sich von
     * ihren Zeilen unterscheiden, z.B. nach einem Undo, neu aufgebaut) und die Beziehungslinien
     * neu. piWhat wählt aus, was neu zu zeichnen ist; dieses Blatt zeichnet immer Name und Termine.
     */
    public void refreshObjects(Vector poObjects, int piWhat) throws POException {
        if (poObjects == null) {
            for (JPOGanttProject loProject : getProjects()) {
                if (!showsProcesses(loProject)) {
                    removeProject(loProject);
                    addProject(loProject);
                }
            }
            refreshAllDiagrams();
        } else {
            for (Object loObj : poObjects) {
                JPODjtDataDiagram loDiag = getDiagram(loObj);
                if (loDiag != null) {
                    loDiag.refreshVisualObjects();
                }
            }
        }
        getDiagramPanel().revalidate();
        getDiagramPanel().repaint();
    }

    /**
     * true, wenn das Blatt genau die Vorgänge des Projekts als Zeilen zeigt.
     */
    private boolean showsProcesses(JPOGanttProject poProject) {
        Vector<JPOGanttProcess> loProcs = poProject.getSubProcessesRecursive(poProject.getID());
        long llRows = getDiagrams().stream().filter(poDiag -> poDiag.getDataObject() != poProject
                && poDiag.getDataObject() instanceof JPOGanttProcess
                && ((JPOGanttProcess) poDiag.getDataObject()).getProjectRef() == poProject).count();
        return llRows == loProcs.size() && loProcs.stream().allMatch(poProc -> getDiagram(poProc) != null);
    }

    public void refreshObjects(Vector poObjects) throws POException {
        refreshObjects(poObjects, 0);
    }

    /**
     * Entfernt die Beziehung aus ihrem Projekt und aus den gemerkten projektübergreifenden, ihre
     * Linie aus dem Blatt.
     */
    public void deleteRelation(JPOInterfaceRelation poRelation) {
        if (poRelation.getDjtRelation() != null) {
            poRelation.getDjtRelation().destroy();
            poRelation.setDjtRelation(null);
        }
        if (poRelation.getProjectRef() != null) {
            poRelation.getProjectRef().removeRelation(poRelation);
        }
        PODataCache.getInstance().removeLink(poRelation);
        setChanged(true);
        getDiagramPanel().repaint();
    }

    /**
     * Verschiebt den Vorgang auf den Beginn plStart (Terminierung nach poParams) und zeichnet die
     * berührten Vorgänge neu, wenn pbRefresh.
     */
    public void moveProcess(JPOGanttProcess poProcess, long plStart, POScheduleParameter poParams, long plTermOption,
            boolean pbRefresh) throws POException {
        poProcess.move(plStart, poParams);
        setChanged(true);
        if (pbRefresh) {
            refreshObjects(null, 0);
        }
    }
}
