/*
 * Splits one task into consecutive parts whose edges are the task's start, a computed list of
 * boundaries and its end. The boundaries come from a single split date, from cumulative
 * percentages, or from each day, Monday or month start within the task. Either the parts replace
 * the task in place, with copies taking the earlier intervals and the task itself the last one, or
 * they become new children of the task. Optional end-start relations chain the parts, which stay
 * available through getParts until the next run.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;
import de.eltevio.planout.common.util.POLinkType;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Teilt einen Vorgang in mehrere: an einem Datum, an jedem Wochen- oder Monatsanfang in seiner
 * Laufzeit oder nach Prozentanteilen seiner Laufzeit. Ohne Sammelvorgang werden die Teile
 * Geschwister (die Kopien vorn, der Vorgang selbst bleibt als letzter Teil); mit Sammelvorgang wird
 * der Vorgang zum Sammelvorgang über neuen Teilvorgängen. Auf Wunsch werden die Teile nacheinander
 * verknüpft (Ende-Anfang). Undo und Redo über die Sicherung des ganzen Projekts.
 */
public class PODispSplitProcess extends PODispDefaultUndoAction {

    private static final Logger LOG = LoggerFactory.getLogger(PODispSplitProcess.class);

    /** Teilung an jedem Tages-, Wochen- oder Monatsanfang in der Laufzeit. */
    public enum SplitByDate {
        DAY, WEEK, MONTH
    }

    private final PO2Task moTask;

    /**
     * The public constructors set exactly one of moSplitType, mdPercent and moSplitDate, and
     * boundaries checks them in the order date, percent, type.
     */
    private SplitByDate moSplitType;

    private double[] mdPercent;

    private Date moSplitDate;

    private final boolean mbLinkProcs;

    private final boolean mbCreateSumProcess;

    /** Die Teile nach der Ausführung, in zeitlicher Folge. */
    private final List<JPOGanttProcess> moParts = new ArrayList<>();

    private PODispSplitProcess(PO2Task poTask, boolean pbLinkProcs, boolean pbCreateSumProcess) {
        super("Vorgang splitten", poTask.getProjectRef());
        moTask = poTask;
        mbLinkProcs = pbLinkProcs;
        mbCreateSumProcess = pbCreateSumProcess;
    }

    /** Teilt an jedem Tages-, Wochen- oder Monatsanfang in der Laufzeit. */
    public PODispSplitProcess(PO2Task poTask, SplitByDate poType, boolean pbLinkProcs, boolean pbCreateSumProcess) {
        this(poTask, pbLinkProcs, pbCreateSumProcess);
        moSplitType = poType;
    }

    /** Teilt nach Prozentanteilen der Laufzeit (z.B. 25, 75). */
    public PODispSplitProcess(PO2Task poTask, double[] pdPercent, boolean pbLinkProcs, boolean pbCreateSumProcess) {
        this(poTask, pbLinkProcs, pbCreateSumProcess);
        mdPercent = pdPercent;
    }

    /** Teilt an einem Datum in zwei Teile. */
    public PODispSplitProcess(PO2Task poTask, Date poSplitDate, boolean pbLinkProcs, boolean pbCreateSumProcess) {
        this(poTask, pbLinkProcs, pbCreateSumProcess);
        moSplitDate = poSplitDate;
    }

    /** Die Grenzen der Teile (ohne Beginn und Ende des Vorgangs), aufsteigend. */
    private List<Long> boundaries(long plStart, long plEnd) {
        List<Long> loResult = new ArrayList<>();
        if (moSplitDate != null) {
            loResult.add(moSplitDate.getTime());
        } else if (mdPercent != null) {
            double ldSum = 0;
            for (int i = 0; i < mdPercent.length - 1; i++) {
                ldSum += mdPercent[i];
                loResult.add(plStart + Math.round((plEnd - plStart) * ldSum / 100.0));
            }
        } else if (moSplitType != null) {
            // Boundaries are local midnights in the system default zone, starting after the day
            // that contains plStart.
            ZoneId loZone = ZoneId.systemDefault();
            LocalDate loDay = Instant.ofEpochMilli(plStart).atZone(loZone).toLocalDate();
            while (true) {
                switch (moSplitType) {
                    case DAY:
                        loDay = loDay.plusDays(1);
                        break;
                    case WEEK:
                        // next(MONDAY) is strictly after the current day, so a task starting on a
                        // Monday gets its first week boundary seven days later. For a task from a
                        // Wednesday (day 0) to day 13, the boundaries fall on days 5 and 12, and
                        // day 19 ends the loop.
                        loDay = loDay.with(TemporalAdjusters.next(DayOfWeek.MONDAY));
                        break;
                    default:
                        loDay = loDay.with(TemporalAdjusters.firstDayOfNextMonth());
                        break;
                }
                long llBoundary = loDay.atStartOfDay(loZone).toInstant().toEpochMilli();
                if (llBoundary >= plEnd) {
                    break;
                }
                loResult.add(llBoundary);
            }
        }
        // Drops boundaries on or outside the task, so a split date before the start, or at or
        // after the end, yields an empty list.
        loResult.removeIf(llBoundary -> llBoundary <= plStart || llBoundary >= plEnd);
        return loResult;
    }

    @Override
    public void executeAction() {
        moParts.clear();
        long llStart = moTask.getStartDate();
        long llEnd = moTask.getEndDate();
        List<Long> loBounds = boundaries(llStart, llEnd);
        // With no boundary the task cannot be split: a dialog is shown, a failure fires and
        // nothing is changed.
        if (loBounds.isEmpty()) {
            String lstrMessage = "Der Vorgang " + moTask.getName() + " lässt sich so nicht teilen.";
            JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), lstrMessage, JOptionPane.INFORMATION_MESSAGE);
            fireFailure(new OCFailEvent(this, lstrMessage, 0));
            return;
        }
        try {
            JPOGanttProject loProject = moTask.getProjectRef();
            List<Long> loEdges = new ArrayList<>();
            loEdges.add(llStart);
            loEdges.addAll(loBounds);
            loEdges.add(llEnd);
            // There is one part more than there are boundaries. Edges [0, 250, 1000] give two
            // parts, [0, 250] and [250, 1000], and each part shares its boundary instant with the
            // next.
            int liParts = loEdges.size() - 1;
            for (int i = 0; i < liParts; i++) {
                JPOInterfaceProcess loPart;
                // In sum mode every part is a fresh copy under the task, numbered from 1, while
                // the task keeps its own dates. Otherwise the task object itself becomes the last
                // part.
                if (mbCreateSumProcess) {
                    loPart = moTask.createCopy();
                    loPart.setParentProcessID(moTask.getID());
                    loPart.setSortNumber(i + 1);
                    loProject.getvProcesses().add(loPart);
                } else if (i < liParts - 1) {
                    loPart = moTask.insertCopy();
                } else {
                    loPart = moTask;
                }
                loPart.setShortName(moTask.getName() + " (" + (i + 1) + ")");
                loPart.setStartDate(loEdges.get(i));
                loPart.setEndDate(loEdges.get(i + 1));
                loPart.setDuration(-1L);
                loPart.calcDauerIfNotSet();
                loPart.setChanged(true);
                // The cast requires the copies to be JPOGanttProcess. An exception here is caught
                // below, and parts created earlier are not removed from the project.
                moParts.add((JPOGanttProcess) loPart);
            }
            if (mbCreateSumProcess) {
                moTask.setChanged(true);
            }
            if (mbLinkProcs) {
                // n parts get n - 1 end-start relations, each from one part to the next in time.
                for (int i = 1; i < moParts.size(); i++) {
                    JPOInterfaceRelation loRel = JPOInterface.getAppExt().factoryRelation();
                    loRel.initSetDefaultValues();
                    loRel.setBeziehung(POLinkType.END_START.getType());
                    loRel.setPredObject(moParts.get(i - 1));
                    loRel.setSuccObject(moParts.get(i));
                    loRel.setProjectRef(loProject);
                    loRel.setNew(true);
                    loProject.addRelation(loRel);
                }
            }
            loProject.setDirty(true);
            JPOInterface.getInstance().addProject(loProject);
            fireSuccess();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            fireFailure(new OCFailEvent(this, ex, 0));
        }
    }

    /** Die Teile der letzten Ausführung, in zeitlicher Folge. */
    public List<JPOGanttProcess> getParts() {
        // Returns the live list, which is cleared at the start of each execution.
        return moParts;
    }
}
