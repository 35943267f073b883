package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.dataObject.IPOToDo;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.dpi.InfoObjects.DPIProcess;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ein Vorgang des Gantt-Diagramms (Aufgabe oder Projekt). Die Vorgänge eines Projekts bilden einen
 * Baum über die ID des übergeordneten Vorgangs; ein Vorgang kennt seine Termine, die Ressourcen, die
 * ihn bearbeiten, und weitere Eigenschaften (z.B. CREATEDON) unter ihrem Namen.
 */
public abstract class JPOGanttProcess extends JPOInterfaceObject implements JIPOGanttProcess {

    /**
     * Vorgangsart einer Aufgabe (Teil der {@link PDProcessTypeID}).
     */
    public static final int PROCESS_TYPE_TASK = 1;

    /**
     * Vorgangsart eines Projekts.
     */
    public static final int PROCESS_TYPE_PROJECT = 2;

    /**
     * ID des übergeordneten Vorgangs bzw. des Projekts.
     */
    protected long mlParentID = 0L;

    /**
     * Beginn und Ende in Millisekunden.
     */
    protected long mlStartDate = 0L;

    protected long m_nEndDate = 0L;

    /**
     * Kurzname (Bezeichnung), Langname, Nummer (ID_NO) und Bemerkung des Vorgangs.
     */
    protected String mstrShortName;
    protected String mstrLongName;
    protected String mstrIDNo;
    protected String mstrComment;

    /**
     * Position unter den Geschwistern (1, 2, ...).
     */
    protected int miSortNumber = 0;

    /**
     * true, wenn der Vorgang Kapazität der Ressourcen belegt.
     */
    protected boolean mbUseCapacity = true;

    /**
     * Die Daten des Vorgangs für die Datenbankschnittstelle; die Termin-Setter halten sie gleich.
     */
    protected DPIProcess m_DPIProcess = new DPIProcess();

    /**
     * true, solange der Vorgang ungespeicherte Änderungen hat.
     */
    protected boolean mbChanged = false;

    /**
     * true für einen Vorgang, der noch nicht gespeichert wurde.
     */
    protected boolean mbNew = false;

    /**
     * Die Ressourcen, die diesen Vorgang bearbeiten.
     */
    protected final Set<JPOInterfaceResource> moUsedResources = new LinkedHashSet<>();

    /**
     * Weitere Eigenschaften unter ihrem Namen.
     */
    protected final Map<String, Object> moProperties = new ConcurrentHashMap<>();

    /**
     * Die ToDos des Vorgangs nach ihrer ID (neue, noch nicht gespeicherte haben negative IDs).
     */
    protected Hashtable<Integer, IPOToDo> moToDos = new Hashtable<>();

    /**
     * Die Vorgangsart ({@link #PROCESS_TYPE_TASK} oder {@link #PROCESS_TYPE_PROJECT}).
     */
    protected abstract int getProcessType();

    /**
     * Kennung aus ID und Vorgangsart.
     */
    public PDProcessTypeID getTypeID() {
        return new PDProcessTypeID(getID(), getProcessType());
    }

    public long getParentProcessID() {
        return mlParentID;
    }

    public void setParentProcessID(long plParentID) {
        mlParentID = plParentID;
    }

    public long getStartDate() {
        return mlStartDate;
    }

    public void setStartDate(long plStartDate) {
        mlStartDate = plStartDate;
        m_DPIProcess.setStartDate(new Date(plStartDate));
    }

    public long getEndDate() {
        return m_nEndDate;
    }

    public void setEndDate(long plEndDate) {
        m_nEndDate = plEndDate;
        m_DPIProcess.setEndDate(new Date(plEndDate));
    }

    /**
     * Sollbeginn in Millisekunden (wie {@link #getStartDate()}).
     */
    public long getStartDateS() {
        return mlStartDate;
    }

    /**
     * Sollende in Millisekunden (wie {@link #getEndDate()}).
     */
    public long getEndDateS() {
        return m_nEndDate;
    }

    /**
     * 1 für einen Meilenstein (Beginn = Ende), sonst 0.
     */
    public long isMileStone() {
        return mlStartDate == m_nEndDate ? 1L : 0L;
    }

    /**
     * Die Bezeichnung des Vorgangs (der Kurzname).
     */
    public String getName() {
        return mstrShortName;
    }

    public String getShortName() {
        return mstrShortName;
    }

    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }

    public String getLongName() {
        return mstrLongName;
    }

    public void setLongName(String pstrLongName) {
        mstrLongName = pstrLongName;
    }

    public String getIDNo() {
        return mstrIDNo;
    }

    public void setIDNo(String pstrIDNo) {
        mstrIDNo = pstrIDNo;
    }

    public String getComment() {
        return mstrComment;
    }

    public void setComment(String pstrComment) {
        mstrComment = pstrComment;
    }

    public int getSortNumber() {
        return miSortNumber;
    }

    public void setSortNumber(int piSortNumber) {
        miSortNumber = piSortNumber;
    }

    public boolean getUseCapacity() {
        return mbUseCapacity;
    }

    public void setUseCapacity(boolean pbUseCapacity) {
        mbUseCapacity = pbUseCapacity;
    }

    /**
     * Das Projekt, zu dem der Vorgang gehört; null, solange er keinem zugeordnet ist.
     */
    protected JPOGanttProject getOwningProject() {
        return null;
    }

    /**
     * Die direkten Untervorgänge in der Reihenfolge ihrer Sortiernummer; leer ohne Projekt.
     */
    public Vector<JPOGanttProcess> getChilds() {
        Vector<JPOGanttProcess> loChilds = new Vector<>();
        JPOGanttProject loProject = getOwningProject();
        if (loProject != null) {
            for (JPOGanttProcess loProcess : loProject.getvProcesses()) {
                if (loProcess != this && loProcess.getParentProcessID() == getID()) {
                    loChilds.add(loProcess);
                }
            }
            loChilds.sort((o1, o2) -> Integer.compare(o1.getSortNumber(), o2.getSortNumber()));
        }
        return loChilds;
    }

    /**
     * Die Ressourcen des Vorgangs; mit pbWithSubProcesses auch die aller Untervorgänge.
     */
    public Set<JPOInterfaceResource> getUsedResources(boolean pbWithSubProcesses) {
        Set<JPOInterfaceResource> loResult = new LinkedHashSet<>(moUsedResources);
        if (pbWithSubProcesses) {
            for (JPOGanttProcess loChild : getChilds()) {
                loResult.addAll(loChild.getUsedResources(true));
            }
        }
        return loResult;
    }

    /**
     * Die Eigenschaften des Vorgangs (die Map selbst), z.B. FREE1_CAT, task_type, CREATEDON.
     */
    public Map<String, Object> getProperties() {
        return moProperties;
    }

    public boolean isChanged() {
        return mbChanged;
    }

    public void setChanged(boolean pbChanged) {
        mbChanged = pbChanged;
    }

    public boolean isNew() {
        return mbNew;
    }

    public void setNew(boolean pbNew) {
        mbNew = pbNew;
    }

    /**
     * Trägt eine Ressource ein, die diesen Vorgang bearbeitet.
     */
    public void addUsedResource(JPOInterfaceResource poResource) {
        moUsedResources.add(poResource);
    }

    /**
     * Hängt das ToDo unter seiner ID an (ein ToDo mit derselben ID wird ersetzt).
     */
    public void addToDo(IPOToDo poToDo) {
        if (moToDos == null) {
            moToDos = new Hashtable<>();
        }
        moToDos.put(poToDo.getToDoID(), poToDo);
    }

    /**
     * Das ToDo mit der ID, null wenn der Vorgang keins mit dieser ID hat.
     */
    public IPOToDo getToDo(int piToDoID) {
        return moToDos == null ? null : moToDos.get(piToDoID);
    }

    /**
     * Die ToDos nach ID; null, wenn der Vorgang keine Tabelle hat.
     */
    public Hashtable<Integer, IPOToDo> getToDos() {
        return moToDos;
    }

    public void setToDos(Hashtable<Integer, IPOToDo> poToDos) {
        moToDos = poToDos;
    }

    /**
     * Die Eigenschaft unter dem Namen, null wenn sie fehlt.
     */
    public Object getPropertyObject(String pstrName) {
        return moProperties.get(pstrName);
    }

    /**
     * Die Eigenschaft als Text, null wenn sie fehlt.
     */
    public String getProperty(String pstrName) {
        Object loValue = moProperties.get(pstrName);
        return loValue == null ? null : loValue.toString();
    }

    /**
     * Setzt die Eigenschaft; null entfernt sie.
     */
    public void setProperty(String pstrName, Object poValue) {
        if (poValue == null) {
            moProperties.remove(pstrName);
        } else {
            moProperties.put(pstrName, poValue);
        }
    }

    /**
     * Überträgt Eltern-ID, Termine, Namen, Ressourcen und Eigenschaften (nicht die ID) auf poTarget.
     */
    protected void copyValuesTo(JPOGanttProcess poTarget) {
        poTarget.mlParentID = mlParentID;
        poTarget.setStartDate(mlStartDate);
        poTarget.setEndDate(m_nEndDate);
        poTarget.moUsedResources.addAll(moUsedResources);
        poTarget.moProperties.putAll(moProperties);
        poTarget.mstrShortName = mstrShortName;
        poTarget.mstrLongName = mstrLongName;
        poTarget.mstrIDNo = mstrIDNo;
        poTarget.mstrComment = mstrComment;
        poTarget.miSortNumber = miSortNumber;
        poTarget.mbUseCapacity = mbUseCapacity;
    }

    /**
     * Legt das Diagramm des Vorgangs an und nimmt es in das Blatt auf.
     */
    public JPODjtDataDiagram createDiagAndEntry(JPODjtSheet poSheet) {
        JPODjtDataDiagram loDiagram = new JPODjtDataDiagram(this, poSheet);
        poSheet.addDiagram(loDiagram);
        return loDiagram;
    }

    /**
     * Dauer in Minuten (Arbeitszeit nach {@link #getDurationType()}); -1 = noch nicht berechnet.
     */
    protected long mlDuration = -1L;

    /**
     * Dauer-Typ für den Arbeitskalender: 0 = Arbeitszeit, 2 = Arbeitstage, sonst Uhrzeit.
     */
    protected int miDurationType = 2;

    /**
     * Der Balken des Vorgangs im Gantt-Diagramm.
     */
    protected transient DjtDiagramEntry moEntry = null;

    public long getDuration() {
        return Math.max(mlDuration, 0L);
    }

    public void setDuration(long plDuration) {
        mlDuration = plDuration;
    }

    public int getDurationType() {
        return miDurationType;
    }

    public void setDurationType(int piDurationType) {
        miDurationType = piDurationType;
    }

    @Override
    public DjtDiagramEntry getEntry() {
        return moEntry;
    }

    public void setEntry(DjtDiagramEntry poEntry) {
        moEntry = poEntry;
    }

    /**
     * Das Projekt, auf das sich Beziehungen dieses Vorgangs beziehen (sein eigenes Projekt).
     */
    public Object getLinkProjectRef() {
        return getOwningProject();
    }

    /**
     * Setzt die Dauer aus Beginn und Ende nach dem Arbeitskalender der Anwendung.
     */
    protected void calcDurationFromDates() {
        try {
            POWorkCalendar loCal = JPOInterface.getAppExt().getWorkCalendar();
            mlDuration = loCal.calcDuration(getStartDateS(), getEndDateS(), miDurationType);
        } catch (POExcWorkCalendarExceeded ex) {
            // außerhalb des Kalenders: Uhrzeit-Dauer
            mlDuration = (getEndDateS() - getStartDateS()) / 60000L;
        }
    }

    /**
     * Setzt Beginn und Ende auf den frühesten Beginn und das späteste Ende der Untervorgänge
     * (rekursiv) und die Dauer danach. Ohne Untervorgänge bleiben die Termine.
     */
    public void calcDurationFromChilds() {
        Vector<JPOGanttProcess> loChilds = getChilds();
        if (!loChilds.isEmpty()) {
            long llStart = Long.MAX_VALUE;
            long llEnd = Long.MIN_VALUE;
            for (JPOGanttProcess loChild : loChilds) {
                loChild.calcDurationFromChilds();
                llStart = Math.min(llStart, loChild.getStartDateS());
                llEnd = Math.max(llEnd, loChild.getEndDateS());
            }
            setStartDate(llStart);
            setEndDate(llEnd);
        }
        calcDurationFromDates();
    }
}
