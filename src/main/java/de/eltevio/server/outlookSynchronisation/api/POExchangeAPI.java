/*
 * Reads, creates, updates and deletes Exchange tasks and appointments through one ExchangeService,
 * and finds Planout's own entries by a single extended string property. The constructor defines
 * that property once, and every write, search filter and property load reuses it. Folders are
 * bound as well-known folders inside a given mailbox. Searches page through a folder fetching only
 * IDs, then load the full properties in one batch. The factory methods only fill an item and leave
 * saving to the caller, while the create and update methods save or overwrite on the server
 * themselves.
 */
package de.eltevio.server.outlookSynchronisation.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.DefaultExtendedPropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsOrCancellationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.TaskStatus;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.property.complex.ExtendedProperty;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.StringList;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

/**
 * Zugriff auf Aufgaben und Termine in Exchange-Postfächern (ews-java-api). Planout-Einträge tragen
 * die erweiterte Eigenschaft {@link #PLANOUT_IDENTIFIER} (PublicStrings, Text): beim
 * Exchange-Manager die ID des Exchange-Objekts, bei der Outlook-Synchronisation "POID#Vorgang.Ressource".
 * Die Ordner sind Namen von WellKnownFolderName (leer: Tasks bzw. Calendar).
 */
public class POExchangeAPI {

    /**
     * Name of the extended property in the PublicStrings set. Every search here matches on this
     * name, so entries written under another name are not found.
     */
    public static final String PLANOUT_IDENTIFIER = "PLANOUT_IDENTIFIER";

    /**
     * Items per findItems request. A folder with 230 matching entries takes three requests, at
     * offsets 0, 100 and 200.
     */
    private static final int PAGE_SIZE = 100;

    private final ExchangeService moService;
    private final String mstrTaskFolder;
    private final String mstrAppointmentFolder;
    /**
     * One definition is shared by setExtendedProperty, both search filters and the property load,
     * so written and searched properties always match.
     */
    private final ExtendedPropertyDefinition moIdentifier;

    public POExchangeAPI(ExchangeService poService, String pstrDefaultTaskFolder, String pstrDefaultAppointmentFolder) throws Exception {
        moService = poService;
        // A null or empty name falls back to Tasks. Any other value must be an exact
        // WellKnownFolderName constant name; otherwise valueOf throws IllegalArgumentException
        // later in bindFolder, not here.
        mstrTaskFolder = (pstrDefaultTaskFolder == null || pstrDefaultTaskFolder.isEmpty()) ? WellKnownFolderName.Tasks.name() : pstrDefaultTaskFolder;
        mstrAppointmentFolder = (pstrDefaultAppointmentFolder == null || pstrDefaultAppointmentFolder.isEmpty()) ? WellKnownFolderName.Calendar.name()
                : pstrDefaultAppointmentFolder;
        moIdentifier = new ExtendedPropertyDefinition(DefaultExtendedPropertySet.PublicStrings, PLANOUT_IDENTIFIER, MapiPropertyType.String);
    }

    /** Text als (nicht HTML-) Inhalt, null als leerer Text. */
    private static MessageBody body(String pstrText) {
        return new MessageBody(BodyType.Text, pstrText == null ? "" : pstrText);
    }

    // ---------------------------------------------------------------------------------------
    // Ordner
    // ---------------------------------------------------------------------------------------

    private Folder bindFolder(String pstrFolder, String pstrMailbox) throws Exception {
        // The folder is addressed as a well-known folder inside the given mailbox, so one instance
        // can bind the folders of different mailboxes by passing another address.
        return Folder.bind(moService, new FolderId(WellKnownFolderName.valueOf(pstrFolder), new Mailbox(pstrMailbox)));
    }

    /** Der Aufgabenordner des Postfachs. */
    public Folder getTaskFolder(String pstrMailbox) throws Exception {
        return bindFolder(mstrTaskFolder, pstrMailbox);
    }

    /** Der Kalenderordner des Postfachs. */
    public Folder getCalendarFolder(String pstrMailbox) throws Exception {
        return bindFolder(mstrAppointmentFolder, pstrMailbox);
    }

    /** Der eingestellte Aufgabenordner im Postfach eines anderen Benutzers (z.B. einer Ressource). */
    public Folder getDefaultTaskFolderDifferentUser(String pstrMail) throws Exception {
        // Identical to getTaskFolder: the folder name comes from the constructor and the mailbox
        // from the argument.
        return getTaskFolder(pstrMail);
    }

    /** Der eingestellte Kalenderordner im Postfach eines anderen Benutzers (z.B. einer Ressource). */
    public Folder getDefaultAppointmentFolderDifferentUser(String pstrMail) throws Exception {
        return getCalendarFolder(pstrMail);
    }

    // ---------------------------------------------------------------------------------------
    // Suchen
    // ---------------------------------------------------------------------------------------

    /**
     * Alle Einträge des Ordners, auf die der Filter passt, seitenweise gesucht und dann mit allen
     * Eigenschaften (Text, erweiterte Eigenschaft) geladen.
     */
    private List<Item> findItems(Folder poFolder, SearchFilter poFilter) throws Exception {
        List<Item> loItems = new ArrayList<>();
        FindItemsResults<Item> loPage;
        int liOffset = 0;
        do {
            ItemView loView = new ItemView(PAGE_SIZE, liOffset);
            // The search requests only item IDs; the full properties follow in one batch after
            // paging.
            loView.setPropertySet(new PropertySet(BasePropertySet.IdOnly));
            loPage = moService.findItems(poFolder.getId(), poFilter, loView);
            loItems.addAll(loPage.getItems());
            // The next offset advances by the number of items actually returned, not by PAGE_SIZE.
            liOffset += loPage.getItems().size();
        } while (loPage.isMoreAvailable() && !loPage.getItems().isEmpty());
        if (!loItems.isEmpty()) {
            // FirstClassProperties plus the identifier loads the item data and the Planout
            // property for all found items in one call. An empty result skips this call.
            moService.loadPropertiesForItems(loItems, new PropertySet(BasePropertySet.FirstClassProperties, moIdentifier));
        }
        return loItems;
    }

    private List<Item> findByIdentifier(Folder poFolder, String pstrIdentifier) throws Exception {
        return findItems(poFolder, new SearchFilter.IsEqualTo(moIdentifier, pstrIdentifier));
    }

    /** Die Aufgabe mit dieser Kennung im Ordner, null wenn keine. */
    public Task getTaskFromFolderByPlanoutExtendedProperty(Folder poFolder, String pstrIdentifier) throws Exception {
        // Only the first Task among the matches is returned. Other items with the same identifier
        // are ignored here, but deleteTaskByExtendedPropertyID removes all of them.
        for (Item loItem : findByIdentifier(poFolder, pstrIdentifier)) {
            if (loItem instanceof Task) {
                return (Task) loItem;
            }
        }
        return null;
    }

    /** Der Termin mit dieser Kennung im Ordner, null wenn keiner. */
    public Appointment getAppointmentFromFolderByPlanoutExtendedProperty(Folder poFolder, String pstrIdentifier) throws Exception {
        // Returns the first Appointment among the matches; items of other types with the same
        // identifier are skipped.
        for (Item loItem : findByIdentifier(poFolder, pstrIdentifier)) {
            if (loItem instanceof Appointment) {
                return (Appointment) loItem;
            }
        }
        return null;
    }

    /** Alle Aufgaben des Ordners mit Planout-Kennung. */
    public List<Task> getAllPlanoutTasksFromFolder(Folder poFolder) throws Exception {
        List<Task> loTasks = new ArrayList<>();
        // Exists matches every item that carries the property, whatever its value, so both
        // Exchange-Manager and synchronisation entries in the folder are returned.
        for (Item loItem : findItems(poFolder, new SearchFilter.Exists(moIdentifier))) {
            if (loItem instanceof Task) {
                loTasks.add((Task) loItem);
            }
        }
        return loTasks;
    }

    /** Alle Termine des Ordners mit Planout-Kennung. */
    public List<Appointment> getAllPlanoutAppointmentsFromFolder(Folder poFolder) throws Exception {
        List<Appointment> loApps = new ArrayList<>();
        // Items that carry the identifier but are not appointments are dropped by the type check.
        for (Item loItem : findItems(poFolder, new SearchFilter.Exists(moIdentifier))) {
            if (loItem instanceof Appointment) {
                loApps.add((Appointment) loItem);
            }
        }
        return loApps;
    }

    /** Der Wert der erweiterten Eigenschaft dieses Namens, null wenn das Item sie nicht trägt. */
    public Object getExtendedPropertyValue(Item poItem, String pstrName) throws Exception {
        // Matching is by property name only. The item must already have been loaded with the
        // property, as findItems does. The first match wins.
        for (ExtendedProperty loProp : poItem.getExtendedProperties()) {
            if (pstrName.equals(loProp.getPropertyDefinition().getName())) {
                return loProp.getValue();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Exchange-Manager: Aufgaben und Termine aus Exchange-Objekten
    // ---------------------------------------------------------------------------------------

    /**
     * Setzt die Werte in die Aufgabe (null: eine neue); piPriority ist Importance.ordinal()
     * (0 niedrig, 1 normal, 2 hoch). Gespeichert wird vom Aufrufer.
     */
    public Task factoryTask(Task poTask, String pstrIdentifier, Date poStart, Date poEnd, String pstrSubject, String pstrBody, boolean pbRemind,
            Date poRemindDate, String pstrCategory, int piPriority) throws Exception {
        // For an existing task, the values below overwrite that object in memory; nothing reaches
        // Exchange until the caller saves or updates it.
        Task loTask = (null == poTask) ? new Task(moService) : poTask;
        loTask.setExtendedProperty(moIdentifier, pstrIdentifier);
        loTask.setStartDate(poStart);
        loTask.setDueDate(poEnd);
        loTask.setSubject(pstrSubject);
        loTask.setBody(body(pstrBody));
        loTask.setIsReminderSet(pbRemind);
        // The reminder time is set only when a reminder is wanted and a date is given; otherwise
        // an earlier reminder time on an existing task stays.
        if (pbRemind && null != poRemindDate) {
            loTask.setReminderDueBy(poRemindDate);
        }
        // A null or empty category leaves the task's current categories untouched; otherwise they
        // are replaced by this single category.
        if (null != pstrCategory && !pstrCategory.isEmpty()) {
            loTask.setCategories(new StringList(Collections.singletonList(pstrCategory)));
        }
        // Out-of-range priorities are clamped to the enum. With three Importance values, 5 becomes
        // index 2 (High) and -1 becomes index 0 (Low).
        loTask.setImportance(Importance.values()[Math.max(0, Math.min(piPriority, Importance.values().length - 1))]);
        return loTask;
    }

    /**
     * Setzt die Werte in den Termin (null: ein neuer). Gespeichert wird vom Aufrufer.
     */
    public Appointment factoryAppointment(Appointment poApp, String pstrIdentifier, Date poStart, Date poEnd, String pstrSubject, String pstrBody,
            String pstrLocation) throws Exception {
        Appointment loApp = (null == poApp) ? new Appointment(moService) : poApp;
        loApp.setExtendedProperty(moIdentifier, pstrIdentifier);
        loApp.setStart(poStart);
        loApp.setEnd(poEnd);
        loApp.setSubject(pstrSubject);
        loApp.setBody(body(pstrBody));
        // A null location keeps whatever location an existing appointment already has;
        // createPlanoutAppointment always passes null.
        if (null != pstrLocation) {
            loApp.setLocation(pstrLocation);
        }
        return loApp;
    }

    /** Löscht alle Aufgaben des Ordners mit dieser Kennung. */
    public void deleteTaskByExtendedPropertyID(String pstrIdentifier, Folder poFolder) throws Exception {
        // Every matching task is deleted, not only the first. HardDelete removes it permanently
        // instead of moving it to Deleted Items.
        for (Item loItem : findByIdentifier(poFolder, pstrIdentifier)) {
            if (loItem instanceof Task) {
                loItem.delete(DeleteMode.HardDelete);
            }
        }
    }

    /** Löscht alle Termine des Ordners mit dieser Kennung (ohne Absagen). */
    public void deleteAppointmentByExtendedPropertyID(String pstrIdentifier, Folder poFolder) throws Exception {
        // SendToNone deletes the appointment without sending cancellation messages to attendees.
        for (Item loItem : findByIdentifier(poFolder, pstrIdentifier)) {
            if (loItem instanceof Appointment) {
                ((Appointment) loItem).delete(DeleteMode.HardDelete, SendCancellationsMode.SendToNone);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Outlook-Synchronisation: Vorgänge als Aufgaben oder Termine
    // ---------------------------------------------------------------------------------------

    private void setTaskValues(Task poTask, String pstrSubject, String pstrBody, int piDegreeOfCompletion, Date poDue, Date poStart, TaskStatus poStatus)
            throws Exception {
        poTask.setSubject(pstrSubject);
        poTask.setBody(body(pstrBody));
        // The int percentage is passed as a Double, so 40 becomes 40.0. It is not range-checked
        // here.
        poTask.setPercentComplete(Double.valueOf(piDegreeOfCompletion));
        poTask.setDueDate(poDue);
        poTask.setStartDate(poStart);
        // A null status keeps the current status: Exchange's default on create, or the stored
        // status on update.
        if (null != poStatus) {
            poTask.setStatus(poStatus);
        }
    }

    /** Legt die Aufgabe mit der Kennung im Ordner an; ohne poStatus behält Exchange seinen Standard. */
    public Task createPlanoutTask(Folder poFolder, String pstrSubject, String pstrBody, String pstrIdentifier, int piDegreeOfCompletion, Date poDue,
            Date poStart, TaskStatus poStatus) throws Exception {
        Task loTask = new Task(moService);
        // The identifier is set before the first save, so the new task can be found again by the
        // identifier searches.
        loTask.setExtendedProperty(moIdentifier, pstrIdentifier);
        setTaskValues(loTask, pstrSubject, pstrBody, piDegreeOfCompletion, poDue, poStart, poStatus);
        loTask.save(poFolder.getId());
        return loTask;
    }

    /** Überschreibt die Werte der vorhandenen Aufgabe. */
    public Task updatePlanoutTask(Folder poFolder, Task poTask, String pstrSubject, String pstrBody, int piDegreeOfCompletion, Date poDue, Date poStart,
            TaskStatus poStatus) throws Exception {
        setTaskValues(poTask, pstrSubject, pstrBody, piDegreeOfCompletion, poDue, poStart, poStatus);
        // AlwaysOverwrite writes these values even if the task was changed in Exchange after it
        // was loaded.
        poTask.update(ConflictResolutionMode.AlwaysOverwrite);
        return poTask;
    }

    /** Legt den Termin mit der Kennung im Ordner an (ohne Einladungen). */
    public Appointment createPlanoutAppointment(Folder poFolder, Date poStart, Date poEnd, String pstrSubject, String pstrBody, String pstrIdentifier)
            throws Exception {
        // Reuses factoryAppointment to fill the values, with no location.
        Appointment loApp = factoryAppointment(null, pstrIdentifier, poStart, poEnd, pstrSubject, pstrBody, null);
        // SendToNone stores the appointment in the folder without sending meeting invitations.
        loApp.save(poFolder.getId(), SendInvitationsMode.SendToNone);
        return loApp;
    }

    /** Überschreibt Beginn, Ende, Betreff und Text des vorhandenen Termins (ohne Benachrichtigungen). */
    public Appointment updatePlanoutAppointment(Folder poFolder, Appointment poApp, Date poStart, Date poEnd, String pstrSubject, String pstrBody)
            throws Exception {
        poApp.setStart(poStart);
        poApp.setEnd(poEnd);
        poApp.setSubject(pstrSubject);
        poApp.setBody(body(pstrBody));
        // Identifier and location are left as they are. AlwaysOverwrite replaces any server-side
        // changes, and SendToNone suppresses update notices.
        poApp.update(ConflictResolutionMode.AlwaysOverwrite, SendInvitationsOrCancellationsMode.SendToNone);
        return poApp;
    }
}
