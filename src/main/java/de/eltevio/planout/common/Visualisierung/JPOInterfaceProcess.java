package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtSheet;

import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogVorgang;
import de.eltevio.planout.python.dataObjects.PyTask;

import java.awt.Frame;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

/**
 * Vorgang (Aufgabe) der Planung; die Anwendungserweiterung erzeugt die konkrete Klasse
 * (z.B. PO2Task).
 */
public abstract class JPOInterfaceProcess extends POProcessAdapter {

    /**
     * Die Aufgaben der Feinplanung dieses Vorgangs.
     */
    protected final Vector<JPOInterfaceProcess> m_vPricisionPlanningTasks = new Vector<>();

    /**
     * ID des Projekts, zu dem der Vorgang gehört; 0 ohne Projekt.
     */
    public long getProjectFK() {
        JPOGanttProject loProject = getProjectRef();
        return loProject == null ? 0L : loProject.getID();
    }

    /** Vergibt die vorläufigen (negativen) IDs neuer Vorgänge; das Speichern ersetzt sie. */
    private static final AtomicLong moNextTempID = new AtomicLong(0L);

    /** Eine neue vorläufige ID für einen noch nicht gespeicherten Vorgang. */
    public static long nextTemporaryID() {
        return moNextTempID.decrementAndGet();
    }

    /**
     * Eine Kopie der Werte des Vorgangs (neu, geändert, mit vorläufiger ID, im selben Projekt und
     * unter demselben übergeordneten Vorgang), noch nicht in die Vorgänge des Projekts aufgenommen.
     */
    public JPOInterfaceProcess createCopy() {
        JPOInterfaceProcess loCopy = JPOInterface.getAppExt().factoryProcess();
        copyValuesTo(loCopy);
        loCopy.setID(nextTemporaryID());
        loCopy.setNew(true);
        loCopy.setChanged(true);
        loCopy.mlDuration = mlDuration;
        loCopy.setDurationType(getDurationType());
        loCopy.setProjectRef(getProjectRef());
        return loCopy;
    }

    /**
     * Legt eine Kopie des Vorgangs (neu, mit vorläufiger ID, ohne Untervorgänge) unter demselben
     * übergeordneten Vorgang an seiner Stelle an; er selbst und die Geschwister hinter ihm rücken
     * eine Sortiernummer nach hinten.
     */
    public JPOInterfaceProcess insertCopy() {
        JPOInterfaceProcess loCopy = createCopy();
        loCopy.setSortNumber(getSortNumber());
        JPOGanttProject loProject = getProjectRef();
        if (loProject != null) {
            JPOGanttProcess loParent = getParentProcess();
            for (JPOGanttProcess loSibling : loParent == null ? loProject.getvProcesses() : loParent.getChilds()) {
                if (loSibling.getParentProcess() == loParent && loSibling.getSortNumber() >= loCopy.getSortNumber()) {
                    loSibling.setSortNumber(loSibling.getSortNumber() + 1);
                }
            }
            loProject.getvProcesses().add(loCopy);
            loProject.setDirty(true);
            if (JPOInterface.getInstance() != null) {
                JPOInterface.getInstance().addProject(loProject);
            }
        }
        return loCopy;
    }

    @Override
    public boolean hasOptionDialog() {
        return true;
    }

    /**
     * Zeigt den Eigenschaften-Dialog des Vorgangs ({@link JPODialogVorgang}, nur lesend, wenn sein
     * Projekt schreibgeschützt ist) und zeigt danach sein Projekt auf dem Blatt neu (pbUpdateSheet).
     *
     * @return true, wenn der Dialog mit OK geschlossen wurde
     */
    @Override
    public boolean showOptionDialog(DjtSheet poSheet, boolean pbUpdateSheet, boolean pbIsFromTemplateCopy) {
        Frame loParent = poSheet == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, poSheet);
        JPODialogVorgang loDialog = new JPODialogVorgang(loParent, this, isReadOnly());
        loDialog.setVisible(true);
        if (loDialog.isOK() && getProjectRef() != null) {
            getProjectRef().setDirty(true);
            if (pbUpdateSheet && poSheet instanceof JPODjtGanttSheet) {
                ((JPODjtGanttSheet) poSheet).removeProject(getProjectRef());
                ((JPODjtGanttSheet) poSheet).addProject(getProjectRef());
            }
        }
        return loDialog.isOK();
    }

    @Override
    public PyTask getPyWrapper() {
        return new PyTask(this);
    }

    /**
     * Die Aufgaben der Feinplanung (die Liste selbst).
     */
    public Vector<JPOInterfaceProcess> getPricisionPlanningTasks() {
        return m_vPricisionPlanningTasks;
    }

    /**
     * Status, wie gespeichert (externer Status, T_TASK.CONTROL_STATUS); 0 ohne Status.
     */
    protected long mlControlStatus = 0L;

    public long getControlStatus() {
        return mlControlStatus;
    }

    public void setControlStatus(long plControlStatus) {
        mlControlStatus = plControlStatus;
    }
}
