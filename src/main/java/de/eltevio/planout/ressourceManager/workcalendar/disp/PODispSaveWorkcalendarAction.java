/*
 * Dispatch action that saves one work calendar through the server's calendar manager for the
 * current client and reports the outcome to the dispatcher.
 */
package de.eltevio.planout.ressourceManager.workcalendar.disp;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Speichert einen Arbeitskalender
 */
public class PODispSaveWorkcalendarAction extends OCDispatchActionBase 
{
	
	private static final Logger LOG = LoggerFactory.getLogger(PODispSaveWorkcalendarAction.class);

	/**
	* Workcalendar, welcher gespeichert werden soll
	*/
	private PO2WorkCalendar2 moToSave = null;

	/**
	 * @param poToSave Workcalendar, welcher gespeichert werden soll
	 */
	public PODispSaveWorkcalendarAction(PO2WorkCalendar2 poToSave)
	{
		moToSave = poToSave;
	}
  
	/* (non-Javadoc)
	 * @see de.eltevio.common.dispatcher.OCDispatchActionBase#executeAction()
	 */
	@Override
	public void executeAction()
	{
		// Unlike the duplicate and working-time actions, a failure here is both shown to the user
		// by the error handler and passed to the fail event as the exception itself, with code 0.
		try 
		{
			JPOInterface.getInstance().getBeanAccess().getCalendarManager().saveWorkcalendar(JPOInterface.getInstance().getClientID(), moToSave);
			// Reached only when saveWorkcalendar returns without throwing.
			fireSuccess();
		}
		catch(Exception e)
		{
			LOG.error("Unexpected error", e);
			JOCErrorHandler.displayException(e);
			fireFailure(new OCFailEvent(this, e, 0));
		}
	}

}
