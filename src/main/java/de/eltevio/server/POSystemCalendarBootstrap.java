package de.eltevio.server;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.server.calendarmanager.IPOCalendarManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Serverstart: sobald der Spring-Kontext des Servers steht, wird der Systemkalender angelegt, wenn
 * es keinen gibt (die Clients beenden sich ohne ihn, siehe POAppClientBase), und
 * JPOInterface.DEFAULT_CALENDAR auf ihn gesetzt, damit die Kalenderrechnung des Servers mit ihm
 * rechnet. Ein Fehler wird nur protokolliert; der Server startet trotzdem.
 */
@Component
public class POSystemCalendarBootstrap {

    private static final Logger LOG = LoggerFactory.getLogger(POSystemCalendarBootstrap.class);

    @Autowired
    private IPOCalendarManager moCalendarManager;

    @EventListener(ContextRefreshedEvent.class)
    public void initSystemCalendar() {
        try {
            JPOInterface.DEFAULT_CALENDAR = moCalendarManager.createSystemCalendar().getID();
            LOG.info("Systemkalender: {}", Long.valueOf(JPOInterface.DEFAULT_CALENDAR));
        } catch (Exception ex) {
            LOG.error("Systemkalender konnte nicht gelesen oder angelegt werden", ex);
        }
    }
}
