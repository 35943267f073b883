/*
 * Implements the action that creates a new project in the frame. A project is made by the
 * interface factory, initialised against the current sheet, optionally linked to an origin,
 * registered, shown and optionally coloured, and its tab is then selected. An exception from
 * initialisation or a false result stops the action before anything is registered; later failures
 * are reported but the project is still created.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCColorCycle;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POApplicationProperties;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPODispCreateProject extends JPODispatchAction
{ 
  private static final Logger LOG =
      LoggerFactory.getLogger(JPODispCreateProject.class);
  
  protected JPOInterfaceProject m_project;
  
  public JPODispCreateProject(JPODjtFrame frame)
  {
    super();
    m_pFrame = frame;
  }

  @Override
  public void executeAction()
  {
    JPOInterface inter = m_pFrame.getInterface();
    
    m_project = inter.factoryProject();
    
	  boolean bInitialized;
	  try {
		  // Only a POUniSheet is passed to initialisation; other sheet types, or a missing Gantt
		  // chart, lead to initialisation with null.
		  if (m_pFrame.getGanttChart() != null && m_pFrame.getGanttChart().getSheet() instanceof POUniSheet) {
			  bInitialized = m_project.initNewObject((POUniSheet)m_pFrame.getGanttChart().getSheet());
		  } else {
			  bInitialized = m_project.initNewObject(null);
		  }
	  } catch (Exception ex) {
		  String lstrTemp = JPOMessages.getString("p_com_DCP_errorInitProjekt") + "\n" +
		  JPOMessages.getString("e_Daten_werden_nicht");
		  // Only POException messages are added for the user; other exceptions go to the log with
		  // the generic text only.
		  if (ex instanceof POException) {
			  lstrTemp += "\n" + ex.getMessage();
		  }
		  LOG.error(lstrTemp, ex);
		  JOCErrorHandler.showMessageDialog(m_pFrame, lstrTemp,
				  JOptionPane.ERROR_MESSAGE);
		  return;
	  }

	  if (!bInitialized) {
		  return;
	  }
    
    try
    {
		// The origin link is made only when pro_SelectProjectOrigin exists and equals yes; a
		// failure here shows a dialog but does not stop the creation.
		if (JPOInterface.getPropertyInstance().get("pro_SelectProjectOrigin") != null
				&& POApplicationProperties.PROPVAL_YES.equals(JPOInterface.getPropertyInstance().get(
						"pro_SelectProjectOrigin").mstrValue))
	    inter.connectProjectToOrigin(m_project);
    }
    catch(Exception ex) 
    {
      LOG.error("Unexpected error", ex);
      JOCErrorHandler.showMessageDialog(m_pFrame, JPOMessages.getString("e_Fehler_beim_Ermitteln") +
          "\n" + JPOMessages.getString("e_Daten_werden_nicht"), JOptionPane.ERROR_MESSAGE);
    }
    
    // Registration comes before visualisation, because visualizeProject looks the project up by
    // its ID.
    inter.addProject(m_project);
    JPODjtSheet sheet = m_pFrame.visualizeProject((int)m_project.getID());
    if(null != sheet)
      sheet.setChanged(true);
    try
    {
      if(JPOInterface.getPropertyInstance().checkValue(POApplicationProperties.PROP_CREATE_RANDOM_COLOR_FOR_NEW_PROJECTS,
          POApplicationProperties.PROPVAL_YES))
      {
        // Picks one of 20 cycle colours from the project ID, e.g. ID 47 gives 47 % 20 = 7.
        OCColorCycle loCycler = new OCColorCycle(20);
        m_project.setColor(loCycler.factoryColor((int)m_project.getID() % 20));
      }
    }
    catch(Exception ex)
    {
      LOG.error("Unexpected error", ex);
    }
    
    // Selects the last tab, taking it to be the sheet that visualizeProject just opened.
    m_pFrame.getGanttChart().getTabbedPane()
    	.setSelectedIndex(m_pFrame.getGanttChart().getTabbedPane().getTabCount() - 1);
  }
}
