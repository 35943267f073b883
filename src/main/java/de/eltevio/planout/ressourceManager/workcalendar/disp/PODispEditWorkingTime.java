/*
 * Dispatch action that sends a working-time change event to the server's calendar manager for one
 * calendar and the current client, then signals success or failure to the dispatcher.
 */
package de.eltevio.planout.ressourceManager.workcalendar.disp;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.server.calendarmanager.POCalendarChangeWorktimeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODispEditWorkingTime extends OCDispatchActionBase 
{

  private static final Logger LOG = LoggerFactory.getLogger(PODispEditWorkingTime.class);

  private POCalendarChangeWorktimeEvent moEvent;
  private long mlTargetID;
  
  /**
   * The calendar ID is the second parameter here, but it is passed before the event in
   * createWorkingTime.
   */
  public PODispEditWorkingTime(POCalendarChangeWorktimeEvent poEvent, long plCalendarID)
  {
    mlTargetID = plCalendarID;
    moEvent = poEvent; 
  }
    
  /**
   * 
   * @see de.eltevio.common.dispatcher.OCDispatchActionBase#executeAction()
   */
  @Override
  public void executeAction() 
  {
    try 
    {
      // Success is fired only after the call returns; on any exception the message goes into a
      // fail event with code 0x92.
      JPOInterface.getInstance().getBeanAccess().getCalendarManager().createWorkingTime(JPOInterface.getInstance().getClientID(), mlTargetID, moEvent);
      fireSuccess();
    } 
    catch(Exception ex)
    {
      LOG.error("Unexpected error", ex);
      fireFailure(new OCFailEvent(this, ex.getMessage(), 0x92));
    }
  }
}
