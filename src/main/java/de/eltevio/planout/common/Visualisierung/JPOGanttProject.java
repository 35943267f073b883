package de.eltevio.planout.common.Visualisierung;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.exception.POExcSchedule;
import de.eltevio.planout.common.exception.POException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

/**
 * Ein Projekt des Gantt-Diagramms mit seinen Vorgängen und dem Merker, ob es ungespeicherte
 * Änderungen hat.
 */
public abstract class JPOGanttProject extends JPOGanttProcess {

    /**
     * Alle Vorgänge des Projekts (jeder Ebene).
     */
    protected Vector<JPOGanttProcess> m_vProcesses = new Vector<>();

    /**
     * true, solange das Projekt ungespeicherte Änderungen hat.
     */
    protected boolean mbDirty = false;

    @Override
    protected int getProcessType() {
        return PROCESS_TYPE_PROJECT;
    }

    @Override
    protected JPOGanttProject getOwningProject() {
        return this;
    }

    /**
     * Die Vorgänge des Projekts (die Liste selbst, nicht eine Kopie).
     */
    public Vector<JPOGanttProcess> getvProcesses() {
        return m_vProcesses;
    }

    /**
     * Liefert alle Vorgänge unterhalb des Vorgangs (bzw. Projekts) mit der ID, jeweils gefolgt von
     * ihren eigenen Untervorgängen.
     */
    public Vector<JPOGanttProcess> getSubProcessesRecursive(long plParentID) {
        Vector<JPOGanttProcess> loResult = new Vector<>();
        collectSubProcesses(plParentID, loResult, new HashSet<Long>());
        return loResult;
    }

    private void collectSubProcesses(long plParentID, Vector<JPOGanttProcess> poResult, Set<Long> poVisited) {
        // schützt vor Zyklen in fehlerhaften Daten
        if (!poVisited.add(Long.valueOf(plParentID))) {
            return;
        }
        for (JPOGanttProcess loProcess : m_vProcesses) {
            if (loProcess.getParentProcessID() == plParentID && loProcess.getID() != plParentID) {
                poResult.add(loProcess);
                collectSubProcesses(loProcess.getID(), poResult, poVisited);
            }
        }
    }

    public boolean isDirty() {
        return mbDirty;
    }

    public void setDirty(boolean pbDirty) {
        mbDirty = pbDirty;
    }

    /**
     * true für eine Projektvorlage (T_TASK.TEMPLATE = 1).
     */
    protected boolean mbTemplate = false;

    public boolean isTemplate() {
        return mbTemplate;
    }

    public void setTemplate(boolean pbTemplate) {
        mbTemplate = pbTemplate;
    }

    /**
     * Prüft, ob das Projekt (mit pbWithProcesses auch seine Vorgänge) von dem gespeicherten Stand
     * abweicht (Name, Nummer, Bemerkung, Termine, Einlastung, Eltern; neue oder entfernte Vorgänge), und
     * speichert es mit pbSave dann (JPOInterfaceProject.writeDataToDB_WCommit).
     *
     * @return true, wenn es Abweichungen gab
     */
    public boolean checkSaveChanges(boolean pbSave, boolean pbWithProcesses) throws Exception {
        PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
        JPOGanttProject loStored = isNew() ? null : loDB.loadProjectComplete(getID(), null);
        boolean lbChanged = mbDirty || loStored == null || differs(this, loStored);
        if (!lbChanged && pbWithProcesses) {
            Map<Long, JPOGanttProcess> loStoredProcs = new HashMap<>();
            for (JPOGanttProcess loProcess : loStored.getvProcesses()) {
                loStoredProcs.put(Long.valueOf(loProcess.getID()), loProcess);
            }
            lbChanged = loStoredProcs.size() != m_vProcesses.size();
            for (int i = 0; !lbChanged && i < m_vProcesses.size(); i++) {
                JPOGanttProcess loProcess = m_vProcesses.get(i);
                JPOGanttProcess loOld = loStoredProcs.get(Long.valueOf(loProcess.getID()));
                lbChanged = loProcess.isNew() || loOld == null || differs(loProcess, loOld);
            }
        }
        if (lbChanged && pbSave && this instanceof JPOInterfaceProject) {
            ((JPOInterfaceProject) this).writeDataToDB_WCommit();
        }
        return lbChanged;
    }

    private static boolean differs(JPOGanttProcess poNow, JPOGanttProcess poStored) {
        return !Objects.equals(poNow.getShortName(), poStored.getShortName())
                || !Objects.equals(poNow.getIDNo(), poStored.getIDNo())
                || !Objects.equals(poNow.getComment(), poStored.getComment())
                || poNow.getStartDate() != poStored.getStartDate() || poNow.getEndDate() != poStored.getEndDate()
                || poNow.getUseCapacity() != poStored.getUseCapacity()
                || (poNow.getParentProcessID() != poStored.getParentProcessID() && !(poNow instanceof JPOGanttProject));
    }

    /**
     * Die Beziehungen zwischen Vorgängen des Projekts (und in andere Projekte hinein, bei denen der
     * Nachfolger hier liegt), und die gespeicherten, die entfernt wurden (das Speichern löscht sie).
     */
    protected Vector<JPOGanttRelation> m_vRelations = new Vector<>();

    protected Vector<JPOGanttRelation> m_vDeletedRelations = new Vector<>();

    /** Die Beziehungen des Projekts (die Liste selbst). */
    public Vector<JPOGanttRelation> getRelations() {
        return m_vRelations;
    }

    /** Die entfernten, schon gespeicherten Beziehungen (die Liste selbst). */
    public Vector<JPOGanttRelation> getDeletedRelations() {
        return m_vDeletedRelations;
    }

    /** Nimmt die Beziehung auf (einmal) und merkt das Projekt als geändert. */
    public void addRelation(JPOGanttRelation poRelation) {
        if (!m_vRelations.contains(poRelation)) {
            m_vRelations.add(poRelation);
        }
        mbDirty = true;
    }

    /**
     * Entfernt die Beziehung; eine schon gespeicherte wird zum Löschen beim Speichern vorgemerkt.
     */
    public void removeRelation(JPOGanttRelation poRelation) {
        if (m_vRelations.remove(poRelation) && !poRelation.isNew() && !m_vDeletedRelations.contains(poRelation)) {
            m_vDeletedRelations.add(poRelation);
        }
        mbDirty = true;
    }

    /** Anzahl der Sichten, die das Projekt zeigen; 0: es liegt nur im Puffer. */
    protected int miReferenceCount = 0;

    public int getReferencCount() {
        return miReferenceCount;
    }

    /** Eine Sicht zeigt das Projekt (+1) bzw. nicht mehr (-1). */
    public void addReference(int piDelta) {
        miReferenceCount = Math.max(0, miReferenceCount + piDelta);
    }

    /** Anzahl der Vorgänge des Projekts. */
    public int getProcessSize() {
        return m_vProcesses.size();
    }

    /** Der Vorgang an der Stelle der Vorgangsliste. */
    public JPOGanttProcess getSchedProcessAtIndex(int piIndex) {
        return m_vProcesses.get(piIndex);
    }

    /** Wie {@link #checkSaveChanges(boolean, boolean)} mit den Vorgängen. */
    public boolean checkSaveChanges(boolean pbSave) throws Exception {
        return checkSaveChanges(pbSave, true);
    }

    /** Vorlagen-Terminierung: die Terminierung folgt den Regeln der Vorgänge (PODirectorSchedulingTemplate). */
    protected boolean mbUseTemplateScheduling = false;

    public boolean getUseTemplateScheduling() {
        return mbUseTemplateScheduling;
    }

    public void setUseTemplateScheduling(boolean pbUseTemplateScheduling) {
        mbUseTemplateScheduling = pbUseTemplateScheduling;
    }

    /** Der Vorgang des Projekts mit der ID; null, wenn es keinen gibt. */
    public JPOGanttProcess getProcess(long plID) {
        for (JPOGanttProcess loProcess : m_vProcesses) {
            if (loProcess.getID() == plID) {
                return loProcess;
            }
        }
        return null;
    }

    /**
     * Terminiert das ganze Projekt: vorwärts beginnen alle Vorgänge frühestens an plDate, rückwärts
     * enden alle spätestens dort; Beziehungen zwischen Vorgängen des Projekts schieben Nachfolger
     * nach hinten (vorwärts) bzw. Vorgänger nach vorn (rückwärts), eine Beziehung auf einen
     * Sammelvorgang gilt für alle seine Vorgänge. Fixierte Vorgänge bleiben; lässt sich eine
     * Beziehung zu ihnen nicht einhalten oder bilden die Beziehungen einen Zyklus, sammelt sich ein
     * POExcSchedule in den Parametern. Sammelvorgänge und Projekt umspannen danach ihre Vorgänge.
     */
    @Override
    public void move(long plDate, POScheduleParameter poParams) throws POException {
        schedule(null, plDate, poParams);
    }

    /**
     * Terminiert wie {@link #move(long, POScheduleParameter)} nur poTop mit seinen Untervorgängen
     * (ein Teilprojekt) und die Beziehungen zwischen ihnen; null: das ganze Projekt.
     */
    public void schedule(JPOGanttProcess poTop, long plDate, POScheduleParameter poParams) throws POException {
        boolean lbFwd = poParams.mbMoveDirectionFwd;
        POWorkCalendar loCal = JPOInterface.getAppExt().getWorkCalendar();
        Vector<JPOGanttProcess> loScope = m_vProcesses;
        if (poTop != null) {
            loScope = getSubProcessesRecursive(poTop.getID());
            loScope.add(poTop);
        }
        for (JPOGanttProcess loLeaf : getLeaves(poTop)) {
            if (!loLeaf.isFixed()) {
                loLeaf.place(plDate, lbFwd, loCal);
            }
        }
        spanSummaries();
        Set<JPOGanttRelation> loConflicts = new HashSet<>();
        boolean lbChanged = true;
        for (int liPass = 0; lbChanged && liPass <= m_vRelations.size(); liPass++) {
            lbChanged = false;
            for (JPOGanttRelation loRel : m_vRelations) {
                if (!loScope.contains(loRel.getPredObject()) || !loScope.contains(loRel.getSuccObject())) {
                    continue; // Beziehung in ein anderes Projekt bzw. aus dem Teilprojekt hinaus
                }
                JPOGanttProcess loPred = (JPOGanttProcess) loRel.getPredObject();
                JPOGanttProcess loSucc = (JPOGanttProcess) loRel.getSuccObject();
                if (lbFwd) {
                    long llEarliest = loRel.calculateDependentDate(true);
                    for (JPOGanttProcess loLeaf : getLeaves(loSucc)) {
                        if (loLeaf.getStartDateS() < llEarliest) {
                            lbChanged |= pushLeaf(loLeaf, llEarliest, true, loCal, loRel, loConflicts, poParams);
                        }
                    }
                } else {
                    long llLatestEnd = latestPredEnd(loRel, loCal);
                    for (JPOGanttProcess loLeaf : getLeaves(loPred)) {
                        if (loLeaf.getEndDateS() > llLatestEnd) {
                            lbChanged |= pushLeaf(loLeaf, llLatestEnd, false, loCal, loRel, loConflicts, poParams);
                        }
                    }
                }
            }
            spanSummaries();
        }
        if (lbChanged) {
            poParams.addError(new POExcSchedule(0L, "Terminkonflikt: die Beziehungen im Projekt " + getName() + " bilden einen Zyklus"));
        }
        for (JPOGanttProcess loProcess : loScope) {
            poParams.addTouchedTask(loProcess);
        }
    }

    /**
     * Setzt Beginn und Ende jedes Sammelvorgangs auf den frühesten Beginn und das späteste Ende
     * seiner Vorgänge (deren Dauer bleibt).
     */
    protected void spanSummaries() {
        for (JPOGanttProcess loProcess : m_vProcesses) {
            Vector<JPOGanttProcess> loLeaves = getLeaves(loProcess);
            if (loLeaves.size() != 1 || loLeaves.get(0) != loProcess) {
                long llStart = Long.MAX_VALUE;
                long llEnd = Long.MIN_VALUE;
                for (JPOGanttProcess loLeaf : loLeaves) {
                    llStart = Math.min(llStart, loLeaf.getStartDateS());
                    llEnd = Math.max(llEnd, loLeaf.getEndDateS());
                }
                loProcess.setStartDate(llStart);
                loProcess.setEndDate(llEnd);
                loProcess.calcDurationFromDates();
            }
        }
        if (!m_vProcesses.isEmpty()) {
            long llStart = Long.MAX_VALUE;
            long llEnd = Long.MIN_VALUE;
            for (JPOGanttProcess loProcess : m_vProcesses) {
                llStart = Math.min(llStart, loProcess.getStartDateS());
                llEnd = Math.max(llEnd, loProcess.getEndDateS());
            }
            setStartDate(llStart);
            setEndDate(llEnd);
            calcDurationFromDates();
        }
    }

    /** Die Vorgänge ohne Untervorgänge unter poTop (poTop selbst, wenn es keine hat); null: alle. */
    private Vector<JPOGanttProcess> getLeaves(JPOGanttProcess poTop) {
        Vector<JPOGanttProcess> loCandidates = poTop == null ? m_vProcesses : getSubProcessesRecursive(poTop.getID());
        // Anzahl der Vorgänge je Eltern-ID, einmal statt je Kandidat
        Map<Long, Integer> loChildCount = new HashMap<>();
        for (JPOGanttProcess loOther : m_vProcesses) {
            loChildCount.merge(loOther.getParentProcessID(), 1, Integer::sum);
        }
        Vector<JPOGanttProcess> loLeaves = new Vector<>();
        for (JPOGanttProcess loProcess : loCandidates) {
            int liChilds = loChildCount.getOrDefault(loProcess.getID(), 0)
                    - (loProcess.getParentProcessID() == loProcess.getID() ? 1 : 0);
            if (liChilds == 0) {
                loLeaves.add(loProcess);
            }
        }
        if (poTop != null && loLeaves.isEmpty()) {
            loLeaves.add(poTop);
        }
        return loLeaves;
    }

    private static boolean pushLeaf(JPOGanttProcess poLeaf, long plDate, boolean pbFwd, POWorkCalendar poCal, JPOGanttRelation poRel,
            Set<JPOGanttRelation> poConflicts, POScheduleParameter poParams) throws POException {
        if (poLeaf.isFixed()) {
            if (poConflicts.add(poRel)) {
                poParams.addError(conflict(poRel, poLeaf));
            }
            return false;
        }
        poLeaf.place(plDate, pbFwd, poCal);
        return true;
    }
}
