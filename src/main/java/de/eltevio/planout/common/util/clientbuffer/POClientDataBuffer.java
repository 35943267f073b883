/*
 * Caches work calendars and calendar groups from the calendar manager in two maps keyed by ID, and
 * keeps them current from server mutation messages received over JMS. The singleton is built on
 * first getInstance, which subscribes to the messaging topic through the base constructor and then
 * loads both maps. onMessage dispatches on object type: projects are marked dirty and charts
 * repainted, while calendar groups and calendars are removed or refetched per ID. After its own
 * handling, every mutation message reaches the registered buffer listeners, so they see the
 * updated maps.
 */
package de.eltevio.planout.common.util.clientbuffer;

import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendarGroup;
import de.eltevio.server.lockmanager.POLockmanagerMutationmessage;
import de.eltevio.server.lockmanager.POLockmanagerMutationmessageObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POClientDataBuffer extends POClientBufferBase
{
    private static final Logger LOG = LoggerFactory.getLogger(POClientDataBuffer.class);
    private static POClientDataBuffer moInstance;
    /**
     * Synchronized maps written by the JMS callback thread and read by callers on other threads.
     */
    private final Map<Long, PO2WorkCalendarGroup> moCalendarGroupBuffer = Collections.synchronizedMap(new HashMap<Long, PO2WorkCalendarGroup>());
    private final Map<Long, PO2WorkCalendar2> moWorkCalendarBuffer = Collections.synchronizedMap(new HashMap<Long, PO2WorkCalendar2>());

    private POClientDataBuffer()
    {
        init();
    }

    /**
     * Both lists are fetched before either map is filled, so if the second fetch throws, both maps
     * stay empty rather than half filled.
     */
    private void init()
    {
        try
        {
            List<PO2WorkCalendarGroup> loGroups = JPOInterface.getInstance().getBeanAccess().getCalendarManager().getAllWorkcalendarGroups();
            List<PO2WorkCalendar2> loCals = JPOInterface.getInstance().getBeanAccess().getCalendarManager().getAllWorkCalendars();
            for (PO2WorkCalendarGroup loOneGroup : loGroups)
            {
                moCalendarGroupBuffer.put(loOneGroup.getID(), loOneGroup);
            }
            for (PO2WorkCalendar2 loOneCal : loCals)
            {
                moWorkCalendarBuffer.put(loOneCal.getID(), loOneCal);
            }
        }
        catch (Exception ex)
        {
            LOG.error("POClientDataBuffer init() failed", ex);
        }
    }

    /**
     * Synchronizing on the class ensures only one instance is constructed, and with it one JMS
     * subscription and one initial load.
     */
    static POClientDataBuffer getInstance()
    {
        synchronized (POClientDataBuffer.class)
        {
            if (moInstance == null)
            {
                moInstance = new POClientDataBuffer();
            }
        }
        return moInstance;
    }

    /**
     * Nach einer neuen Anmeldung: ein schon bestehender Puffer hört auf dem neuen Messaging-Client.
     * Ohne die Sperre von getInstance, denn ein Aufbau des Puffers kann gerade auf die neue
     * Anmeldung warten.
     */
    public static void listenAgain()
    {
        POClientDataBuffer loBuffer = moInstance;
        if (loBuffer != null)
        {
            loBuffer.listen();
        }
    }

    public List<PO2WorkCalendarGroup> getAllWorkCalendarGroups()
    {
        // A new list over the current values: callers can change the list without touching the
        // buffer, but the elements are the buffered objects themselves.
        return new Vector<>(moCalendarGroupBuffer.values());
    }

    public PO2WorkCalendar2 getWorkCalendar(long plCalendarID)
    {
        return moWorkCalendarBuffer.get(plCalendarID);
    }

    public List<PO2WorkCalendar2> getAllWorkCalendars()
    {
        return new Vector<>(moWorkCalendarBuffer.values());
    }

    /**
     * On failure the old entry stays in place, so callers keep seeing the previous state of that
     * group.
     */
    private void reloadCalendarGroup(long plCalendarGroup)
    {
        try
        {
            PO2WorkCalendarGroup loGroup = JPOInterface.getInstance().getBeanAccess().getCalendarManager().getWorkcalendarGroup(plCalendarGroup);
            moCalendarGroupBuffer.put(plCalendarGroup, loGroup);
        }
        catch (Exception ex)
        {
            LOG.error("reloadCalendarGroup({}) failed", plCalendarGroup, ex);
        }
    }

    /**
     * Linear scan over a copy of the values; HashMap order is unspecified, so with several system
     * calendars which one is returned is not fixed, and with none the result is null.
     */
    public PO2WorkCalendar2 getSystemCalnedar() throws Exception
    {
        for (PO2WorkCalendar2 loCalen : getAllWorkCalendars())
        {
            if (loCalen.isSystemCalendar())
            {
                return loCalen;
            }
        }
        return null;
    }

    private void reloadCalendar(long plCalendar)
    {
        try
        {
            PO2WorkCalendar2 loCal = JPOInterface.getInstance().getBeanAccess().getCalendarManager().getWorkCalendar(plCalendar);
            moWorkCalendarBuffer.put(plCalendar, loCal);
        }
        catch (Exception ex)
        {
            LOG.error("reloadCalendar({}) failed", plCalendar, ex);
        }
    }

    /**
     * The buffer is cleared only after the fetch succeeds, so a failed fetch leaves the old
     * contents; the virtual calendar under -99 is dropped by the clear unless set again.
     */
    public void reloadAllWorkcalendars()
    {
        try
        {
            List<PO2WorkCalendar2> loList = JPOInterface.getInstance().getBeanAccess().getCalendarManager().getAllWorkCalendars();
            moWorkCalendarBuffer.clear();
            for (PO2WorkCalendar2 lo : loList)
            {
                moWorkCalendarBuffer.put(lo.getID(), lo);
            }
        }
        catch (Exception ex)
        {
            LOG.error("reloadAllWorkcalendars() failed", ex);
        }
    }

    @Override
    public void onMessage(Message message)
    {
        // Anything that is not an ObjectMessage cannot carry a mutation object and is ignored at
        // debug level.
        if (!(message instanceof ObjectMessage))
        {
            LOG.debug("Ignoring non-ObjectMessage: {}", safeJmsClass(message));
            return;
        }

        ObjectMessage om = (ObjectMessage) message;
        try
        {
            // getObject deserializes the body and throws JMSException on failure, which the first
            // catch block handles.
            Object loBody = om.getObject();
            if (!(loBody instanceof POLockmanagerMutationmessage))
            {
                LOG.debug("Ignoring ObjectMessage with unexpected body type: {}",
                        loBody == null ? "null" : loBody.getClass().getName());
                return;
            }

            POLockmanagerMutationmessage loOnbMesg = (POLockmanagerMutationmessage) loBody;
            POLockmanagerMutationmessage loBaseMessage = (POLockmanagerMutationmessage) loOnbMesg;

            // object type 10: project
            if (loBaseMessage.getObjectType() == 10)
            {
                handleProjectMutation(loOnbMesg, loBaseMessage);
            }

            // object type 9: work calendar group
            if (loBaseMessage.getObjectType() == 9)
            {
                handleCalendarGroupMutation(loOnbMesg);
            }

            // object type 8: work calendar
            if (loBaseMessage.getObjectType() == 8)
            {
                handleCalendarMutation(loOnbMesg);
            }

            // Called after the buffer update for every mutation message, including types not
            // handled above, so listeners reading the buffer get fresh data.
            publishListenerMessage(loOnbMesg);
        }
        catch (JMSException ex)
        {
            LOG.error(
                    "JMS ObjectMessage deserialization failed. Likely ActiveMQ trustedPackages issue (ObjectMessage). messageClass={}, jmsMessageId={}, correlationId={}",
                    safeJmsClass(message), safeGetJmsMessageId(om), safeGetCorrelationId(om), ex);
        }
        catch (Exception ex)
        {
            LOG.error("POClientDataBuffer onMessage() unexpected error", ex);
        }
    }

    /**
     * Only messages of type 3 (mutation) from other clients are acted on; the client's own changes
     * are skipped since its buffer already holds them.
     */
    private void handleProjectMutation(POLockmanagerMutationmessage loOnbMesg, POLockmanagerMutationmessage loBaseMessage)
    {
        if (loBaseMessage.getMessageType() != 3)
        {
            return;
        }

        JPOInterface instance = JPOInterface.getInstance();
        if (loBaseMessage.getClientID() == instance.getClientID())
        {
            return;
        }

        if (!(loOnbMesg instanceof POLockmanagerMutationmessageObject))
        {
            return;
        }

        POLockmanagerMutationmessageObject mutationMessage = (POLockmanagerMutationmessageObject) loOnbMesg;
        // Only projects already loaded are marked dirty; other IDs are ignored because nothing
        // stale is held for them.
        for (Long projectId : mutationMessage.getObjectIds())
        {
            if (instance.isProjectInBuffer(projectId))
            {
                JPOGanttProject project = instance.getProject(new PDProcessTypeID(projectId.longValue(), 2));
                project.setDirty(true);
            }
        }

        // Every frame's Gantt table and sheet are repainted after the dirty flags are set, so the
        // change shows up on screen.
        JPOInterface.getInstance().getFrameList().forEach(frame -> {
            frame.getGanttChart().getSheet().getTable().repaint();
            frame.getGanttChart().getSheet().repaint();
        });
    }

    private void handleCalendarGroupMutation(POLockmanagerMutationmessage loOnbMesg)
    {
        if (!(loOnbMesg instanceof POLockmanagerMutationmessageObject))
        {
            return;
        }

        POLockmanagerMutationmessageObject loMuta = (POLockmanagerMutationmessageObject) loOnbMesg;

        // message type 4: delete; 5: create; 3: mutation
        if (loMuta.getMessageType() == 4)
        {
            for (Long llOneID : loMuta.getObjectIds())
            {
                moCalendarGroupBuffer.remove(llOneID);
            }
        }
        else if (loMuta.getMessageType() == 5 || loMuta.getMessageType() == 3)
        {
            for (Long llOneID : loMuta.getObjectIds())
            {
                reloadCalendarGroup(llOneID);
            }
        }
    }

    private void handleCalendarMutation(POLockmanagerMutationmessage loOnbMesg)
    {
        if (!(loOnbMesg instanceof POLockmanagerMutationmessageObject))
        {
            return;
        }

        POLockmanagerMutationmessageObject loMuta = (POLockmanagerMutationmessageObject) loOnbMesg;

        // Same type rules as for groups; for example, a type 5 message with IDs 7 and 12 refetches
        // both calendars one by one, and a failed refetch keeps the old entry.
        if (loMuta.getMessageType() == 4)
        {
            for (Long llOneID : loMuta.getObjectIds())
            {
                moWorkCalendarBuffer.remove(llOneID);
            }
        }
        else if (loMuta.getMessageType() == 5 || loMuta.getMessageType() == 3)
        {
            for (Long llOneID : loMuta.getObjectIds())
            {
                reloadCalendar(llOneID);
            }
        }
    }

    public void setVirualCalendar(PO2WorkCalendar2 clone)
    {
        // the virtual calendar is kept under the reserved ID -99
        moWorkCalendarBuffer.put(-99L, clone);
    }

    /**
     * Null-tolerant helpers for log arguments; the ID getters return null instead of throwing.
     */
    private static String safeJmsClass(Message m) {
        return m == null ? "null" : m.getClass().getName();
    }

    private static String safeGetJmsMessageId(Message m) {
        try {
            return m == null ? null : m.getJMSMessageID();
        } catch (Exception e) {
            return null;
        }
    }

    private static String safeGetCorrelationId(Message m) {
        try {
            return m == null ? null : m.getJMSCorrelationID();
        } catch (Exception e) {
            return null;
        }
    }
}
