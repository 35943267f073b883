/*
 * Serves work calendars to the shared data objects on the server by passing the system-calendar,
 * single-calendar and group reads to the calendar manager. The one exception is ID -99, which is
 * answered from a field set through setVirtualCalendar and never reaches the manager.
 */
package de.eltevio.server.bufferdelegate;

import de.eltevio.planout.common.util.clientbuffer.IPOInterfaceBufferDelegate;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendarGroup;
import de.eltevio.server.calendarmanager.IPOCalendarManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Serverseitiger Zugriff auf die Arbeitskalender für die gemeinsamen Datenobjekte: liest sie
 * über den Kalendermanager. Der virtuelle Kalender liegt wie im Client unter der ID -99.
 */
@Service("POBufferDelegate")
public class POBufferDelegate implements IPOInterfaceBufferDelegate {

    /** Reservierte ID des virtuellen Kalenders */
    private static final long VIRTUAL_CALENDAR_ID = -99L;

    @Autowired
    private IPOCalendarManager moCalendarManager;

    /**
     * volatile, so a calendar set by one thread is seen by threads reading it later. It is null
     * until setVirtualCalendar is called, and until then getWorkCalendar(-99) returns null.
     */
    private volatile PO2WorkCalendar2 moVirtualCalendar;

    @Override
    public PO2WorkCalendar2 getSystemCalendar() throws Exception {
        return moCalendarManager.getSystemCalendar();
    }

    @Override
    public PO2WorkCalendar2 getWorkCalendar(long plCalendar) throws Exception {
        // Checked before the manager call, so a real calendar stored under -99 could never be read
        // through this method.
        if (VIRTUAL_CALENDAR_ID == plCalendar) {
            return moVirtualCalendar;
        }
        return moCalendarManager.getWorkCalendar(plCalendar);
    }

    @Override
    public List<PO2WorkCalendarGroup> getAllWorkCalendarGroups() throws Exception {
        return moCalendarManager.getAllWorkcalendarGroups();
    }

    @Override
    public void setVirtualCalendar(PO2WorkCalendar2 poCalendar) {
        moVirtualCalendar = poCalendar;
    }
}
