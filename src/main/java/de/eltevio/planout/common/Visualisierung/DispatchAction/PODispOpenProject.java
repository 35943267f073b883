/*
 * Opens a project, chosen by ID or through a selection dialog, in the frame's universal sheet.
 * executeAction first closes the open sheets and switches the sheet to single-project mode. A
 * matrix sheet then gets a new matrix sheet filled from the project. A role that disables the
 * project view falls back to the matrix view or shows a message. Otherwise the project is drawn
 * directly when no stored view exists, or handed to the superclass loading, with getView exposing
 * the view read here.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtTable;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.Visualisierung.djt.POMatrixSheet;
import de.eltevio.planout.common.dataObject.IPORole;
import de.eltevio.planout.common.dataObject.POEnumViewClass;
import de.eltevio.planout.common.dataObject.POGUIComponentProperties;
import de.eltevio.planout.common.dataObject.POViewShortInfo;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.common.util.PODirectorMatrixView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Projektöffnen.
 */
public class PODispOpenProject extends JPODispLoadMP
{
	private static final Logger LOG = LoggerFactory.getLogger(PODispOpenProject.class);
	
  private	JPODjtFrame frame;
  private	POViewShortInfo view;
  /**
   * Passed to the selection dialog; used only when projectId is 0.
   */
  private int selectionType = 0;
  /**
   * 0 means no preset project, so executeAction asks the user to pick one.
   */
  private long projectId = 0;

	public PODispOpenProject(JPODjtFrame frame, int type) {
    super(frame);
    this.frame = frame;
    selectionType = type;
  	}

  public PODispOpenProject(long plID) {
		super(JPOInterface.getInstance().getActiveFrame());
    this.frame = JPOInterface.getInstance().getActiveFrame();
    projectId = plID;
  	}
  
  public PODispOpenProject(JPODjtFrame poFrame, long piProjectID)
  {
  	super(poFrame);
  	frame = poFrame;
		projectId = piProjectID;
  }

	//Projekt öffnen.
  public void executeAction() {
  	// Only a universal sheet can take the opened project; for any other sheet the action does
  	// nothing.
  	if(!(frame.getGanttChart().getSheet() instanceof POUniSheet)) {
  		return;
  		}
  
		JPODataInterface loDB;
		
		try
		{
			loDB = JPOGetDBInterface.getDBInstance();
		}
		catch(Exception ex)
		{
			LOG.error("Unexpected error", ex);
			return;
		}
		POUniSheet loSheet = (POUniSheet)frame.getGanttChart().getSheet();
		// If closing the current sheets is cancelled in the UI, nothing is changed.
		if(!frame.closeSheetsWithUI())
			return;
		loSheet.changeViewClass(POEnumViewClass.SINGLE_PROJECT);
		long llProjektID;
		if(projectId != 0)
		{
			llProjektID = projectId;
		}
		else
		{
			Object loSelection = JPODispLoadProject.selectProject(false, selectionType);
			// A cancelled or non-numeric selection ends the action, but by this point the sheet
			// has already been switched to single-project mode.
			if(!(loSelection instanceof Number))
			{
				return;
			}
			llProjektID = ((Number)loSelection).longValue();
		}
		// Matrix sheets skip the stored-view and role checks entirely.
		if(loSheet instanceof POMatrixSheet) // Open Matrix Sheet
		{
			JPOGanttProject loProject = loadProject(llProjektID);
			PODirectorMatrixView poDirector = new PODirectorMatrixView(loProject);
			POMatrixSheet loNewSheet = frame.createNewMatrixSheet(loProject.getName());
			poDirector.fillMatrixSheet(loNewSheet);
			return;
		}
		//Ansicht bestimmen.
		try
		{
			// A failed read is treated like having no stored view, which leads to the direct
			// visualization path below.
			view = loDB.readProjectView(llProjektID);
		}
		catch(Exception ex1)
		{
			LOG.error("Unexpected error", ex1);
			view = null;
		}
		
		IPORole loRole = JPOInterface.getInstance().getActRole();
		if(null != loRole) {
			
			POGUIComponentProperties loPropProject = (POGUIComponentProperties)(loRole.getRoleConstraint("Projektplanung.Ansichten.Projektansicht"));
			
			// Only a constraint that exists and is disabled blocks the project view; a missing
			// constraint allows it.
			if ((null != loPropProject) && (loPropProject.isEnabled() == false)) {
				
				POGUIComponentProperties loPropMatrix = (POGUIComponentProperties)(loRole.getRoleConstraint("Projektplanung.Ansichten.Matrixdarstellung"));
				
				// The matrix fallback needs no matrix constraint at all plus a matrix licence; any
				// matrix constraint that exists, enabled or not, leads to the message instead.
				if ((null == loPropMatrix) && ((JPOInterface.getInstance().getLicenseManager().isLicensed(OCApplicationOptions.MATRIXVIEW)))) {
					JPOGanttProject loProject = loadProject(llProjektID);
					PODispShowMatrix loDispMatrix = new PODispShowMatrix(loSheet, (POProjectAdapter) loProject, true);
					loDispMatrix.executeAction();
				} else {
					JOCErrorHandler.showMessageDialog(m_pFrame, "Die Berechtigung zum Öffnen der Projektansicht ist nicht vorhanden.", JOCErrorHandler.WARNING_MESSAGE);
				}
				
				return;
			}
		}
		
		// With no stored view the project is loaded and drawn by ID, then its rows are ordered by
		// position number.
		if (view == null) {
			loadProject(llProjektID);
			frame.visualizeProject((int) llProjektID);
			((JPODjtTable)frame.getGanttChart().getSheet().getTable()).setPosNrOrdering();
		}
		else {		
			
			super.executeAction();
		}
	}

	/**
	 * Shared by the matrix, role-fallback and direct paths, so all of them fetch the project the
	 * same way.
	 */
	private JPOGanttProject loadProject(long llProjektID)
	{
		JPOGanttProject loProject = JPOInterface.getInstance().getProject(new PDProcessTypeID(llProjektID, 2));
		return loProject;
	}

  /**
   * The view read during executeAction; it is null before that, and also when none was stored or
   * reading failed.
   */
  protected POViewShortInfo getView()
  {
    return view;
  }

}
