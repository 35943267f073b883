/*
 * Builds one MPXJ ProjectFile from the application's work calendar, resources and projects, and
 * writes it as an MPX file. The constructor turns the work calendar into the default calendar,
 * adding an exception only where a day's working flag differs from a Monday-to-Friday week.
 * addResources must run before addProject, because assignments are looked up by resource ID among
 * the resources already added, and unknown ones are dropped. addProject adds a summary task per
 * project and recurses through its child processes, recording each process's task. It then links
 * the relations through that record, and save or saveWithDialog write the result.
 */
package de.eltevio.planout.mpxj;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;

import java.io.File;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import net.sf.mpxj.Duration;
import net.sf.mpxj.LocalTimeRange;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectCalendarDays;
import net.sf.mpxj.ProjectCalendarException;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Resource;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpx.MPXWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Baut aus Projekten und Ressourcen eine MPXJ-Projektdatei und speichert sie im MPX-Format.
 * Der Arbeitskalender wird zum Standardkalender: Mo-Fr mit Ausnahmen für abweichende Tage.
 * Vorgänge behalten ihre Hierarchie, Beziehungen ihren Linktyp, Ressourcen ihre Zuordnungen.
 */
public class MpxjProjectBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(MpxjProjectBuilder.class);

    /** Linktyp 0-3 (Ende->Start, Start->Start, Ende->Ende, Start->Ende) in MPXJ */
    private static final RelationType[] RELATION_TYPES = { RelationType.FINISH_START, RelationType.START_START,
        RelationType.FINISH_FINISH, RelationType.START_FINISH };

    /**
     * The single file that every add method writes into, so one builder yields one export, and
     * getProjectFile hands out this same instance.
     */
    private final ProjectFile moFile = new ProjectFile();

    /** Die exportierten Ressourcen nach ihrer ID */
    private final Map<Long, Resource> moResources = new HashMap<>();

    public MpxjProjectBuilder(PO2WorkCalendar2 poCalendar) {
        // The default base calendar is made the file's default so tasks without a calendar of
        // their own use it; with a null work calendar it stays as created.
        ProjectCalendar loCal = moFile.addDefaultBaseCalendar();
        moFile.setDefaultCalendar(loCal);
        if (poCalendar == null) {
            return;
        }
        for (POWorkCalendarDay loDay : poCalendar.getWorkCalendarDays()) {
            // Days are read in the system default time zone, the same zone toDateTime uses for
            // task dates, so calendar exceptions fall on the same dates as the tasks.
            LocalDate loDate = toDateTime(loDay.getDate().getTime()).toLocalDate();
            // Only days that differ from the standard week become exceptions: a working Saturday
            // or a Wednesday off yields one, a working Tuesday yields none.
            boolean lbStandardWork = loDate.getDayOfWeek() != DayOfWeek.SATURDAY && loDate.getDayOfWeek() != DayOfWeek.SUNDAY;
            if (loDay.getWorkingDay() != lbStandardWork) {
                ProjectCalendarException loExc = loCal.addCalendarException(loDate);
                // A working day keeps its own hours only if both interval ends are set, and only
                // their time of day is used; otherwise the default morning and afternoon ranges
                // apply, and a non-working day gets an exception with no range.
                if (loDay.getWorkingDay() && loDay.getIntervalFrom() != null && loDay.getIntervalTo() != null) {
                    LocalTime loFrom = toDateTime(loDay.getIntervalFrom().getTime()).toLocalTime();
                    LocalTime loTo = toDateTime(loDay.getIntervalTo().getTime()).toLocalTime();
                    loExc.add(new LocalTimeRange(loFrom, loTo));
                } else if (loDay.getWorkingDay()) {
                    loExc.add(ProjectCalendarDays.DEFAULT_WORKING_MORNING);
                    loExc.add(ProjectCalendarDays.DEFAULT_WORKING_AFTERNOON);
                }
            }
        }
    }

    /** Titel und Betreff der Datei. */
    public void setProjectMeta(String pstrTitle, String pstrSubject) {
        moFile.getProjectProperties().setProjectTitle(pstrTitle);
        moFile.getProjectProperties().setName(pstrTitle);
        moFile.getProjectProperties().setSubject(pstrSubject);
    }

    /** Nimmt die Ressourcen in die Datei auf (in der Reihenfolge der Liste). */
    public void addResources(List<JPOInterfaceResource> poResources) {
        for (JPOInterfaceResource loRes : poResources) {
            // Null entries are skipped, and for a repeated ID only the first resource is added, so
            // the file holds each ID once.
            if (loRes == null || moResources.containsKey(loRes.getID())) {
                continue;
            }
            Resource loMpxjRes = moFile.addResource();
            loMpxjRes.setName(loRes.getShortName());
            loMpxjRes.setNotes(loRes.getLongName());
            moResources.put(loRes.getID(), loMpxjRes);
        }
    }

    /**
     * Nimmt das Projekt als Sammelvorgang mit seinen Vorgängen (Hierarchie), Beziehungen und
     * Zuordnungen der schon aufgenommenen Ressourcen auf.
     */
    public void addProject(POProjectAdapter poProject) {
        // Filled by addChilds and local to this call, so a relation can only join processes of
        // this one project.
        Map<JPOGanttProcess, Task> loTasks = new HashMap<>();
        Task loSummary = moFile.addTask();
        fillTask(loSummary, poProject);
        addChilds(loSummary, poProject, loTasks);
        for (JPOGanttRelation loRel : poProject.getRelations()) {
            Task loPred = loTasks.get(loRel.getPredObject());
            Task loSucc = loTasks.get(loRel.getSuccObject());
            // Skips relations with an end outside this project, and link types outside 0 to 3,
            // which would fall outside RELATION_TYPES; each skip is logged as a warning.
            if (loPred == null || loSucc == null || loRel.getBeziehung() < 0 || loRel.getBeziehung() > 3) {
                LOG.warn("Beziehung " + loRel.getID() + " ausserhalb des Projekts " + poProject.getName() + " nicht exportiert");
                continue;
            }
            // The minimum link distance is taken as milliseconds and rounded to whole minutes of
            // lag, e.g. 90000 ms gives 1.5 and then 2 minutes.
            loSucc.addPredecessor(new Relation.Builder().predecessorTask(loPred).type(RELATION_TYPES[loRel.getBeziehung()])
                .lag(Duration.getInstance(Math.round(loRel.getMinLinkDist() / 60000.0), TimeUnit.MINUTES)));
        }
    }

    /**
     * Depth-first: each child becomes a subtask of its parent's task and is recorded for relation
     * lookup. It gets assignments for the resources already added, and then its own children
     * follow.
     */
    private void addChilds(Task poParent, JPOGanttProcess poProcess, Map<JPOGanttProcess, Task> poTasks) {
        for (JPOGanttProcess loChild : poProcess.getChilds()) {
            Task loTask = poParent.addTask();
            fillTask(loTask, loChild);
            poTasks.put(loChild, loTask);
            for (JPOInterfaceResource loRes : loChild.getUsedResources(false)) {
                Resource loMpxjRes = moResources.get(loRes.getID());
                if (loMpxjRes != null) {
                    loTask.addResourceAssignment(loMpxjRes);
                }
            }
            addChilds(loTask, loChild, poTasks);
        }
    }

    private static void fillTask(Task poTask, JPOGanttProcess poProcess) {
        poTask.setName(poProcess.getName());
        poTask.setStart(toDateTime(poProcess.getStartDateS()));
        poTask.setFinish(toDateTime(poProcess.getEndDateS()));
        // Milestone only when isMileStone returns exactly 1.
        poTask.setMilestone(poProcess.isMileStone() == 1L);
        // Dauer in Minuten: Typ 2 zählt Arbeitstage zu 1440, Typ 0 Arbeitsminuten, sonst Uhrzeit
        long llMinutes = poProcess.getDuration();
        // For type 2, e.g. 2880 minutes give 2.0 days.
        if (poProcess.getDurationType() == 2) {
            poTask.setDuration(Duration.getInstance(llMinutes / 1440.0, TimeUnit.DAYS));
        } else if (poProcess.getDurationType() == 0) {
            poTask.setDuration(Duration.getInstance(llMinutes, TimeUnit.MINUTES));
        } else {
            poTask.setDuration(Duration.getInstance(llMinutes, TimeUnit.ELAPSED_MINUTES));
        }
        // A null comment leaves the task's notes unset.
        if (poProcess.getComment() != null) {
            poTask.setNotes(poProcess.getComment());
        }
    }

    private static LocalDateTime toDateTime(long plMillis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(plMillis), ZoneId.systemDefault());
    }

    /** Die aufgebaute Datei. */
    public ProjectFile getProjectFile() {
        return moFile;
    }

    /** Schreibt die Datei im MPX-Format (der MSPDI-Writer braucht JAXB 4, das der Klassenpfad nicht hat). */
    public void save(File poFile) throws Exception {
        // Writes the file as built so far; errors of the writer pass to the caller.
        new MPXWriter().write(moFile, poFile);
        LOG.info("MPXJ-Export nach " + poFile);
    }

    /**
     * Lässt den Benutzer den Speicherort wählen (Vorschlag: pstrFileName.mpx) und schreibt die Datei
     * dorthin; bei Abbruch geschieht nichts.
     */
    public void saveWithDialog(String pstrFileName) throws Exception {
        JFileChooser loChooser = new JFileChooser();
        loChooser.setSelectedFile(new File(pstrFileName + ".mpx"));
        // Without a JPOInterface instance the dialog has no parent frame; the file is written only
        // when the user approves.
        if (loChooser.showSaveDialog(JPOInterface.getInstance() == null ? null : JPOInterface.getInstance().getActiveFrame()) == JFileChooser.APPROVE_OPTION) {
            save(loChooser.getSelectedFile());
        }
    }
}
