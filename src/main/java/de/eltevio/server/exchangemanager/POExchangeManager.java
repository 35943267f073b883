/*
 * Runs a background daemon thread that pushes pending exchange objects from the DAO to Exchange
 * mailboxes as tasks or calendar appointments. Every five seconds it reloads the settings from the
 * ini file, and it only does this work when the response feature is active in "Table" mode. Each
 * object's outcome is written back through the DAO as a delivery time and a failed flag. The
 * thread starts after bean construction and is stopped by clearing the shared volatile running
 * flag and interrupting it. Two further entry points hand lists of project IDs to server-side
 * user-exit jobs that delete or update exchange data.
 */
package de.eltevio.server.exchangemanager;

import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.userexit.ServerDeleteExchange;
import de.eltevio.planout.python.userexit.ServerUpdateExchange;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.outlookSynchronisation.api.POExchangeAPI;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.credential.WebCredentials;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class POExchangeManager extends POBaseService implements IPOExchangeManager {

    private static final Logger LOG = LoggerFactory.getLogger(POExchangeManager.class);

    @Autowired
    private IPOExchangeManagerDAO moDAO = null;
    /**
     * The sender thread reads this flag at the top of every loop and destroy clears it; it is
     * volatile so the thread sees the change without further synchronisation.
     */
    private volatile boolean running = true;
    private Thread exchangeSender;

    @PostConstruct
    private void init() {
        this.exchangeSender = new ExchangeSenderTask();
        this.exchangeSender.setDaemon(true);
        this.exchangeSender.setName("PLANOUT-ExchangeSender");
        this.exchangeSender.start();
    }

    /**
     * Clearing the flag ends the loop at its next check. The interrupt wakes the thread from its
     * five-second sleep, and the sleep's handler then breaks out at once.
     */
    @PreDestroy
    private void destroy() {
        this.running = false;
        if (this.exchangeSender != null) {
            this.exchangeSender.interrupt();
        }
    }

    /**
     * Builds a fresh configuration from the ini file on every call, so settings saved through
     * setResponseConfiguration reach the sender on its next cycle without a restart.
     */
    public POExchangeConfiguration getConfiguration() {
        POExchangeConfiguration loConfig = new POExchangeConfiguration();
        loConfig.loadFromIniFile();
        return loConfig;
    }

    public void setResponseConfiguration(POExchangeConfiguration poConfig) {
        poConfig.saveToIniFile();
    }

    /**
     * Each cycle builds a new Exchange connection from the current configuration and fetches all
     * pending objects and client mailbox addresses. Every object is handled in its own try block,
     * so one failure marks only that object as failed.
     */
    class ExchangeSenderTask extends Thread {

        @Override
        public void run() {
            while (POExchangeManager.this.running) {
                POExchangeConfiguration loConfig = POExchangeManager.this.getConfiguration();
                if (loConfig.getExchangeResponseActive() && "Table".equals(loConfig.getMode())) {
                    ExchangeService service = null;
                    try {
                        // valueOf throws if the configured version is not an enum constant name.
                        // That, a malformed URL or any other setup error lands in the outer catch,
                        // and the whole cycle is skipped until the next wake-up.
                        service = new ExchangeService(ExchangeVersion.valueOf(loConfig.getExchangeResponseVersion()));
                        ExchangeCredentials credentials = new WebCredentials(loConfig.getExchangeResponseUser(), loConfig.getExchangeResponsePassword());
                        service.setCredentials(credentials);
                        service.setUrl(new URI(loConfig.getExchangeResponseURL()));

                        POExchangeAPI api = new POExchangeAPI(service, loConfig.getDefaultTaskFolder(), loConfig.getDefaultAppointmentFolder());

                        LOG.debug(JPOMessages.getString("POExchangeManager.debugmessageactive"));
                        List<POExchangeObject> loObjects = null;
                        // Starts as an empty list, so if only the mailbox query fails its size is
                        // 0 and the license comparison below never triggers.
                        List<String> loClients = new Vector<String>();
                        int liExchangeClients = POExchangeManager.this.moLicenseManger.getLicenseData().getExchangeClients();
                        try {
                            loObjects = POExchangeManager.this.moDAO.getAllExchangeObjects();
                            loClients = POExchangeManager.this.moDAO.getExchangeClientEmails();
                        } catch (Exception ex) {
                            LOG.error("Unexpected error", ex);
                        }
                        // Stays null when fetching the objects failed, and then the cycle sends
                        // nothing.
                        if (null != loObjects) {
                            for (POExchangeObject loObject : loObjects) {
                                // Lizenzen checken
                                ObjectUtils.identityToString(loObject);
                                boolean lbExtendLicenseString = false;
                                LOG.debug("Clients: " + loClients);
                                LOG.debug("Lizenzen: " + liExchangeClients);
                                // The check runs only when there are more client mailboxes than
                                // licensed clients. Example: with 2 licenses and clients [A, B,
                                // C], mailbox "c" is upper-cased to "C" at index 2, and 2 + 1 > 2
                                // marks it, so its subject and body are replaced by the shortage
                                // text. A mailbox not in the list gives index -1, and since 0 > 2
                                // is false it is sent unchanged.
                                if (liExchangeClients < loClients.size()) {
                                    int liIndex = loClients.indexOf(loObject.getMailbox().toUpperCase());
                                    lbExtendLicenseString = (liIndex + 1) > liExchangeClients;
                                    LOG.debug("Clientindex " + liIndex + "1");
                                }

                                String lstrLicSubject = "Ungenügend Lizenzen";
                                String lstrLicLong = "Es sind nicht ausreichend Lizenzen vorhanden, um diese Aktion auszuführen";
                                LOG.debug(loObject.toString());

                                try {
                                    // Types other than 'm' and 't' use the configured user's
                                    // mailbox. For 'm' and 't', the literal "<master>" also maps
                                    // to that user, and any other value is used as the mailbox
                                    // name.
                                    String lstrMailbox = (loObject.getExchangeType() != 'm' && loObject.getExchangeType() != 't') ? POExchangeManager.this.getConfiguration().getUser() : (loObject
                                            .getMailbox().equals("<master>") ? (POExchangeManager.this.getConfiguration().getUser()) : (loObject.getMailbox()));

                                    LOG.debug("Verbinde auf Mailbox " + lstrMailbox);
                                    Folder taskFolder = api.getTaskFolder(lstrMailbox);
                                    Folder calendarFolder = api.getCalendarFolder(lstrMailbox);

                                    // Action 'd' deletes the item whose extended property holds
                                    // the object ID, and 'a' and 'u' both mean create-or-update.
                                    // Any other action sends nothing but is still recorded as
                                    // delivered below.
                                    if (loObject.getExchangeType() == 't') {
                                        if (loObject.getAction() == 'd') {
                                            api.deleteTaskByExtendedPropertyID(String.valueOf(loObject.getID()), taskFolder);
                                        } else {
                                            if (loObject.getAction() == 'a' || loObject.getAction() == 'u') {
                                                // The existing task is looked up by the ID stored in
                                                // its extended property. isNew then chooses between
                                                // saving into the folder and updating, and with
                                                // AlwaysOverwrite the local values replace any
                                                // changes made in Exchange.
                                                Task task = api.getTaskFromFolderByPlanoutExtendedProperty(taskFolder, String.valueOf(loObject.getID()));
                                                task = api.factoryTask(task, String.valueOf(loObject.getID()), loObject.getStartDate(), loObject.getEndDate(), lbExtendLicenseString ? lstrLicSubject
                                                        : loObject.getSubject(), lbExtendLicenseString ? lstrLicLong : loObject.getBodyText(), loObject.getRemind(),
                                                        loObject.getRemindDate(), loObject.getCategory(), loObject.getPriority());
                                                if (task.isNew()) {
                                                    task.save(taskFolder.getId());
                                                } else {
                                                    task.update(ConflictResolutionMode.AlwaysOverwrite);
                                                }
                                            }
                                        }
                                    } else {
                                        if (loObject.getExchangeType() == 'm') {
                                            if (loObject.getAction() == 'd') {
                                                api.deleteAppointmentByExtendedPropertyID(String.valueOf(loObject.getID()), calendarFolder);
                                            } else {
                                                if (loObject.getAction() == 'a' || loObject.getAction() == 'u') {
                                                    // Follows the same create-or-update flow as tasks,
                                                    // but in the calendar folder and with a location
                                                    // instead of reminder, category and priority.
                                                    Appointment app = api.getAppointmentFromFolderByPlanoutExtendedProperty(calendarFolder, String.valueOf(loObject.getID()));
                                                    app = api.factoryAppointment(app, String.valueOf(loObject.getID()), loObject.getStartDate(), loObject.getEndDate(), lbExtendLicenseString ? lstrLicSubject
                                                            : loObject.getSubject(), lbExtendLicenseString ? lstrLicLong : loObject.getBodyText(), loObject.getLocation());

                                                    if (app.isNew()) {
                                                        app.save(calendarFolder.getId());
                                                    } else {
                                                        app.update(ConflictResolutionMode.AlwaysOverwrite);
                                                    }

                                                }
                                            }
                                        } else {
                                            if (loObject.getExchangeType() == 'l') {

                                            }
                                        }
                                    }
                                    loObject.setDeliveryTimeDone(new Date());
                                    loObject.setDeliveryFailed(false);
                                    // A failing save is logged and tried once more. If the retry
                                    // also throws, the surrounding catch records the object as
                                    // failed.
                                    try {
                                        POExchangeManager.this.moDAO.saveObject(loObject);
                                    } catch (Exception e) {
                                        LOG.error("Unexpected error", e);
                                        POExchangeManager.this.moDAO.saveObject(loObject);

                                    }

                                } catch (Exception ex) {
                                    LOG.error("Unexpected error", ex);
                                    // The failure time goes in the same timestamp field, so the
                                    // object counts as handled with its failed flag set. A failing
                                    // save here is only logged.
                                    loObject.setDeliveryTimeDone(new Date());
                                    loObject.setDeliveryFailed(true);
                                    try {
                                        POExchangeManager.this.moDAO.saveObject(loObject);
                                    } catch (Exception e) {
                                        LOG.error("Unexpected error", e);

                                    }
                                }
                            }
                        }

                    } catch (Exception ex) {
                        LOG.error("Unexpected error", ex);
                    } finally {
                        if (service != null) {
                            service.close();
                        }
                    }
                }
                // Runs on every cycle, even when the feature is inactive. Restoring the interrupt
                // status before breaking keeps the interruption visible afterwards.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Exceptions from the job are logged and rethrown, so callers see a failure through the throws
     * clause.
     */
    @Override
    public void deleteExchange(List<Number> poProjectIDs) throws Exception {
        try {
            new ServerDeleteExchange(poProjectIDs).execute();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw ex;
        }
    }

    @Override
    public void updateExchange(List<Number> poProjectIDs) throws Exception {
        try {
            new ServerUpdateExchange(poProjectIDs).execute();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw ex;
        }
    }
}
