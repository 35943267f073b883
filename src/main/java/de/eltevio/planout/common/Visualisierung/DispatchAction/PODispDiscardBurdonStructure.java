/*
 * Switches off every burden of all processes in a set of projects, then reloads their resources.
 * For each project it gathers all sub-processes recursively and adds the precision-planning tasks
 * of each interface process. It then calls deaktivateAllBurdons on every POProcessAdapter over
 * that element's own day range. A PODispReloadResource over the same projects runs only after
 * every project is done.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODispDiscardBurdonStructure extends OCDispatchActionBase {

  private Collection<JPOGanttProject> moProjects;
  private static final Logger LOG = LoggerFactory.getLogger(PODispDiscardBurdonStructure.class);


  public PODispDiscardBurdonStructure(Collection<JPOGanttProject> poProjects) {
    moProjects = poProjects;
  }

  public void executeAction() {
    try {
      Iterator<JPOGanttProject> loProjectIter = moProjects.iterator();
      while (loProjectIter.hasNext()) {
        JPOGanttProject loOneProject = loProjectIter.next();
        // Starts from the project's own ID, so the whole tree below the project is covered.
        Vector loChilds = loOneProject.getSubProcessesRecursive(loOneProject.getID());
        // add precision planning tasks of all processes
        Vector loPPTasks = new Vector();
        for (Object loObj : loChilds) {
          if (loObj instanceof JPOInterfaceProcess) {
            JPOInterfaceProcess loOneProc = (JPOInterfaceProcess) loObj;
            loPPTasks.addAll(loOneProc.getPricisionPlanningTasks());
          }
        }
        // Precision tasks are appended after the scan over the processes, so their burdens are
        // deactivated but they are not searched for further tasks.
        loChilds.addAll(loPPTasks);
        for (int i = 0; i < loChilds.size(); i++) {
          Object loOneChild = loChilds.get(i);
          if (loOneChild instanceof POProcessAdapter) {
            // Integer division drops the time of day: a start of 129600000 ms, a day and a half,
            // becomes day 1.
            POProcessAdapter loAdapt = (POProcessAdapter) loOneChild;
            // dates in milliseconds, converted to days
            loAdapt.deaktivateAllBurdons(loAdapt.getStartDateS() / 86400000L, loAdapt
                    .getEndDateS() / 86400000L);
          }
          // This test runs once per child element, so a project with a reference count above 1 is
          // reloaded as a POProjectAdapter after each child.
          if (loOneProject.getReferencCount() > 1)
            JPOInterface.getInstance().reloadProject((POProjectAdapter) loOneProject);
        }
      }
      // Any exception stops the work where it occurs: projects not yet reached keep their burdens,
      // and the resource reload is skipped.
      new PODispReloadResource(moProjects).executeAction();
    } catch (Exception ex) {
      LOG.error("Unexpected error", ex);
    }

  }
}
