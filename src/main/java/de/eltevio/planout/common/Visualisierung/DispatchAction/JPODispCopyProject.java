/*
 * Implements the "copy project" action: it picks a source project (given at construction or chosen
 * in a selection dialog), copies it and registers the copy, then opens it in the frame and
 * reschedules its tasks. executeAction drives the flow, the two copyProject overloads load and
 * duplicate the project, and initSetNewProjectDefaults and showNewProject are steps that
 * subclasses can override. A name set through setNewName suppresses the option dialog. Scheduling
 * errors are collected in one POScheduleParameter and shown together after all tasks have been
 * moved.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.common.visitor.JPOVisitorChangeProcResponsible;
import de.eltevio.planout.po2.dataObject.PO2Project;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPODispCopyProject extends JPODispLoadProject {

    private static final Logger LOG = LoggerFactory.getLogger(JPODispCopyProject.class);

    /**
     * Holds the copy made by the last executeAction run, or null if nothing was copied or the user
     * cancelled.
     */
    public JPOInterfaceProject newProject = null;

    private String newProjectName;
    private PO2Project projectToCopoy;
    private Number mlProjectToCopy = -1;
    /**
     * Passed both to the selection dialog (as 1 or 0) and to the copy's option dialog.
     */
    protected boolean selectTemplates = false;

    public JPODispCopyProject() {
    }

    public JPODispCopyProject(final JPODjtFrame poFrame) {
        super(poFrame);
    }

    public JPODispCopyProject(final JPODjtFrame frame, PO2Project poToCopy) {
        super(frame);
        this.projectToCopoy = poToCopy;
    }

    public JPODispCopyProject(final JPODjtFrame poFrame, final Number poMainListID) {
        super(poFrame);
        mlProjectToCopy = poMainListID;
    }

    public JPODispCopyProject(final JPODjtFrame poFrame, final boolean pbSelectTemplates) {
        super(poFrame);
        selectTemplates = pbSelectTemplates;
    }

    public void setNewName(final String psNewName) {
        newProjectName = psNewName;
    }

    /**
     * Loads the project with process type 2 and delegates to the object overload; anything that is
     * not a JPOInterfaceProject is rejected with error 535.
     */
    public JPOInterfaceProject copyProject(final long nProjId) throws Exception {
        final JPOInterface loInterface = JPOInterface.getInstance();
        // process type 2 = project
        final JPOGanttProject proc = loInterface.getProject(new PDProcessTypeID(nProjId, 2));
        if (!(proc instanceof JPOInterfaceProject)) {
            throw new POExpectedException(535L, JPOMessages.getString("e_Fehler_beim_Laden_des_projektes_aufgetreten"));
        }
        return copyProject(proc);
    }

    /**
     * Returns null without copying when the source is not readable, and also when the option
     * dialog is cancelled; in both cases nothing is added to the interface.
     */
    protected JPOInterfaceProject copyProject(final JPOGanttProject poProc) throws Exception {
        final JPOInterface loInterface = JPOInterface.getInstance();
        if (!poProc.isReadable()) {
            return null;
        }
        final JPOInterfaceProject newProc = (JPOInterfaceProject) ((JPOInterfaceProject) poProc).copy();
        initSetNewProjectDefaults(newProc);


        // A preset name skips the dialog entirely; without a name and without a frame the copy is
        // added with the name that copy() gave it.
        if (null != newProjectName) {
            newProc.setName(newProjectName);
        } else {
            if (null != m_pFrame) {
                if (!newProc.showOptionDialog(m_pFrame.getGanttChart().getSheet(), false, selectTemplates)) {
                    return null;
                }
            }
        }
        // Registration happens only after defaults and name are final, so a cancelled dialog
        // leaves no half-configured project behind.
        loInterface.addProject(newProc);
        return newProc;
    }

    /**
     * Does nothing unless pro_ProjectOverwriteRespOnCopy is set to yes; otherwise the copy keeps
     * the responsible persons of the source.
     */
    protected void initSetNewProjectDefaults(final JPOInterfaceProject poNewProc) throws Exception {
        int liActUser = JPOInterface.getInstance().getActUserID();
        if (!JPOInterface.getPropertyInstance()
                .checkValue("pro_ProjectOverwriteRespOnCopy",
                        POApplicationProperties.PROPVAL_YES)) {
            return;
        }
        poNewProc.setVerantwortl(liActUser);
        // The visitor applies the same user to every process, so the project and all its tasks end
        // up with one responsible person.
        poNewProc.executeVisitorOnProcs(new JPOVisitorChangeProcResponsible(liActUser));
    }

    /**
     * Opens the project by its ID cast to int and marks the sheet as changed, so the copy counts
     * as unsaved work.
     */
    protected JPODjtSheet showNewProject(final JPOGanttProject poProject, final JPODjtFrame poFrame) {
        final JPODjtSheet sheet = poFrame.visualizeProject((int) poProject.getID());
        if (sheet != null) {
            sheet.setChanged(true);
        }
        // Only in multi-sheet mode does each project get its own tab that has to be brought to the
        // front.
        if (poFrame.getGanttChart().isUsingMultipleSheets()) {
            poFrame.getGanttChart().getTabbedPane().setSelectedComponent(sheet);
        }
        return sheet;
    }

    @Override
    public void executeAction() {
        // Set elsewhere by the dispatcher; when it is false the action is a no-op.
        if (!m_executeAction) {
            return;
        }

        long nProjectID = 0;

        try {
            if (null == projectToCopoy) {
                if (null == m_pFrame) {
                    String strTemp = JPOMessages.getString("e_Interner_Fehler_0006");
                    LOG.error(strTemp);
                    throw new Exception(strTemp);
                }
                // 1 = selection dialog including templates, 0 = without
                final Object loTemp = (null != mlProjectToCopy && mlProjectToCopy.longValue() > 0)
                        ? mlProjectToCopy : selectProject(false, selectTemplates ? 1 : 0);
                if (loTemp instanceof Number) {
                    nProjectID = ((Number) loTemp).longValue();
                }
                // A non-number result or an ID of 0 or less means the dialog was cancelled.
                if (nProjectID <= 0) {
                    return;
                }

                newProject = this.copyProject(nProjectID);
            } else {
                newProject = this.copyProject(projectToCopoy);
            }

            // Checked again here because the branch with a preset project never checks for a
            // frame, and the steps below need it.
            if (null == m_pFrame) {
                String strTemp = JPOMessages.getString("e_Interner_Fehler_0006");
                LOG.error(strTemp);
                throw new Exception(strTemp);
            }
            if (newProject == null)
                return;

            // The key is specific to the current sheet instance (its hash code), so only this
            // sheet's stored sort position is cleared on the copy.
            newProject.setProperty("view_sort_nr" + "@"
                    + m_pFrame.getGanttChart().getSheet().hashCode(), null);

            final JPODjtGanttSheet loSheet = (JPODjtGanttSheet) showNewProject(newProject, m_pFrame);

            POScheduleParameter poParams = new POScheduleParameter(false, true, false, true);

            // Every task of the copy is moved to its own start date so that it gets rescheduled in
            // the new project's context.
            Vector loVec = newProject.getSubProcessesRecursive(newProject.getID());
            for (int i = 0; i < loVec.size(); i++) {
                boolean wasFixed = false;
                POProcessAdapter loProcVec = (POProcessAdapter) loVec.elementAt(i);
                // A fixed task would not be moved, so it is unfixed for the move and fixed again
                // afterwards; the flag itself is left as it was.
                if (loProcVec.isFixed()) {
                    wasFixed = true;
                    loProcVec.setFixed(false);
                }
                loProcVec.move(loProcVec.getStartDate(), poParams);
                if (wasFixed) {
                    loProcVec.setFixed(true);
                }
            }
            loSheet.refreshObjects(loVec);

            // The move calls only collect errors in poParams, so a single dialog lists all
            // failures instead of stopping at the first one.
            if (poParams.errorOccurred()) {
                JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), JPOMessages.getString("e_Beim_Einlasten_der") + "\n"
                        + POException.getErrorMessageList(poParams.getErrorList()), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            // Any failure, including an internal error thrown for a missing frame, ends up as a
            // logged error plus a dialog, never as an exception to the caller.
            String strTemp = JPOMessages.getString("e_Projekt_Kopiervorgang_0007") + ex.getMessage();
            LOG.error(strTemp, ex);
            JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), strTemp, JOptionPane.ERROR_MESSAGE);
        }
    }
}
