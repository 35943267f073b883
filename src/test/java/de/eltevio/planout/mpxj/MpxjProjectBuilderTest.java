/*
 * Builds a scheduled project in memory with two tasks, a finish-to-start relation and one resource
 * on the second task. It exports the project through MpxjProjectBuilder to an MPX file and reads
 * the file back with MPXJ's UniversalProjectReader. The checks cover the project title, the
 * resource, the task tree with the project as summary task, the scheduled start, the relation, the
 * assignment and the working days of the default calendar. The builder receives the system
 * calendar at construction, and it receives resources, meta data and project before save writes
 * the file.
 */
package de.eltevio.planout.mpxj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POTestPlanningCalendar;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Task;
import net.sf.mpxj.reader.UniversalProjectReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export eines terminierten Projekts mit zwei Vorgängen, einer Beziehung und einer Ressource; die
 * Datei wird mit MPXJ wieder gelesen.
 */
class MpxjProjectBuilderTest {

    @Test
    void exportedProjectReadsBack(@TempDir Path poDir) throws Exception {
        // Installed before move, which schedules the tasks against the planning calendar.
        POTestPlanningCalendar.install();
        PO2Resource loRes = new PO2Resource();
        loRes.setID(7);
        loRes.setShortName("Meier");
        PO2Project loProject = new PO2Project();
        loProject.setID(1);
        loProject.setShortName("Umbau");
        PO2Task loA = task(loProject, 11, "Planen");
        PO2Task loB = task(loProject, 12, "Bauen");
        loB.addUsedResource(loRes);
        PO2Relation loRel = new PO2Relation();
        loRel.setPredObject(loA);
        loRel.setSuccObject(loB);
        loProject.addRelation(loRel);
        // Scheduling sets the dates that the export writes; the start date check below reads one
        // of them back.
        loProject.move(POTestPlanningCalendar.ms(1, 8, 0), new POScheduleParameter(true, true, true, true));

        MpxjProjectBuilder loBuilder = new MpxjProjectBuilder(JPOInterface.getInstance().getBufferDelegate().getSystemCalendar());
        loBuilder.addResources(List.<JPOInterfaceResource>of(loRes));
        loBuilder.setProjectMeta("Umbau", "PLANOUT Export");
        loBuilder.addProject(loProject);
        File loFile = poDir.resolve("umbau.mpx").toFile();
        loBuilder.save(loFile);

        ProjectFile loRead = new UniversalProjectReader().read(loFile);
        assertEquals("Umbau", loRead.getProjectProperties().getProjectTitle());
        // Only named resources are considered, so unnamed entries in the read file do not decide
        // which resource is checked.
        assertEquals("Meier", loRead.getResources().stream().filter(r -> r.getName() != null).findFirst().get().getName());
        // The project comes back as the single top-level task, named after the project, with the
        // tasks as its children.
        Task loSummary = loRead.getChildTasks().get(0);
        assertEquals("Umbau", loSummary.getName());
        // Index 1 is the second task, Bauen, whose sort number 12 follows the 11 of Planen.
        Task loReadB = loSummary.getChildTasks().get(1);
        assertEquals("Bauen", loReadB.getName());
        assertEquals(LocalDate.of(2024, 1, 11), loReadB.getStart().toLocalDate());
        assertEquals(RelationType.FINISH_START, loReadB.getPredecessors().get(0).getType());
        assertEquals("Planen", loReadB.getPredecessors().get(0).getPredecessorTask().getName());
        assertEquals("Meier", loReadB.getResourceAssignments().get(0).getResource().getName());
        // der freie Mittwoch ist eine Ausnahme im Kalender
        assertFalse(loRead.getDefaultCalendar().isWorkingDate(LocalDate.of(2024, 1, 10)));
        // The day after the free Wednesday is a working day, and it is also the start date of
        // Bauen checked above.
        assertTrue(loRead.getDefaultCalendar().isWorkingDate(LocalDate.of(2024, 1, 11)));
    }

    private static PO2Task task(PO2Project poProject, long plID, String pstrName) {
        PO2Task loTask = new PO2Task();
        loTask.setID(plID);
        loTask.setShortName(pstrName);
        loTask.setParentProcessID(poProject.getID());
        // The sort number mirrors the ID, which orders Planen before Bauen.
        loTask.setSortNumber((int) plID);
        loTask.setProjectRef(poProject);
        loTask.setDuration(2880);
        // The task is linked in both directions: by parent ID and project reference, and by its
        // place in the project's process list.
        poProject.getvProcesses().add(loTask);
        return loTask;
    }
}
