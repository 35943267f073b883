/*
 * Reads all work calendars from the server's calendar manager and reloads the client's calendar
 * buffer when the buffer delegate is the client buffer. It then passes the list to the panel's
 * setCalendars on the Swing thread. A missing calendar manager makes it do nothing, and other
 * failures are logged.
 */
package de.eltevio.planout.ressourceManager.workcalendar.action;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.clientbuffer.POClientBufferDelegate;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.ressourceManager.gui.PORessourceManagerFrame;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarManager;
import de.eltevio.server.calendarmanager.IPOCalendarManager;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Liest alle Arbeitskalender vom Kalendermanager des Servers, lädt den Kalenderpuffer des Clients
 * neu und zeigt sie im Kalenderbaum des Ressourcenmanagers (im Thread der Oberfläche).
 */
public class POActionRefreshWorkcalendarManager extends POActionWorkcalendarBase {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(POActionRefreshWorkcalendarManager.class);

    /**
     * The panel whose setCalendars receives the list, which also updates its info line.
     */
    private final POWorkcalendarManager moManager;

    public POActionRefreshWorkcalendarManager(PORessourceManagerFrame poFrame, POWorkcalendarManager poManager) {
        // The base action gets the panel's own tree.
        super(new POIdentifier("workcalendar", "refresh"), "Aktualisieren", null, poManager.getTree());
        moManager = poManager;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        IPOCalendarManager loCalendars = getCalendarDelegate();
        // Without a calendar manager nothing is read and the tree stays as it is.
        if (null == loCalendars) {
            return;
        }
        try {
            // Read on the calling thread, before any Swing work.
            final List<PO2WorkCalendar2> loList = loCalendars.getAllWorkCalendars();
            if (JPOInterface.getInstance().getBufferDelegate() instanceof POClientBufferDelegate) {
                ((POClientBufferDelegate) JPOInterface.getInstance().getBufferDelegate()).reloadAllWorkcalendars();
            }
            // invokeAndWait throws an Error when called on the event dispatch thread, so the list
            // is set directly there; on other threads the call blocks until the tree is updated.
            if (SwingUtilities.isEventDispatchThread()) {
                moManager.setCalendars(loList);
            } else {
                SwingUtilities.invokeAndWait(() -> moManager.setCalendars(loList));
            }
        } catch (Exception ex) {
            // Any failure, including an interrupted wait, is logged and leaves the tree unchanged.
            LOG.error("Arbeitskalender konnten nicht gelesen werden", ex);
        }
    }
}
