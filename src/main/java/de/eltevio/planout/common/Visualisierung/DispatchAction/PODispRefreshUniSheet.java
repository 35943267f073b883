/*
 * Dispatch action that refreshes the touched tasks on a Gantt sheet according to a bit mask, with
 * the wait cursor switched on automatically. replacesAction reports an identical pending refresh
 * as replaced, so repeated requests for the same sheet, tasks and mask count as one.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCDispatchInterface;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.exception.POException;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODispRefreshUniSheet extends OCDispatchActionBase
{
	private static final Logger LOG = LoggerFactory.getLogger(PODispRefreshUniSheet.class);

    protected JPODjtGanttSheet moSheet;
    protected Vector mvTasks;
    /**
     * Passed unchanged to refreshObjects, which interprets its bits.
     */
    protected int mbRefreshMask;

    public PODispRefreshUniSheet(JPODjtGanttSheet poSheet, Vector pvTouchedTasks, int pbRefreshMask )
    {
    	super();
        moSheet = poSheet;
        mvTasks = pvTouchedTasks;
        mbRefreshMask = pbRefreshMask;
        setAutoWaitCursor( true );
    }

    public void executeAction()
    {
        try
        {
            moSheet.refreshObjects( mvTasks, mbRefreshMask );
        }
        catch(POException ex)
        {
        	LOG.error("Unexpected error", ex);
        }
    }

    /**
     * Equal when sheet, task vector and mask all match. The vectors compare element by element, so
     * a different Vector holding the same tasks in the same order still counts as equal.
     */
    public boolean equals( Object o )
    {
        if ( o instanceof PODispRefreshUniSheet )
        {
            PODispRefreshUniSheet loToCompare = (PODispRefreshUniSheet) o;
            if (loToCompare.moSheet.equals( moSheet ) &&
                    loToCompare.mvTasks.equals( mvTasks ) &&
                    loToCompare.mbRefreshMask == mbRefreshMask)
                return true;
            else
                return false;
        }
        else return false;
    }

    /**
     * Only an action equal under the rules above is replaced; a refresh with a different mask or
     * task list is not.
     */
    public boolean replacesAction(OCDispatchInterface poAction)
    {
        return equals(poAction);
    }
}
