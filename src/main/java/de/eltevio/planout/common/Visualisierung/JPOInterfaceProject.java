package de.eltevio.planout.common.Visualisierung;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogProjekt;

import com.dlsc.djt.gantt.DjtSheet;

import java.awt.Frame;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Projekt der Planung; die Anwendungserweiterung erzeugt die konkrete Klasse (z.B. PO2Project).
 */
public abstract class JPOInterfaceProject extends POProjectAdapter {

    /**
     * Gespeicherte Vorgänge, die aus dem Projekt entfernt wurden; das Speichern löscht sie in der
     * Datenbank.
     */
    protected final Vector<JPOInterfaceProcess> m_vDeletedProcs = new Vector<>();

    /**
     * Löscht das Projekt endgültig: in der Datenbank und aus dem Puffer der Anwendung.
     */
    public abstract void deletePermanent() throws Exception;

    /**
     * Verwirft die Änderungsmerker des Projekts und seiner Vorgänge.
     */
    public void discardChanges() throws Exception {
        for (JPOGanttProcess loProcess : new ArrayList<>(m_vProcesses)) {
            loProcess.setChanged(false);
        }
        setChanged(false);
    }

    /**
     * Entfernt den Vorgang aus dem Projekt und dem Puffer der Anwendung. Ein schon gespeicherter
     * Vorgang wird für das Löschen beim Speichern vorgemerkt.
     */
    public void deleteProcessPermanent(JPOInterfaceProcess poProcess) {
        removeProcessInternal(poProcess);
        if (!poProcess.isNew()) {
            m_vDeletedProcs.add(poProcess);
        }
        JPOInterface.getInstance().removeProcessInternal(poProcess.getTypeID());
    }

    /**
     * Richtet das Projekt als neues ein: vorläufige ID, neu, Name "Neues Projekt", Laufzeit eine
     * Woche ab heute, der angemeldete Benutzer als Verantwortlicher. Mit Blatt zeigt es danach
     * seinen Eigenschaften-Dialog.
     *
     * @return false, wenn der Dialog abgebrochen wurde
     */
    public boolean initNewObject(POUniSheet poSheet) throws Exception {
        setID(JPOInterfaceProcess.nextTemporaryID());
        setNew(true);
        setChanged(true);
        setDirty(true);
        setName("Neues Projekt");
        java.time.LocalDate loToday = java.time.LocalDate.now();
        java.time.ZoneId loZone = java.time.ZoneId.systemDefault();
        setStartDate(loToday.atStartOfDay(loZone).toInstant().toEpochMilli());
        setEndDate(loToday.plusDays(7).atStartOfDay(loZone).toInstant().toEpochMilli());
        if (JPOInterface.getInstance() != null) {
            setVerantwortl(JPOInterface.getInstance().getActUserID());
        }
        return poSheet == null || showOptionDialog(poSheet, false, false);
    }

    /**
     * Eine neue, noch nicht gespeicherte Kopie des Projekts mit Vorgängen und Beziehungen: Projekt
     * und Vorgänge erhalten vorläufige IDs, die Beziehungen verbinden die kopierten Vorgänge.
     */
    public POProjectAdapter copy() {
        POProjectAdapter loCopy = copy(true);
        loCopy.setID(JPOInterfaceProcess.nextTemporaryID());
        loCopy.setNew(true);
        loCopy.setChanged(true);
        loCopy.setDirty(true);
        Map<Long, JPOGanttProcess> loByOldID = new HashMap<>();
        loByOldID.put(getID(), loCopy);
        for (JPOGanttProcess loProcess : loCopy.getvProcesses()) {
            loByOldID.put(loProcess.getID(), loProcess);
        }
        for (JPOGanttProcess loProcess : loCopy.getvProcesses()) {
            loProcess.setID(JPOInterfaceProcess.nextTemporaryID());
            loProcess.setNew(true);
            loProcess.setChanged(true);
        }
        for (JPOGanttProcess loProcess : loCopy.getvProcesses()) {
            JPOGanttProcess loParent = loByOldID.get(loProcess.getParentProcessID());
            loProcess.setParentProcessID(loParent == null ? loCopy.getID() : loParent.getID());
        }
        for (JPOGanttRelation loRelation : m_vRelations) {
            JPOGanttProcess loPred = loRelation.getPredObject() instanceof JPOGanttProcess
                    ? loByOldID.get(((JPOGanttProcess) loRelation.getPredObject()).getID()) : null;
            JPOGanttProcess loSucc = loRelation.getSuccObject() instanceof JPOGanttProcess
                    ? loByOldID.get(((JPOGanttProcess) loRelation.getSuccObject()).getID()) : null;
            if (loPred == null || loSucc == null) {
                continue;
            }
            JPOInterfaceRelation loNew = JPOInterface.getAppExt().factoryRelation();
            loNew.setBeziehung(loRelation.getBeziehung());
            loNew.setMinz(loRelation.getMinz());
            loNew.setMinzType(loRelation.getMinzType());
            loNew.setMinzUnit(loRelation.getMinzUnit());
            loNew.setMinz_proz(loRelation.getMinz_proz());
            loNew.setPredObject(loPred);
            loNew.setSuccObject(loSucc);
            loNew.setProjectRef(loCopy);
            loNew.setNew(true);
            loCopy.addRelation(loNew);
        }
        return loCopy;
    }

    /**
     * Macht das Projekt (z.B. die Kopie einer Vorlage) zu einem Sammelvorgang in poTarget: der
     * Sammelvorgang erhält die Werte des Projekts, seine Vorgänge und Beziehungen wandern in
     * poTarget (als neu). Das Projekt ist danach leer; den Sammelvorgang nimmt der Aufrufer mit
     * {@link POProjectAdapter#addProcess(POProcessAdapter)} auf.
     */
    public POProcessAdapter convertToProcess(POProjectAdapter poTarget) {
        JPOInterfaceProcess loSum = JPOInterface.getAppExt().factoryProcess();
        copyValuesTo(loSum);
        loSum.mlDuration = mlDuration;
        loSum.setID(JPOInterfaceProcess.nextTemporaryID());
        loSum.setNew(true);
        loSum.setChanged(true);
        loSum.setProjectRef(poTarget);
        for (JPOGanttProcess loProcess : new Vector<>(m_vProcesses)) {
            if (loProcess.getParentProcessID() == getID()) {
                loProcess.setParentProcessID(loSum.getID());
            }
            ((POProcessAdapter) loProcess).setProjectRef(poTarget);
            loProcess.setNew(true);
            loProcess.setChanged(true);
            poTarget.getvProcesses().add(loProcess);
        }
        for (JPOGanttRelation loRelation : new Vector<>(m_vRelations)) {
            loRelation.setProjectRef(poTarget);
            loRelation.setNew(true);
            poTarget.addRelation(loRelation);
        }
        m_vProcesses.clear();
        m_vRelations.clear();
        return loSum;
    }

    @Override
    public Vector<JPOInterfaceProcess> getvDeletedProcesses() {
        return m_vDeletedProcs;
    }

    /**
     * Speichert das Projekt mit Vorgängen und Beziehungen in einer eigenen Transaktion. Danach gilt
     * alles als gespeichert (nicht neu, ohne Änderungen, keine vorgemerkten Löschungen); schlägt
     * das Schreiben fehl, wird zurückgerollt und die Merker bleiben. Der Puffer der Anwendung führt
     * das Projekt danach unter den IDs, die es beim Speichern erhalten hat.
     */
    public void writeDataToDB_WCommit() throws Exception {
        PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
        JPOInterface loInterface = JPOInterface.getInstance();
        boolean lbBuffered = loInterface != null && loInterface.getLoadedProjects().contains(this);
        if (lbBuffered) {
            loInterface.removeProject(getTypeID(), true);
        }
        loDB.openTransaction();
        try {
            loDB.writeProjectComplete(this);
            loDB.commit();
        } catch (Exception ex) {
            loDB.rollback();
            throw ex;
        } finally {
            if (lbBuffered) {
                loInterface.addProject(this);
            }
        }
        m_vDeletedProcs.clear();
        m_vDeletedRelations.clear();
        for (JPOGanttProcess loProcess : m_vProcesses) {
            loProcess.setNew(false);
        }
        for (JPOGanttRelation loRelation : m_vRelations) {
            loRelation.setNew(false);
        }
        setNew(false);
        discardChanges();
        setDirty(false);
    }

    /**
     * Nimmt den Vorgang aus den Listen des Projekts (auch aus den vorgemerkten).
     */
    public void removeProcessInternal(JPOInterfaceProcess poProcess) {
        m_vProcesses.remove(poProcess);
        m_vDeletedProcs.remove(poProcess);
    }

    @Override
    public boolean hasOptionDialog() {
        return true;
    }

    /**
     * Zeigt den Eigenschaften-Dialog des Projekts (nur lesend, wenn es schreibgeschützt ist) und
     * zeigt das Projekt danach auf dem Blatt neu (pbUpdateSheet).
     *
     * @return true, wenn der Dialog mit OK geschlossen wurde
     */
    @Override
    public boolean showOptionDialog(DjtSheet poSheet, boolean pbUpdateSheet, boolean pbIsFromTemplateCopy) {
        Frame loParent = poSheet == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, poSheet);
        PODialogProjekt loDialog = createOptionDialog(loParent, getName(), true, isReadOnly());
        loDialog.initData(this);
        loDialog.setVisible(true);
        if (loDialog.isOK()) {
            setDirty(true);
            if (pbUpdateSheet && poSheet instanceof JPODjtGanttSheet) {
                ((JPODjtGanttSheet) poSheet).removeProject(this);
                ((JPODjtGanttSheet) poSheet).addProject(this);
            }
        }
        return loDialog.isOK();
    }

    /**
     * Der Eigenschaften-Dialog des Projekts.
     */
    protected PODialogProjekt createOptionDialog(Frame poParent, String pstrTitle, boolean pbModal, boolean pbDisabled) {
        return new PODialogProjekt(poParent, pstrTitle, pbModal, pbDisabled);
    }

    /**
     * true, wenn das Projekt schon eine Beziehung des Typs von poSource nach poTarget hat.
     */
    public boolean existsRelation(JPOGanttProcess poSource, JPOGanttProcess poTarget, int piRelationType) {
        for (JPOGanttRelation loRelation : m_vRelations) {
            if (loRelation.getPredObject() == poSource && loRelation.getSuccObject() == poTarget
                    && loRelation.getBeziehung() == piRelationType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Die Farbe des Projekts (Eigenschaft "COLOR", eine java.awt.Color); null ohne Farbe.
     */
    public Object getColor() {
        return getPropertyObject("COLOR");
    }

    /** Setzt die Farbe des Projekts (null: keine). */
    public void setColor(Object poColor) {
        setProperty("COLOR", poColor);
    }

    /**
     * Alle Ressourcen, die Vorgänge dieses Projekts bearbeiten.
     */
    public Set<JPOInterfaceResource> getAllResources() {
        Set<JPOInterfaceResource> loResult = new LinkedHashSet<>(moUsedResources);
        for (JPOGanttProcess loProcess : m_vProcesses) {
            loResult.addAll(loProcess.moUsedResources);
        }
        return loResult;
    }
}
