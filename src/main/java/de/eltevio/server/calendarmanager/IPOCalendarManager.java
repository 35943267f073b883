package de.eltevio.server.calendarmanager;

import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendarGroup;

import java.util.List;

/**
 * Kalendermanager des Servers: liest, speichert und dupliziert Arbeitskalender, ändert ihre
 * Arbeitszeit und liest die Kalendergruppen. Jede Änderung geht als Änderungsnachricht
 * (Objektart 8 = Arbeitskalender) an die Clients.
 */
public interface IPOCalendarManager {

    /**
     * Der Systemkalender, null wenn es keinen gibt.
     */
    PO2WorkCalendar2 getSystemCalendar() throws Exception;

    /**
     * Der Systemkalender; gibt es keinen, wird er angelegt (Montag bis Freitag 8 bis 16 Uhr, vom
     * 1.1. des Vorjahres bis zum 31.12. in fünf Jahren). Der Serverstart ruft dies auf.
     */
    PO2WorkCalendar2 createSystemCalendar() throws Exception;

    /**
     * Der Arbeitskalender mit allen Tagen, null wenn es ihn nicht gibt.
     */
    PO2WorkCalendar2 getWorkCalendar(long plCalendarID) throws Exception;

    /**
     * Alle Arbeitskalender mit ihren Tagen.
     */
    List<PO2WorkCalendar2> getAllWorkCalendars() throws Exception;

    /**
     * Der Kalendertag mit der ID, null wenn es ihn nicht gibt.
     */
    POWorkCalendarDay getDayObjectByID(Long plDayID) throws Exception;

    /**
     * Alle Kalendergruppen.
     */
    List<PO2WorkCalendarGroup> getAllWorkcalendarGroups() throws Exception;

    /**
     * Die Kalendergruppe mit der ID, null wenn es sie nicht gibt.
     */
    PO2WorkCalendarGroup getWorkcalendarGroup(long plGroupID) throws Exception;

    /**
     * Speichert den Kalender mit seinen Tagen (ID 0: neu anlegen).
     *
     * @return der gespeicherte Kalender
     */
    PO2WorkCalendar2 saveWorkcalendar(long plClientID, PO2WorkCalendar2 poCalendar) throws Exception;

    /**
     * Übernimmt die Tage des Kalenders poSource in den Kalender plTargetID: Tage gleichen Datums
     * werden überschrieben (ihre IDs bleiben, Kapazitätsänderungen zeigen auf sie), fehlende
     * angelegt, überzählige gelöscht.
     *
     * @return der Zielkalender
     */
    PO2WorkCalendar2 duplicate(long plClientID, long plTargetID, PO2WorkCalendar2 poSource) throws Exception;

    /**
     * Ändert die Arbeitszeit des Kalenders nach dem Ereignis und nummeriert seine Arbeitstage neu.
     *
     * @return der geänderte Kalender
     */
    PO2WorkCalendar2 createWorkingTime(long plClientID, long plCalendarID, POCalendarChangeWorktimeEvent poEvent) throws Exception;
}
