package de.eltevio.planout.po2.planning;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispLoadMP;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispLoadProjectIntoMP;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispProjectView;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispOpenProject;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POViewShortInfo;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.Arrays;
import java.util.Vector;

import javax.jws.WebService;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(name = "PO2PlanningViewControl", targetNamespace = "www.product.example",
		endpointInterface = "de.eltevio.planout.po2.planning.IPOPlanningInterfaceService")
public class POPlanningInterfaceService implements IPOPlanningInterfaceService {

	/**
	 * Logger for this class
	 */
	private static final Logger LOG = LoggerFactory.getLogger( POPlanningInterfaceService.class );

	/**
	 * Shows the project with the given external ID in the active view or in a
	 * new view.
	 * @param externalID The external ID of the requested project
	 */
	@Override
	public void showProject( String externalID ) {
		try {
			// Get the internal ID from the external ID
			final long liID = getProjectID( externalID );
			if( liID != -1 ) {
				JPODjtFrame loTarget = null;
				if( 0 == JPOInterface.getInstance().getActiveFrame().getGanttChart().getSheet()
						.getDiagramCount() ) {
					// Use current
					loTarget = JPOInterface.getInstance().getActiveFrame();
				} else {
					// Open new view
					JPODispProjectView loDisp = new JPODispProjectView( JPOInterface.getInstance()
							.getActiveFrame() );
					loDisp.executeAction();
					loTarget = loDisp.getNewFrame();
				}
				// Show in
				PODispOpenProject loDisp2 = new PODispOpenProject( loTarget, liID );
				loDisp2.executeAction();
			} else {
				showNoProjectMessage( externalID );
			}
		} catch( Exception ex ) {
			LOG.error("Unexpected error", ex);
		}
	}

	private void showNoProjectMessage( String extenerID ) {
		JOptionPane.showMessageDialog( JPOInterface.getInstance().getActiveFrame(),
				String.format( JPOMessages.getString( "POPlanningInterfaceService.0" ), //$NON-NLS-1$
						extenerID ) );
	}

	private long getProjectID( String pstrID ) throws Exception {
		// Interne ID zurueckliefern
		return JPOGetDBInterface.getDBInstance().getProjectForExternalID( pstrID );
	}

	@Override
	public void showProjectInView( String externalID, String pstrViewID ) {
		try {
			// Get the internal ID from the external ID
			final long liID = JPOGetDBInterface.getDBInstance().getProjectForExternalID( externalID );
			// Was there any?
			if( liID > 0 ) {
				// First check if there is a view open with the given ID
				// Get the right frame to use
				for( Object loObj : JPOInterface.getInstance().getFrameList() ) {
					if( loObj instanceof JPODjtFrame loFrm ) {
						// Is this the right view?
						final JPODjtSheet loSheet = (JPODjtSheet) loFrm.getGanttChart().getSheet();
						if( loSheet.getViewShortInfo().mIdentifier.equals( pstrViewID ) ) {
							// Load the project into that view
							new JPODispLoadProjectIntoMP( loSheet, new Vector<Long>( Arrays
									.asList( liID ) ) ).executeAction();
							return;
						}
					}
				}
				// If no view opened, so there is no frame anymore, check if the user
				// has such one in his tree
				// First get the complete list of diagrams
				final Vector<?> loVec = JPOGetDBInterface.getDBInstance().readMultiProjectList();
				POViewShortInfo loTargetView = null;
				for( Object loObj : loVec ) {
					if( loObj instanceof POViewShortInfo loInf ) {
						if( ( loInf.mIdentifier.equals( pstrViewID ) )
								&& ( loInf.mUser_id == JPOInterface.getInstance().getActUserID() ) ) {
							loTargetView = loInf;
						}
					}
				}
				// If the view exists in the current user's context
				if( null != loTargetView ) {
					// First open a new frame, or use the current view
					JPODjtFrame loTarget = null;
					if( 0 == JPOInterface.getInstance().getActiveFrame().getGanttChart().getSheet()
							.getDiagramCount() ) {
						// Use current
						loTarget = JPOInterface.getInstance().getActiveFrame();
					} else {
						// Open new view
						JPODispProjectView loDisp = new JPODispProjectView( JPOInterface
								.getInstance().getActiveFrame() );
						loDisp.executeAction();
						loTarget = loDisp.getNewFrame();
					}
					// Load the view itself
					new JPODispLoadMP( loTarget, loTargetView ).executeAction();
					// And load the project into the view
					new JPODispLoadProjectIntoMP( (JPODjtSheet) loTarget.getGanttChart().getSheet(),
							new Vector<Long>( Arrays.asList( liID ) ) ).executeAction();
				}
				return;
			} else {
				showNoProjectMessage( externalID );
			}
		} catch( Exception ex ) {
			LOG.error("Unexpected error", ex);
		}
	}
}
