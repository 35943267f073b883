package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.dataObject.IPOScheduleProcRes;
import de.eltevio.planout.common.dataObject.IPOToDo;
import de.eltevio.planout.common.dataObject.PCCProcessResource;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.exception.POExcSchedule;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.dpi.InfoObjects.DPIProcess;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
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

    /** Setzt den Namen (die Bezeichnung, wie {@link #setShortName(String)}). */
    public void setName(String pstrName) {
        setShortName(pstrName);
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
     * Der übergeordnete Vorgang (ein Vorgang auf oberster Ebene: das Projekt); null ohne.
     */
    public JPOGanttProcess getParentProcess() {
        JPOGanttProject loProject = getOwningProject();
        if (loProject == null || loProject == this) {
            return null;
        }
        return loProject.getID() == mlParentID ? loProject : loProject.getProcess(mlParentID);
    }

    /**
     * Die freien Felder 1-5 und freien Kategorien 1-5 (Eigenschaften FREEn bzw. FREEn_CAT) und das
     * Element (Eigenschaft ELEMENT); null ohne Wert.
     */
    public String getFreeField1() {
        return getProperty("FREE1");
    }

    public void setFreeField1(String pstrValue) {
        setProperty("FREE1", pstrValue);
    }

    public String getFreeCat1() {
        return getProperty("FREE1_CAT");
    }

    public void setFreeCat1(String pstrValue) {
        setProperty("FREE1_CAT", pstrValue);
    }

    public String getFreeField2() {
        return getProperty("FREE2");
    }

    public void setFreeField2(String pstrValue) {
        setProperty("FREE2", pstrValue);
    }

    public String getFreeCat2() {
        return getProperty("FREE2_CAT");
    }

    public void setFreeCat2(String pstrValue) {
        setProperty("FREE2_CAT", pstrValue);
    }

    public String getFreeField3() {
        return getProperty("FREE3");
    }

    public void setFreeField3(String pstrValue) {
        setProperty("FREE3", pstrValue);
    }

    public String getFreeCat3() {
        return getProperty("FREE3_CAT");
    }

    public void setFreeCat3(String pstrValue) {
        setProperty("FREE3_CAT", pstrValue);
    }

    public String getFreeField4() {
        return getProperty("FREE4");
    }

    public void setFreeField4(String pstrValue) {
        setProperty("FREE4", pstrValue);
    }

    public String getFreeCat4() {
        return getProperty("FREE4_CAT");
    }

    public void setFreeCat4(String pstrValue) {
        setProperty("FREE4_CAT", pstrValue);
    }

    public String getFreeField5() {
        return getProperty("FREE5");
    }

    public void setFreeField5(String pstrValue) {
        setProperty("FREE5", pstrValue);
    }

    public String getFreeCat5() {
        return getProperty("FREE5_CAT");
    }

    public void setFreeCat5(String pstrValue) {
        setProperty("FREE5_CAT", pstrValue);
    }

    public String getElement() {
        return getProperty("ELEMENT");
    }

    public void setElement(String pstrValue) {
        setProperty("ELEMENT", pstrValue);
    }

    /**
     * Lässt den Besucher diesen Vorgang und alle Untervorgänge (rekursiv) besuchen.
     */
    public void executeVisitorOnProcs(de.eltevio.planout.common.visitor.POVisitor poVisitor) throws Exception {
        poVisitor.visitProcess(this);
        for (JPOGanttProcess loChild : getChilds()) {
            loChild.executeVisitorOnProcs(poVisitor);
        }
    }

    /** Die direkten Untervorgänge (wie {@link #getChilds()}). */
    public Vector<JPOGanttProcess> getChildren() {
        return getChilds();
    }

    /** Die höchste Sortiernummer der direkten Untervorgänge, 0 ohne. */
    public int getMaxSortNrFromSubProcs() {
        int liMax = 0;
        for (JPOGanttProcess loChild : getChilds()) {
            liMax = Math.max(liMax, loChild.getSortNumber());
        }
        return liMax;
    }

    /**
     * Das Projekt des Vorgangs (für ein Projekt es selbst); null ohne.
     */
    public JPOGanttProject getProjectRef() {
        return getOwningProject();
    }

    /**
     * true: das Projekt ist schreibgeschützt geöffnet (z.B. von einem anderen Benutzer gesperrt,
     * freigegeben oder fixiert). Ein Vorgang ist es, wenn sein Projekt es ist.
     */
    protected boolean mbReadOnly = false;

    /**
     * Rechte des Benutzers an dem Projekt: Ändern und Löschen (beim Laden gesetzt).
     */
    protected boolean mbWriteable = true;

    protected boolean mbDeleteable = true;

    public boolean isReadOnly() {
        JPOGanttProject loProject = getOwningProject();
        return (loProject != null && loProject != this) ? loProject.isReadOnly() : mbReadOnly;
    }

    public void setReadOnly(boolean pbReadOnly) {
        mbReadOnly = pbReadOnly;
    }

    public boolean isWriteable() {
        JPOGanttProject loProject = getOwningProject();
        return (loProject != null && loProject != this) ? loProject.isWriteable() : mbWriteable;
    }

    public void setWriteable(boolean pbWriteable) {
        mbWriteable = pbWriteable;
    }

    public boolean isDeleteable() {
        JPOGanttProject loProject = getOwningProject();
        return (loProject != null && loProject != this) ? loProject.isDeleteable() : mbDeleteable;
    }

    public void setDeleteable(boolean pbDeleteable) {
        mbDeleteable = pbDeleteable;
    }

    /** Leserecht des Benutzers an dem Projekt (beim Laden gesetzt); ein Vorgang hat das seines Projekts. */
    protected boolean mbReadable = true;

    public boolean isReadable() {
        JPOGanttProject loProject = getOwningProject();
        return (loProject != null && loProject != this) ? loProject.isReadable() : mbReadable;
    }

    public void setReadable(boolean pbReadable) {
        mbReadable = pbReadable;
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
     * Ersetzt die Ressourcen des Vorgangs; die Belastungen gehen von den alten auf die neuen über.
     */
    public void setUsedResources(Collection<? extends JPOInterfaceResource> poResources) {
        deaktivateAllBurdons(getStartDateS() / 86400000L, getEndDateS() / 86400000L);
        moUsedResources.clear();
        moUsedResources.addAll(poResources);
        // wie beim Laden ist die erste Ressource die Hauptressource mit dem Bedarf, solange die bisherige nicht bleibt
        if (this instanceof POProcessAdapter && (moTaskResourceMain == null
                || moUsedResources.stream().noneMatch(poRes -> poRes.getID() == moTaskResourceMain.getResource_id_fk()))) {
            PCCProcessResource loMain = null;
            if (!moUsedResources.isEmpty()) {
                loMain = new PCCProcessResource((POProcessAdapter) this, 0L, 0L);
                loMain.setResource(moUsedResources.iterator().next());
            }
            moTaskResourceMain = loMain;
        }
        dispatchBurdons(JPOInterface.getAppExt().getWorkCalendar());
        setChanged(true);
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
     * Legt die Zeile des Vorgangs mit seinem Balken an (Projekt: Projektzeile) und nimmt sie in das
     * Blatt auf (unter der Zeile des übergeordneten Vorgangs).
     */
    public JPODjtDataDiagram createDiagAndEntry(JPODjtSheet poSheet) {
        JPODjtDataDiagram loDiagram = this instanceof JPOGanttProject ? new JPODjtProjectDiagram((JPOGanttProject) this, poSheet)
                : new JPODjtProcessDiagram(this, poSheet);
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

    // --- Tabellenwerte der Planung (beanhelper) ---

    /**
     * Einheit, in der die Dauer gezeigt wird: 0 = Minuten, 1 = Stunden, 2 = Tage.
     */
    protected int miDurationUnit = 1;

    /**
     * ID des Verantwortlichen (Benutzer, RESPONSIBLE_FK); 0 = keiner.
     */
    protected int miVerantwortl = 0;

    /**
     * Die Hauptressource des Vorgangs mit ihrem Bedarf; null ohne.
     */
    protected transient IPOScheduleProcRes moTaskResourceMain = null;

    /**
     * Ist-Beginn und Ist-Ende (Rückmeldung); null = nicht gemeldet.
     */
    protected Calendar moTiStartDate = null;

    protected Calendar moTiEndDate = null;

    /**
     * Fertigstellungsgrad 0..1.
     */
    protected double mdDegreeOfCompletion = 0.0;

    /**
     * Menge und ihre Einheit (z.B. 12 Stück).
     */
    protected double mdQuantity = 0.0;

    protected String mstrQuantityDimension = "";

    public int getDurationUnit() {
        return miDurationUnit;
    }

    public void setDurationUnit(int piDurationUnit) {
        miDurationUnit = piDurationUnit;
    }

    public int getVerantwortl() {
        return miVerantwortl;
    }

    public void setVerantwortl(int piVerantwortl) {
        miVerantwortl = piVerantwortl;
    }

    public IPOScheduleProcRes getTaskResourceMain() {
        return moTaskResourceMain;
    }

    public void setTaskResourceMain(IPOScheduleProcRes poProcRes) {
        moTaskResourceMain = poProcRes;
    }

    public Calendar getTiStartDate() {
        return moTiStartDate;
    }

    public void setTiStartDate(Calendar poDate) {
        moTiStartDate = poDate;
    }

    /**
     * Setzt den Ist-Beginn; pbChanged markiert den Vorgang als geändert.
     */
    public void setTiStartDate(Calendar poDate, boolean pbChanged) {
        moTiStartDate = poDate;
        if (pbChanged) {
            setChanged(true);
        }
    }

    public Calendar getTiEndDate() {
        return moTiEndDate;
    }

    public void setTiEndDate(Calendar poDate) {
        moTiEndDate = poDate;
    }

    /**
     * Setzt das Ist-Ende; pbChanged markiert den Vorgang als geändert.
     */
    public void setTiEndDate(Calendar poDate, boolean pbChanged) {
        moTiEndDate = poDate;
        if (pbChanged) {
            setChanged(true);
        }
    }

    public void setStartDate(Calendar poDate) {
        setStartDate(poDate.getTimeInMillis());
    }

    public void setEndDate(Calendar poDate) {
        setEndDate(poDate.getTimeInMillis());
    }

    public double getDegreeOfCompletion() {
        return mdDegreeOfCompletion;
    }

    /**
     * Setzt den Fertigstellungsgrad (0..1); pbUpdateParents rechnet die übergeordneten Vorgänge
     * neu: ihr Grad ist der nach Dauer gewichtete Mittelwert ihrer Untervorgänge.
     */
    public void setDegreeOfCompletion(double pdDegree, boolean pbUpdateParents) {
        mdDegreeOfCompletion = pdDegree;
        if (!pbUpdateParents) {
            return;
        }
        for (JPOGanttProcess loParent = getParentProcess(); loParent != null; loParent = loParent.getParentProcess()) {
            double ldSum = 0.0;
            double ldWeights = 0.0;
            for (JPOGanttProcess loChild : loParent.getChilds()) {
                double ldWeight = Math.max(loChild.getDuration(), 1L);
                ldSum += loChild.getDegreeOfCompletion() * ldWeight;
                ldWeights += ldWeight;
            }
            loParent.mdDegreeOfCompletion = ldWeights > 0 ? ldSum / ldWeights : 0.0;
        }
    }

    public double getQuantity() {
        return mdQuantity;
    }

    public void setQuantity(double pdQuantity) {
        mdQuantity = pdQuantity;
    }

    public String getQuantityDimension() {
        return mstrQuantityDimension;
    }

    public void setQuantityDimension(String pstrDimension) {
        mstrQuantityDimension = pstrDimension;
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

    // ---------------------------------------------------------------- Terminierung

    /** Fixiert: die Terminierung verschiebt den Vorgang nicht, sie meldet verletzte Beziehungen. */
    protected boolean mbFixed = false;

    /** Regeln der Vorlagen-Terminierung, durch ";" getrennt (siehe SchedulingOperation). */
    protected String mstrTemplateSchedulingRules;

    public boolean isFixed() {
        return mbFixed;
    }

    public void setFixed(boolean pbFixed) {
        mbFixed = pbFixed;
    }

    public String getTemplateSchedulingRules() {
        return mstrTemplateSchedulingRules;
    }

    public void setTemplateSchedulingRules(String pstrRules) {
        mstrTemplateSchedulingRules = pstrRules;
    }

    /**
     * Terminiert den Vorgang: vorwärts beginnt er an plDate, rückwärts endet er dort; die Dauer
     * bleibt (Arbeitskalender der Anwendung). Je nach Parametern ziehen die Untervorgänge um
     * dieselbe Spanne mit, Nachfolger (vorwärts) bzw. Vorgänger (rückwärts), deren Beziehung nun
     * verletzt ist, werden weiterbewegt, und die übergeordneten Vorgänge passen sich an. Konflikte
     * (fixierter Vorgang, Zyklus) sammeln sich als POExcSchedule in den Parametern.
     */
    public void move(long plDate, POScheduleParameter poParams) throws POException {
        moveTask(plDate, poParams, new HashSet<JPOGanttProcess>());
        JPOGanttProject loProject = getOwningProject();
        if (poParams.mbAdjustParents && loProject != null && loProject != this) {
            loProject.spanSummaries();
        }
    }

    protected void moveTask(long plDate, POScheduleParameter poParams, Set<JPOGanttProcess> poPath) throws POException {
        if (!poPath.add(this)) {
            poParams.addError(new POExcSchedule(0L, "Zyklus in den Beziehungen bei Vorgang " + getName()));
            return;
        }
        try {
            if (mbFixed) {
                // bleibt liegen; die Belastungen folgen dem (evtl. geänderten) Einlastzustand
                deaktivateAllBurdons(getStartDateS() / 86400000L, getEndDateS() / 86400000L);
                dispatchBurdons(JPOInterface.getAppExt().getWorkCalendar());
                poParams.addHint("Vorgang " + getName() + " ist fixiert und wurde nicht verschoben");
                return;
            }
            boolean lbFwd = poParams.mbMoveDirectionFwd;
            long llShift = lbFwd ? -getStartDateS() : -getEndDateS();
            place(plDate, lbFwd, JPOInterface.getAppExt().getWorkCalendar());
            llShift += lbFwd ? getStartDateS() : getEndDateS();
            poParams.addTouchedTask(this);
            if (poParams.mbMoveChilds && llShift != 0L) {
                for (JPOGanttProcess loChild : getChilds()) {
                    loChild.moveTask((lbFwd ? loChild.getStartDateS() : loChild.getEndDateS()) + llShift, poParams, poPath);
                }
            }
            if (poParams.mbMoveRelations && poParams.mbMoveDependentTasks) {
                moveDependents(poParams, poPath);
            }
        } finally {
            poPath.remove(this);
        }
    }

    /**
     * Setzt den Vorgang vorwärts auf den Beginn plDate, rückwärts auf das Ende plDate; das andere
     * Ende folgt aus der Dauer.
     */
    protected void place(long plDate, boolean pbFwd, POWorkCalendar poCal) throws POException {
        if (mlDuration < 0) {
            calcDurationFromDates();
        }
        deaktivateAllBurdons(getStartDateS() / 86400000L, getEndDateS() / 86400000L);
        if (pbFwd) {
            setStartDate(plDate);
            setEndDate(poCal.calculateEndDate(plDate, getDuration(), miDurationType));
        } else {
            setEndDate(plDate);
            setStartDate(poCal.calculateStartDate(plDate, getDuration(), miDurationType));
        }
        dispatchBurdons(poCal);
        setChanged(true);
    }

    /**
     * Trägt die Belastungen des Vorgangs auf seinen Ressourcen an den Tagen plFromDay bis plToDay
     * (Tage seit 1970) aus.
     */
    public void deaktivateAllBurdons(long plFromDay, long plToDay) {
        for (JPOInterfaceResource loRes : moUsedResources) {
            for (long llDay = plFromDay; llDay <= plToDay; llDay++) {
                loRes.getBurdons(llDay, false).getBurdonObjects().removeIf(e -> e.getProcID() == getID());
            }
        }
    }

    /**
     * Lastet den Vorgang (wenn er Kapazität nutzt) auf seine Ressourcen ein: jede trägt an jedem
     * Arbeitstag die Arbeitszeit des Vorgangs an diesem Tag (Minuten). Tage außerhalb des
     * Arbeitskalenders bleiben frei.
     */
    public void dispatchBurdons(POWorkCalendar poCal) {
        if (!getUseCapacity()) {
            return;
        }
        for (long llDay = getStartDateS() / 86400000L; llDay <= getEndDateS() / 86400000L; llDay++) {
            long llMinutes;
            try {
                llMinutes = poCal.getDayObject(new Date(llDay * 86400000L)).getTimeBetween(getStartDateS(), getEndDateS()) / 60000L;
            } catch (POExcWorkCalendarExceeded ex) {
                continue;
            }
            if (llMinutes <= 0) {
                continue;
            }
            for (JPOInterfaceResource loRes : moUsedResources) {
                JPOInterfaceBurdonElement loElement = JPOInterface.getAppExt().factoryBurdonElement();
                loElement.setProcID(getID());
                loElement.setBurdon(llMinutes);
                loRes.getBurdons(llDay, true).addBurdonObject(loElement);
            }
        }
    }

    /**
     * Bewegt vorwärts die Nachfolger, die nun zu früh beginnen, rückwärts die Vorgänger, die nun
     * zu spät beginnen (Beziehungen des eigenen Projekts).
     */
    protected void moveDependents(POScheduleParameter poParams, Set<JPOGanttProcess> poPath) throws POException {
        JPOGanttProject loProject = getOwningProject();
        if (loProject == null) {
            return;
        }
        POWorkCalendar loCal = JPOInterface.getAppExt().getWorkCalendar();
        for (JPOGanttRelation loRel : new Vector<>(loProject.getRelations())) {
            if (poParams.mbMoveDirectionFwd && loRel.getPredObject() == this && loRel.getSuccObject() instanceof JPOGanttProcess) {
                JPOGanttProcess loSucc = (JPOGanttProcess) loRel.getSuccObject();
                long llEarliest = loRel.calculateDependentDate(true);
                if (loSucc.getStartDateS() < llEarliest) {
                    loSucc.followRelation(loRel, llEarliest, poParams, poPath);
                }
            } else if (!poParams.mbMoveDirectionFwd && loRel.getSuccObject() == this && loRel.getPredObject() instanceof JPOGanttProcess) {
                JPOGanttProcess loPred = (JPOGanttProcess) loRel.getPredObject();
                long llLatestEnd = latestPredEnd(loRel, loCal);
                if (loPred.getEndDateS() > llLatestEnd) {
                    loPred.followRelation(loRel, llLatestEnd, poParams, poPath);
                }
            }
        }
    }

    /**
     * Das späteste Ende des Vorgängers, das die Beziehung bei den jetzigen Terminen des Nachfolgers
     * erlaubt (Rückwärtsterminierung), nach Linktyp und Mindestabstand im Arbeitskalender.
     */
    protected static long latestPredEnd(JPOGanttRelation poRel, POWorkCalendar poCal) throws POException {
        JPOGanttProcess loPred = (JPOGanttProcess) poRel.getPredObject();
        JPOGanttProcess loSucc = (JPOGanttProcess) poRel.getSuccObject();
        int liType = poRel.getMinzType() == 0 ? 2 : poRel.getMinzType();
        long llMinz = Math.round(poRel.getMinLinkDist() / 60000.0);
        // Typ 0/1: bezogen auf den Beginn des Nachfolgers, 2/3: auf sein Ende
        long llAnchor = poRel.getBeziehung() <= 1 ? loSucc.getStartDateS() : loSucc.getEndDateS();
        long llLimit = poCal.calculateStartDate(llAnchor, llMinz, liType);
        if (poRel.getBeziehung() == 1 || poRel.getBeziehung() == 3) {
            // der Beginn des Vorgängers ist begrenzt
            if (loPred.mlDuration < 0) {
                loPred.calcDurationFromDates();
            }
            return poCal.calculateEndDate(llLimit, loPred.getDuration(), loPred.getDurationType());
        }
        return llLimit;
    }

    private void followRelation(JPOGanttRelation poRel, long plDate, POScheduleParameter poParams, Set<JPOGanttProcess> poPath) throws POException {
        if (mbFixed) {
            poParams.addError(conflict(poRel, this));
        } else {
            moveTask(plDate, poParams, poPath);
        }
    }

    /** Konflikt: die Beziehung verlangt, den fixierten Vorgang zu verschieben. */
    protected static POExcSchedule conflict(JPOGanttRelation poRel, JPOGanttProcess poFixed) {
        return new POExcSchedule(0L, "Terminkonflikt: die Beziehung " + ((JPOGanttProcess) poRel.getPredObject()).getName() + " -> "
            + ((JPOGanttProcess) poRel.getSuccObject()).getName() + " verlangt, den fixierten Vorgang " + poFixed.getName() + " zu verschieben");
    }
}
