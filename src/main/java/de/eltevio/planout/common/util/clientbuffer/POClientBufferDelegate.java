/*
 * Singleton implementing IPOInterfaceBufferDelegate that forwards calendar lookups and reloads to
 * the POClientDataBuffer singleton, whose getInstance is package-private; the first forwarded call
 * creates that buffer and triggers its initial load from the server.
 */
package de.eltevio.planout.common.util.clientbuffer;

import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendarGroup;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POClientBufferDelegate implements IPOInterfaceBufferDelegate
{
    private static final Logger LOG = LoggerFactory.getLogger(POClientBufferDelegate.class);
    private static POClientBufferDelegate moInstance = null;

    private POClientBufferDelegate()
    {
        // Konstruktor darf nicht sichtbar sein
    }

    /**
     * Lazily creates the single instance on the first call, without locking.
     */
    public static POClientBufferDelegate getInstance()
    {
        if (null == moInstance)
        {
            moInstance = new POClientBufferDelegate();
        }
        return moInstance;
    }

    /**
     * Returns null in every case; the buffer is not consulted.
     */
    @Override
    public PO2WorkCalendar2 getSystemCalendar() throws Exception
    {
        return null;
    }

    /**
     * Null when the ID is not buffered, for example after a delete message or a failed initial
     * load.
     */
    @Override
    public PO2WorkCalendar2 getWorkCalendar(long plCalendar) throws Exception
    {
        return POClientDataBuffer.getInstance().getWorkCalendar(plCalendar);
    }

    @Override
    public List<PO2WorkCalendarGroup> getAllWorkCalendarGroups() throws Exception
    {
        return POClientDataBuffer.getInstance().getAllWorkCalendarGroups();
    }

    public void reloadAllWorkcalendars()
    {
        POClientDataBuffer.getInstance().reloadAllWorkcalendars();
    }

    @Override
    public void setVirtualCalendar(PO2WorkCalendar2 clone)
    {
        // Stored under the buffer's reserved key, replacing any earlier virtual calendar.
        POClientDataBuffer.getInstance().setVirualCalendar(clone);
    }
}
