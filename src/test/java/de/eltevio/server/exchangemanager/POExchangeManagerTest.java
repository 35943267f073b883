/*
 * Checks the "Table" mode of the exchange manager from queue to mailbox. The test stores exchange
 * objects through the DAO and waits until the manager's sender thread has emptied the queue. It
 * then reads the EwsStandIn mailboxes and reloads the stored objects to check their delivery
 * fields. One context is built for the whole class, so the database, the Spring beans, the licence
 * and the mailboxes are shared. The single test reuses one stored object for add, update and
 * delete, so its steps must run in the order written.
 */
package de.eltevio.server.exchangemanager;

import static de.eltevio.server.exchangemanager.POExchangeTestContext.ANNA;
import static de.eltevio.server.exchangemanager.POExchangeTestContext.BERT;
import static de.eltevio.server.exchangemanager.POExchangeTestContext.MASTER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.licensemanager.POTestLicense;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ews.EwsStandIn;

/**
 * Exchange-Abgleich Art "Table": der Sender-Thread des Exchange-Managers stellt die wartenden
 * Exchange-Objekte in die Postfächer des EWS-Stand-ins und trägt Zustellung oder Fehlschlag ein.
 */
class POExchangeManagerTest {

    @TempDir
    static Path moDir;

    private static POExchangeTestContext moCtx;

    @BeforeAll
    static void start() throws Exception {
        // "Table" is written as the exchange mode, and the licence manager, the DAO and the
        // manager are the only application beans registered.
        moCtx = new POExchangeTestContext(moDir, "Table", c -> c.register(POLicensemanager.class, POExchangeManagerDAO.class, POExchangeManager.class));
        Properties loLicense = new Properties();
        loLicense.setProperty("ExchangeClients", "5");
        // The licence is set only after the context exists, because the licence manager bean is
        // created by the context's refresh.
        POTestLicense.set(moCtx.bean(POLicensemanager.class), loLicense);
    }

    @AfterAll
    static void stop() {
        // Closing switches exchange off in the settings and then releases the context, the
        // database, the server and the mailboxes.
        moCtx.close();
    }

    /**
     * Every queued object gets the same start date, end date and location, and a body built from
     * its subject. For example, the subject "Abnahme" gives the body "Text Abnahme". The object
     * returned by saveObject carries the generated ID that the test later matches against the
     * mailbox item.
     */
    private static POExchangeObject queue(char pcType, char pcAction, String pstrMailbox, String pstrSubject) throws Exception {
        POExchangeObject loObj = new POExchangeObject();
        loObj.setExchangeType(pcType);
        loObj.setAction(pcAction);
        loObj.setMailbox(pstrMailbox);
        loObj.setSubject(pstrSubject);
        loObj.setBodyText("Text " + pstrSubject);
        loObj.setStartDate(new Date(1767600000000L));
        loObj.setEndDate(new Date(1767628800000L));
        loObj.setLocation("Raum 1");
        return moCtx.bean(IPOExchangeManagerDAO.class).saveObject(loObj);
    }

    /** Wartet, bis der Sender alle wartenden Objekte bearbeitet hat (ein Lauf alle 5 s). */
    private static void waitUntilSent() throws Exception {
        // Polls at most 150 × 100 ms = 15 s, which covers about three sender runs at the 5 s
        // interval. The loop stops as soon as the DAO lists no more objects.
        IPOExchangeManagerDAO loDao = moCtx.bean(IPOExchangeManagerDAO.class);
        for (int i = 0; i < 150 && !loDao.getAllExchangeObjects().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The check is repeated after the loop, so a timeout fails the test instead of letting it
        // go on with unsent objects.
        assertTrue(loDao.getAllExchangeObjects().isEmpty(), "Objekte nicht gesendet");
    }

    private static POExchangeObject reload(POExchangeObject poObj) {
        // Reads the row again in a new transaction, so the fields written by the sender thread
        // come from the database and not from the instance the test holds.
        return moCtx.getDb().inTransaction(em -> em.find(POExchangeObject.class, poObj.getID()));
    }

    private static EwsStandIn.Item only(String pstrMailbox) {
        List<EwsStandIn.Item> loItems = moCtx.getExchange().getItems(pstrMailbox);
        // Exactly one item is required, with the mailbox as the failure message. A duplicate
        // delivery, or an update that adds an item instead of changing one, fails here.
        assertEquals(1, loItems.size(), pstrMailbox);
        return loItems.get(0);
    }

    @Test
    void queuedObjectsReachMailboxesOrAreMarkedFailed() throws Exception {
        // Three cases: a task ('t') for ANNA, an object of type 'm' addressed to "<master>", and a
        // task for an address that has no mailbox in the EwsStandIn.
        POExchangeObject loTask = queue('t', 'a', ANNA, "Prüfung vorbereiten");
        POExchangeObject loApp = queue('m', 'a', "<master>", "Abnahme");
        POExchangeObject loLost = queue('t', 'a', "niemand@example.org", "Verloren");
        waitUntilSent();

        EwsStandIn.Item loTaskItem = only(ANNA);
        assertEquals("Task", loTaskItem.type);
        assertEquals("Prüfung vorbereiten", loTaskItem.get("Subject"));
        assertEquals("Text Prüfung vorbereiten", loTaskItem.get("Body"));
        // The stored object's ID is written as the extended property PLANOUT_IDENTIFIER, which
        // ties the mailbox item back to its row.
        assertEquals(String.valueOf(loTask.getID()), loTaskItem.getExtended("PLANOUT_IDENTIFIER"));
        // The "<master>" object is expected in the MASTER mailbox, which the context configures as
        // the exchange mailbox.
        EwsStandIn.Item loAppItem = only(MASTER);
        assertEquals("CalendarItem", loAppItem.type);
        assertEquals("Raum 1", loAppItem.get("Location"));
        // The start date set in queue must come back as the item's Start in UTC ISO form.
        assertEquals("2026-01-05T08:00:00Z", loAppItem.get("Start"));

        for (POExchangeObject loDone : new POExchangeObject[] { loTask, loApp }) {
            POExchangeObject loStored = reload(loDone);
            assertNotNull(loStored.getDeliveryTimeDone());
            assertFalse(loStored.getDeliveryFailed());
        }
        // The object for the unknown mailbox is also marked done, but with the failure flag set.
        // BERT's empty mailbox shows that it was not delivered somewhere else.
        POExchangeObject loFailed = reload(loLost);
        assertNotNull(loFailed.getDeliveryTimeDone());
        assertTrue(loFailed.getDeliveryFailed());
        assertTrue(moCtx.getExchange().getItems(BERT).isEmpty());

        // dasselbe Objekt erneut eingereiht: 'u' ändert den Eintrag, 'd' löscht ihn
        POExchangeObject loAgain = reload(loTask);
        loAgain.setAction('u');
        loAgain.setSubject("Prüfung verschoben");
        loAgain.setDeliveryTimeDone(null);
        loAgain = moCtx.bean(IPOExchangeManagerDAO.class).saveObject(loAgain);
        waitUntilSent();
        // The subject changed, and only still holds, so the update changed the existing item and
        // did not add a second one.
        assertEquals("Prüfung verschoben", only(ANNA).get("Subject"));
        // Reloaded so the next save starts from the state the sender wrote after the update.
        loAgain = reload(loAgain);
        loAgain.setAction('d');
        loAgain.setDeliveryTimeDone(null);
        moCtx.bean(IPOExchangeManagerDAO.class).saveObject(loAgain);
        waitUntilSent();
        assertTrue(moCtx.getExchange().getItems(ANNA).isEmpty());
    }
}
