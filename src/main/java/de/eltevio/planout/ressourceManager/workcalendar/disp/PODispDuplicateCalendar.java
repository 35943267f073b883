/*
 * Dispatch action that asks the server's calendar manager to duplicate a work calendar under a
 * target ID for the current client, then reports success or failure to the dispatcher.
 */
package de.eltevio.planout.ressourceManager.workcalendar.disp;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODispDuplicateCalendar extends OCDispatchActionBase 
{

  private static final Logger LOG = LoggerFactory.getLogger(PODispDuplicateCalendar.class);

  /**
   * Passed as the second argument of duplicate, between the client ID and the calendar to copy.
   */
  private long mlTargetID;
  
  /**
   * Calendar, welcher dupliziert werden soll
   */
  private PO2WorkCalendar2 moClone;  
  
  public PODispDuplicateCalendar(long plTargetID, PO2WorkCalendar2 poClone)
  {
    moClone = poClone; 
    mlTargetID = plTargetID;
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
      // fireSuccess runs only when duplicate returns normally; any exception is logged and turned
      // into a fail event carrying its message and code 0x91.
      JPOInterface.getInstance().getBeanAccess().getCalendarManager().duplicate(JPOInterface.
              getInstance().getClientID(), mlTargetID, moClone);
      fireSuccess();
    }
    catch(Exception e1)
    {
      LOG.error("Unexpected error", e1);
      fireFailure(new OCFailEvent(this, e1.getMessage(), 0x91));
    }
  }
}
