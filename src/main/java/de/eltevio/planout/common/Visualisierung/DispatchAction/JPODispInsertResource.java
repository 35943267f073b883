/*
 * Lets the user pick resources by ID and adds them to the active view. The constructor inspects
 * the frame's current sheet once and sets the target resource sheet and two flags: a dependent
 * resource sheet, and burden elements to load instead. executeAction either queues a
 * PODispBurdonElements action with the read resources, or visualizes each resource not yet present
 * on the resource sheet.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POBurdonElementSheet;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.visitor.POVisitorRepaintRessources;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPODispInsertResource extends JPODispLoadResource
{
	private static final Logger LOG = LoggerFactory.getLogger(JPODispInsertResource.class);
	
	private JPODjtResourceSheet   m_pSheet = null;

	private boolean mbExecute      = true;
	
	private boolean mbIsDependentSheet = false;
	
	private boolean	mbloadBurdonElements = false;
	
    /**
     * The branch order matters. A burden element sheet with a dependent resource sheet sets both
     * flags and keeps that sheet. Without one, only mbloadBurdonElements is set and m_pSheet stays
     * null. A Gantt sheet qualifies only with a dependent resource sheet. Any other sheet disables
     * the action.
     */
    public JPODispInsertResource(JPODjtFrame frame)
    {
        super(frame);
        
        if (m_pFrame.getGanttChart().getSheet() instanceof JPODjtResourceSheet)
        {
        	m_pSheet = (JPODjtResourceSheet) m_pFrame.getGanttChart().getSheet();
        	mbExecute = true;
        }
        else  if(m_pFrame.getGanttChart().getSheet() instanceof POBurdonElementSheet
                && 
                null != (m_pSheet = ((JPODjtSheet)m_pFrame.getGanttChart().getSheet()).hasDependentResourceSheet()))        	       
        {


        	mbloadBurdonElements = true;
        	mbIsDependentSheet = true;
        	mbExecute = true;	
        	        }
        else if(m_pFrame.getGanttChart().getSheet() instanceof POBurdonElementSheet)
        {
        	mbloadBurdonElements = true;
        	mbExecute = true;
        }
        else if(m_pFrame.getGanttChart().getSheet() instanceof JPODjtGanttSheet
                && 
                null != (m_pSheet = ((JPODjtSheet)m_pFrame.getGanttChart().getSheet()).hasDependentResourceSheet())
                )
        {
            mbExecute = true;
            mbIsDependentSheet = true;            
        }
        else
        {         
        	mbExecute = false;
        }
    }

   
    @Override
    public void executeAction() {
        // The check was made in the constructor, so a change of sheet after construction is not
        // seen here.
        if (!mbExecute) {
        	String strTemp = JPOMessages.getString("e_Es_ist_keine_Ansicht");
        	LOG.error(strTemp);
            JOCErrorHandler.showMessageDialog(m_pFrame, strTemp, JOptionPane.ERROR_MESSAGE);
            return;
        }

        HashMap loCurrentRes = new HashMap();

        Vector loNewRes = new Vector();

        JPOInterfaceResource pRes = null;

        Vector loResIDsVector = selectResource(m_pFrame, true);
        // A null or empty selection ends the action silently.
        if ((loResIDsVector == null) || (loResIDsVector.size() < 1)) return;

        
        if(mbloadBurdonElements){
        			
        	Vector loRes = new Vector();
        	for ( int i = 0; i < loResIDsVector.size(); i++)
            {
        	
        		// Every selected ID is read here, including ones already shown, and IDs are read
        		// through Number. The other branch casts them to Long.
        		loRes.add(readResource(((Number) loResIDsVector.get(i)).longValue()));
            }
        
        	PODispBurdonElements loDisp = new PODispBurdonElements((POBurdonElementSheet)m_pFrame.getGanttChart().getSheet(),
        			loRes);
        	                                                        
        	// This branch never touches m_pSheet, which is null for a burden sheet without a
        	// dependent resource sheet.
        	JPOInterface.getInstance().addTodoAction(loDisp,true);
        	                
        }else{
            // Fills loCurrentRes with the resources already on the sheet. A selected ID found
            // among its keys is skipped, so duplicates are not drawn twice.
            m_pSheet.getAllResources(null, loCurrentRes, false);

            // Two progress steps per selected ID, for example 3 IDs give 6. A skipped ID advances
            // the bar once, via progressElementEnd.
            m_pSheet.progressInitBar(loResIDsVector.size() * 2);
            for ( int i = 0; i < loResIDsVector.size(); i++)
            {
                if(!loCurrentRes.containsKey(loResIDsVector.get(i)))
                {
                    pRes = readResource((Long)loResIDsVector.get(i));

                    // Null results are also kept in loNewRes. A failed read is only logged, with
                    // no dialog.
                    loNewRes.add(pRes);

                    if( pRes == null )
                    {
                        String strTemp = JPOMessages.getString("e_Fehler_beim_Laden_der_Res")
                        + loResIDsVector.get(i).toString()
                        + JPOMessages.getString("str_aufgetreten");
                    	LOG.error(strTemp);
                    }
                    else
                    {
                        pRes.Visualize(m_pSheet, null );
                    }
                }
                else
                {
                    m_pSheet.progressElementEnd();
                }
            }


            try{
            // Only for a dependent sheet is a repaint visitor run on the Gantt diagram with the
            // new resources. A failure there is logged only, and progressClear still runs.
            if(mbIsDependentSheet)
            {
            	POVisitorRepaintRessources lr_vis = new POVisitorRepaintRessources(loNewRes,-10);
            	m_pSheet.executeVisitorOnGanttDiagram(lr_vis);
            }
            }catch(Exception ex){String strTemp = JPOMessages.getString("e__Fehler_beim");
								 LOG.error(strTemp);}
            m_pSheet.progressClear();

        }
           
    }
}
