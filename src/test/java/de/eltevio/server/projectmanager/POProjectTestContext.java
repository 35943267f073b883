/*
 * Builds a Derby test database and a Spring context on top of it, with the project, TI,
 * study-planning and history managers, their DAOs and the license and lock managers, for tests to
 * fetch beans from. project and task create unsaved domain objects whose dates are day numbers
 * times DAY. close shuts the context before the database.
 */
package de.eltevio.server.projectmanager;

import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.historymanager.POHistoryManager;
import de.eltevio.server.historymanager.POHistoryManagerDAO;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.lockmanager.POLockmanager;
import de.eltevio.server.studyplanningmanager.POStudyplanningManager;
import de.eltevio.server.timanager.POTIManager;
import de.eltevio.server.timanager.POTIManagerDAO;
import de.eltevio.server.usermanager.POUserTestServer;

import java.nio.file.Path;
import java.util.Date;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Derby-Datenbank aus dem Schema-Skript und ein Spring-Kontext mit Projekt-, TI-,
 * Studienplanungs- und History-Manager samt DAOs, Lizenz- und Lockmanager (Nachrichten nur
 * gemerkt) für die Tests von Schritt 5.
 */
public final class POProjectTestContext implements AutoCloseable {

    /**
     * Milliseconds in a day, 24 * 60 * 60 * 1000. Multiplying a day number by it gives epoch
     * milliseconds at UTC midnight; for example, day 100 is 8640000000.
     */
    public static final long DAY = 86400000L;

    private final POEntityTestDatabase moDb;
    private final AnnotationConfigApplicationContext moContext;

    public POProjectTestContext(Path poDir) throws Exception {
        moDb = new POEntityTestDatabase(poDir);
        moContext = moDb.newTxContext();
        // The messaging bean is registered under a fixed name together with the other classes, all
        // before refresh.
        moContext.registerBean("POTestMessaging", POUserTestServer.Messaging.class);
        moContext.register(POLicensemanager.class, POLockmanager.class, POProjectManagerDAO.class, POProjectManager.class,
                POTIManagerDAO.class, POTIManager.class, POStudyplanningManager.class, POHistoryManagerDAO.class, POHistoryManager.class);
        // refresh creates the beans, so it must come after every register call; a class registered
        // afterwards would not become a bean.
        moContext.refresh();
    }

    public <T> T bean(Class<T> poClass) {
        return moContext.getBean(poClass);
    }

    public POEntityTestDatabase getDb() {
        return moDb;
    }

    /** Ein neues Projekt; die Tage zählen ab 1.1.1970. */
    public static PO2Project2 project(String pstrName, long plStartDay, long plEndDay) {
        PO2Project2 loProject = new PO2Project2();
        loProject.setShortName(pstrName);
        loProject.setStartDate(new Date(plStartDay * DAY));
        loProject.setEndDate(new Date(plEndDay * DAY));
        return loProject;
    }

    /** Ein neuer Vorgang unter dem Projekt. */
    public static PO2Task2 task(PO2Project2 poProject, String pstrName, long plStartDay, long plEndDay) {
        PO2Task2 loTask = new PO2Task2();
        // Sets the back-reference and adds the task to the project's list, so both sides of the
        // relation agree before the project is saved.
        loTask.setProject(poProject);
        loTask.setShortName(pstrName);
        loTask.setStartDate(new Date(plStartDay * DAY));
        loTask.setEndDate(new Date(plEndDay * DAY));
        poProject.getTasks().add(loTask);
        return loTask;
    }

    @Override
    public void close() {
        // The context is closed first, so its beans shut down while the database they use is still
        // open.
        moContext.close();
        moDb.close();
    }
}
