package de.eltevio.planout.common.util.clientbuffer;

import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendarGroup;

import java.util.List;

/**
 * Zugriff der Anwendung auf gepufferte Daten (Arbeitskalender): auf dem Server die Spring-Bean
 * POBufferDelegate, auf den Clients der Client-Datenpuffer (POClientBufferDelegate).
 */
public interface IPOInterfaceBufferDelegate {

    /**
     * Der Systemkalender.
     */
    PO2WorkCalendar2 getSystemCalendar() throws Exception;

    /**
     * Der Arbeitskalender mit der ID, null wenn es ihn nicht gibt.
     */
    PO2WorkCalendar2 getWorkCalendar(long plCalendar) throws Exception;

    /**
     * Alle Kalendergruppen.
     */
    List<PO2WorkCalendarGroup> getAllWorkCalendarGroups() throws Exception;

    /**
     * Hinterlegt den virtuellen Kalender (ID -99, siehe POWorkCalendar.setVirtualCalendar).
     */
    void setVirtualCalendar(PO2WorkCalendar2 poCalendar);
}
