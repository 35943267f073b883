/*
 * Builds a JasperReports data source that turns project task structures into a flat, depth-first
 * sequence of report rows. setProperties reads the long-name option and a comma-separated list of
 * project IDs, then builds the whole tree at once. Each project's overview elements are sorted,
 * its top-level element becomes a child of a shared root, and descendants are attached
 * recursively, each with a working-calendar duration. next walks this tree in preorder through the
 * current-node field, and getFieldValue reads columns from that node, so setProperties must run
 * before the first next, and getFieldValue only after next has returned true.
 */
package reporttemplates.datasource.projectstructure;

import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POStructureOverviewElement;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProjectSearch;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report rows come from the tree under moRoot, and moActNode marks the row that getFieldValue
 * answers for.
 */
public class POProjectStructureDataSource implements POReportDataSource {

    /** Logging instance */
    private static final Logger LOG = LoggerFactory.getLogger(POProjectStructureDataSource.class);

    /**
     * Boolean, ob langer Taskname oder Kurzname verwendet wird
     */
    private Boolean mbUseLongNames = false;

    /**
     * Vector mit gesuchten Projekt-IDs
     */
    private Vector<Long> moSearchedProjIDs = new Vector<Long>();

    /**
     * root-Node des Baums mit Daten
     */
    private POTreeNode moRoot = new POTreeNode(null);

    /**
     * NodeDataType, der gerade bearbeitet wird
     */
    private POTreeNode moActNode = null;

    /**
     * Arbeitskalender
     */
    private POWorkCalendar moWorkCalendar = null;

    /**
     * read Parameter
     * @param poProper a map with all properties
     */
    @Override
    public void setProperties(Map<String, Object> poProper) {
        try {
            // A value that is not a Boolean throws a ClassCastException here, which is logged, and
            // the default of false is kept.
            Boolean lbUseLongNames = (Boolean) poProper.get("useLongnames");
            // keep the default if the parameter is not given
            if (null != lbUseLongNames) {
                mbUseLongNames = lbUseLongNames;
            }
        } catch (Exception e) {
            LOG.error(JPOMessages.getString("POProjectStructureDataSource.fehler_uebernahme_param") + e);
        }
        try {
            String lstrTempString = "";
            lstrTempString = (String) poProper.get("projectIDs");
            if (null != lstrTempString && lstrTempString.length() > 0) {
                // For example "12, 34" yields 12 and 34 after trimming. A non-numeric entry stops
                // parsing: IDs read before it stay in the list, and later ones are dropped.
                String[] lstrIDs = lstrTempString.split(",");
                for (String lstrSingleID : lstrIDs) {
                    Long liSingleID = Long.valueOf(lstrSingleID.trim());
                    moSearchedProjIDs.add(liSingleID);
                }
            }
        } catch (Exception e) {
            LOG.error(JPOMessages.getString("POProjectStructureDataSource.fehler_uebernahme_proj_ID_param") + e);
        }
        // The tree is built inside this call, so the data source is filled as soon as properties
        // are set.
        createData();
    }

    /**
     * creates the data from the database
     */
    private void createData() {
        // With no IDs given, every project returned by an empty search is used instead.
        if (moSearchedProjIDs.size() <= 0) {
            moSearchedProjIDs.clear();
            try {
                JPODataInterface db = JPOGetDBInterface.getDBInstance();
                List<JPOProjectShortInfo> loProjects = db.getProjectList(new PDProjectSearch(), 0);
                for (JPOProjectShortInfo loInfo : loProjects) {
                    moSearchedProjIDs.add(Long.valueOf(loInfo.getID()));
                }
            } catch (Exception e) {
                LOG.error(JPOMessages.getString("POProjectStructureDataSource.fehler_lesen_proj")
                        + JPOMessages.getString("POProjectStructureDataSource.projektstrukturreport"));
            }
        }
        // The calendar is fetched before the loop because searchChilds uses it for every task node
        // below a project.
        moWorkCalendar = JPOInterface.getAppExt().getWorkCalendar();

        for (Long loID : moSearchedProjIDs) {
            try {
                // A project whose overview fails to load is logged and skipped, and the remaining
                // projects still load.
                POTreeNode loLimb = createLimb(JPOInterface.getInstance().getProjectOverview(loID));
                // a placeholder without a task is not a report row
                if (null != loLimb.moTask) {
                    moRoot.add(loLimb);
                }
            } catch (Exception e) {
                LOG.error(JPOMessages.getString("POProjectStructureDataSource.fehler_lesen_projektuebersicht")
                        + JPOMessages.getString("POProjectStructureDataSource.projektstrukturreport"));
            }
        }

    }

    /**
     * creates the limb of the tree which starts with parentId == 0
     * @param poProjectOverview
     * @return the limb of the tree
     */
    private POTreeNode createLimb(Vector<POStructureOverviewElement> poProjectOverview) {
        // elements sorted because they are inserted from the database with parentIDs and SortNumber
        Collections.sort(poProjectOverview, new POStructureSorter());
        // After sorting, the first element with parent ID 0 becomes the project node, and any
        // later element with parent ID 0 is ignored.
        for (POStructureOverviewElement loElement : poProjectOverview) {
            if (loElement.getParentID() == 0L) {
                POTreeNode loNode = new POTreeNode(loElement);
                String lstrTmpLongName = loNode.moTask.getLongName();
                loNode.mbIsProject = true;
                // This uses the same rule as the TaskName column: the long name only when the
                // option is set and the name is non-empty, otherwise the short name.
                if (this.mbUseLongNames && null != lstrTmpLongName && lstrTmpLongName.length() > 0) {
                    loNode.mstrProjectName = lstrTmpLongName;
                } else {
                    loNode.mstrProjectName = loNode.moTask.getShortName();
                }

                this.searchChilds(loNode, poProjectOverview, loNode.mstrProjectName);
                return loNode;
            }
        }

        // if no root node found create new.
        return new POTreeNode(null);
    }

    /**
     * searches all Childs to given project parent
     * @param poNodeParent the parent node
     * @param poProjectOverview all tasks structures to a project
     * @param pstrProjectName the name of the project
     */
    private void searchChilds(POTreeNode poNodeParent, Vector<POStructureOverviewElement> poProjectOverview,
        String pstrProjectName) {
        for (POStructureOverviewElement loElement : poProjectOverview) {
            // The whole list is scanned for each parent, and because it is sorted by sort number,
            // siblings are attached in ascending sort order.
            if (loElement.getParentID() == poNodeParent.moTask.getID()) {
                POTreeNode loNode = new POTreeNode(loElement);
                // wenn nicht der Projektknoten gesucht wird, Dauer rechnen
                try {
                    // The target end is moved forward to midnight before the duration is computed.
                    // If the calendar range is exceeded, the exception is only logged at debug
                    // level, and the duration stays 0.
                    loNode.mlDuration =
                            this.moWorkCalendar.calcDuration(
                                loElement.getStartDateTarget().getTime(),
                                POWorkCalendar.setForwardToMidnight(loElement.getEndDateTargt()).getTime(), 0);
                } catch (POExcWorkCalendarExceeded e) {
                    LOG.debug(
                        JPOMessages.getString("POProjectStructureDataSource.vorg_uebersch_betr_kal"),
                        e.fillInStackTrace());
                }
                // Every descendant carries the project node's name, so all rows of one project
                // report the same ProjectName.
                loNode.mstrProjectName = pstrProjectName;
                poNodeParent.add(loNode);
                this.searchChilds(loNode, poProjectOverview, pstrProjectName);
            }
        }
    }

    /**
     * returns fields values
     * @param poJRField the field
     * @return the field value
     * @throws JRException on errors
     */
    public Object getFieldValue(JRField poJRField) throws JRException {

        if (poJRField.getName().equals("ProjectName")) {
            return this.moActNode.mstrProjectName;
        }
        if (poJRField.getName().equals("TaskName")) {

            String lstrSpacers = "";
            // Project nodes are at level 1, so they get no indent. A task at level 3 runs the loop
            // twice and gets four spaces.
            for (int liSpacers = 0; liSpacers < this.moActNode.getLevel() - 1; liSpacers++) {
                lstrSpacers = lstrSpacers + "  ";
            }
            // A non-empty structure label is put before the name, for example "1.2 - " followed by
            // the task name.
            if (null != moActNode.moTask.getStructureLabel() && moActNode.moTask.getStructureLabel().length() > 0) {
                lstrSpacers += moActNode.moTask.getStructureLabel() + " - ";
            }
            String lstrLongName = this.moActNode.moTask.getLongName();
            // if long name to use, do it
            if (this.mbUseLongNames && null != lstrLongName && lstrLongName.length() > 0) {
                return lstrSpacers + lstrLongName;
            }

            // if we don't want to use long names, or the long name is empty, return short name
            return lstrSpacers + this.moActNode.moTask.getShortName();
        }
        if (poJRField.getName().equals("Startdatum")) {
            return this.moActNode.moTask.getStartDateTarget();
        }
        if (poJRField.getName().equals("Enddatum")) {
            return this.moActNode.moTask.getEndDateTargt();
        }
        if (poJRField.getName().equals("Stunden")) {
            // This is 0 for project nodes, which never get a duration, and for tasks whose
            // duration calculation failed.
            return this.moActNode.mlDuration;
        }
        if (poJRField.getName().equals("IstKeinProjekt")) {
            // This is true for every task row and false for a project row.
            return !this.moActNode.mbIsProject;
        }
        // Any field name not handled above yields null.
        return null;
    }

    public boolean next() throws JRException {
        // The first call starts at the root's first child, so the root itself, which has no task,
        // is never a row. An empty tree yields no rows at all.
        if (null == moActNode) {
            if (moRoot.getChildCount() > 0) {
                moActNode = (POTreeNode) moRoot.getFirstChild();
                return true;
            }
            return false;
        }
        // wenn Knoten gefunden, dann der
        POTreeNode loNode = (POTreeNode) moActNode.getNextNode();
        // getNextNode follows preorder across the whole tree, so after a project's last task the
        // next project node follows, and null only comes after the last node.
        if (null == loNode) {
            return false;
        }
        moActNode = loNode;
        return true;
    }

    /**
     * Klasse für POTreeNode
     */
    private class POTreeNode extends DefaultMutableTreeNode {
        /**
         * This is the element shown in this row; it is null only for the root and for the
         * placeholder node created when no top-level element exists.
         */
        protected POStructureOverviewElement moTask = null;
        protected String mstrProjectName = "";
        /**
         * The duration is a working-calendar value computed in searchChilds and returned as the
         * Stunden field.
         */
        protected long mlDuration = 0;
        /**
         * This is set only on the top-level node built in createLimb.
         */
        protected boolean mbIsProject = false;

        public POTreeNode(POStructureOverviewElement poTask) {
            // The element is also stored as the tree's user object, alongside the typed field.
            super(poTask);
            this.moTask = poTask;
        }

    }

    /**
     * Klasse für den Sorter für POStructureOverviewElements. Sortiert nach sortNumber
     */
    private class POStructureSorter implements Comparator<POStructureOverviewElement> {

        @Override
        public int compare(POStructureOverviewElement poElem1, POStructureOverviewElement poElem2) {
            // The result is negative, zero or positive, so elements are ordered by ascending sort
            // number.
            return poElem1.getSortNumber() - poElem2.getSortNumber();
        }
    };
}
