/*
 * Keeps an in-memory buffer of all resources and resource roles, keyed by ID, and serves read
 * queries from it instead of the database. Writes go to the database first. A batch save then
 * rebuilds the whole buffer and refreshes the client-side resource list and the capacity manager.
 * A role assignment and a deletion patch only the affected entries. When a resource moves to
 * another work calendar, its capacity changes are re-pointed to the matching days of the new
 * calendar within the same transaction. Company operations check the buffer for references and
 * delegate the rest to the resource manager bean.
 */
package de.eltevio.server.resourcemanager;

import de.eltevio.common.util.OCCloneUtil;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2ResourceRole;
import de.eltevio.planout.po2.dataObject.PO2ResourceRoleRelation;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.planout.python.userexit.ServerAfterResourceSave;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.universalinterface.IPOUniversalInterfaceExporter;
import de.eltevio.server.universalinterface.POUniversalInterfaceExporter;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class POResourceManagerLegacy extends POBaseService implements IPOResourceManagerLegacy {

    /**
     * Holds both PO2Resource and PO2ResourceRole objects under their IDs. initBuffer replaces the
     * whole map instead of clearing it, and addResourceToRole and deleteResource patch single
     * entries.
     */
    private ConcurrentHashMap<Long, JPOInterfaceResource> moResourceMap;
    private static final Logger LOG = LoggerFactory.getLogger(POResourceManagerLegacy.class);

    /**
     * The buffer is filled eagerly when the bean is constructed, so every later read assumes it is
     * already loaded.
     */
    public POResourceManagerLegacy() throws Exception {
        initBuffer();
    }

    /**
     * Lade alle Ressourcen aus der DB in den Puffer
     */
    private void initBuffer() throws Exception {
        // A failed load is logged and rethrown, so the field keeps whatever map it held
        // before; on the very first call that is none.
        try {
            JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
            // Copying into a fresh ConcurrentHashMap and swapping the reference means readers
            // iterating the old map never see a half-filled buffer.
            moResourceMap = new ConcurrentHashMap<Long, JPOInterfaceResource>(loDB
                    .readAllResourcesUnsorted());
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw ex;
        }
    }

    /**
     * Alle Ressourcen liefern
     */
    @Override
    public List<JPOInterfaceResource> getAllInterfaceResources() throws Exception {
        try {
            List<JPOInterfaceResource> loResources = new Vector<JPOInterfaceResource>();
            // The values are copied into a new list, so callers can change the list without
            // touching the buffer. The resource objects themselves are still the buffered
            // instances.
            loResources.addAll(moResourceMap.values());

            return loResources;
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            // Any failure, including a buffer that was never loaded, surfaces as an unchecked
            // exception carrying only the localized message; the cause goes to the log only.
            throw new RuntimeException(
                    JPOMessages.getString("POResourceDelegateImpl.Fehler_Res_Liste"));
        }
    }

    @Override
    public List<PO2ResourceRole> getAllResourceRoles() throws Exception {
        // Filters the mixed buffer by runtime type; the order follows the map's iteration and is
        // not sorted.
        List<PO2ResourceRole> loResult = new Vector<PO2ResourceRole>();
        Iterator<JPOInterfaceResource> loIter = moResourceMap.values().iterator();
        while (loIter.hasNext()) {
            JPOInterfaceResource loOneRes = loIter.next();
            if (loOneRes instanceof PO2ResourceRole) {
                loResult.add((PO2ResourceRole) loOneRes);
            }
        }
        return loResult;
    }

    @Override
    public List<PO2Resource> getAllResources() throws Exception {
        List<PO2Resource> loResult = new Vector<PO2Resource>();
        Iterator<JPOInterfaceResource> loIter = moResourceMap.values().iterator();
        while (loIter.hasNext()) {
            JPOInterfaceResource loOneRes = loIter.next();
            if (loOneRes instanceof PO2Resource) {
                loResult.add((PO2Resource) loOneRes);
            }
        }
        return loResult;
    }

    @Override
    public List<JPOInterfaceResource> getAllRootInterfaceResources() throws Exception {
        List<JPOInterfaceResource> loResult = new Vector<JPOInterfaceResource>();
        Iterator<JPOInterfaceResource> loIter = moResourceMap.values().iterator();
        while (loIter.hasNext()) {
            JPOInterfaceResource loOneRes = loIter.next();
            // A parent ID of 0 marks a top-level entry, so roles and resources without a parent
            // are both returned.
            if (loOneRes.getParentID() == 0) {
                loResult.add(loOneRes);
            }
        }
        return loResult;
    }

    /**
     * Eine Ressource anhand ihrer Id bestimmen
     * 
     * @param plResourceID
     *            Id der Ressource
     * @return Ressource
     * @throws Exception
     */
    @Override
    public JPOInterfaceResource getResource(long plResourceID) throws Exception {
        // Returns null for an unknown ID and never falls back to the database.
        return moResourceMap.get(plResourceID);
    }

    private JPODataInterface getDataInterface() throws Exception {
        JPODataInterface loDB = null;
        try {
            loDB = JPOGetDBInterface.getDBInstance();
            return loDB;
        } catch (Exception e) {
            LOG.error("Unexpected error", e);
            // The original exception is only logged; callers see a connection message without a
            // cause.
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Fehler_DB_Verbindung"));
        }
    }

    /**
     * Schreibt die übergebene Ressource in die DB
     * 
     * @param poResources
     *            eine Ressource
     * @param pstrUserName
     *            Name des Benutzers, der die Ressource speichert
     * @return Ressource aus dem neu geladenen Puffer
     * @throws Exception
     */
    @Override
    public JPOInterfaceResource writeResource(JPOInterfaceResource poResources,
            String pstrUserName) throws Exception {
        List<JPOInterfaceResource> loList = new Vector<JPOInterfaceResource>();
        loList.add(poResources);
        // Returns the first element of the reloaded result, which is null if the written resource
        // is not found in the buffer after reloading.
        return writeResource(loList, pstrUserName).get(0);
    }

    @Override
    public List<JPOInterfaceResource> writeResource(List<JPOInterfaceResource> poResources,
            String pstrUserName) throws Exception {

        PODBInterfaceNativeCommon loDB = null;

        try {
            // The cast requires the configured data interface to be the native implementation,
            // because only that one offers a transaction without automatic commit.
            loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
            loDB.openTransaction();
        } catch (Exception e) {
            LOG.error("Unexpected error", e);
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Fehler_DB_Verbindung"));
        }
        boolean lbCommitted = false;
        try {
            List<JPOInterfaceResource> loWritedRes = new Vector<JPOInterfaceResource>();
            Iterator<JPOInterfaceResource> loIterator = poResources.iterator();
            while (loIterator.hasNext()) {
                // The calendar comparison must run before initBuffer below, because it compares
                // the incoming object with the still unreloaded buffered version. New resources,
                // with no buffered entry, and roles skip the calendar transfer.
                JPOInterfaceResource loResToWrite = loIterator.next();
                // Wenn sich der Kalender einer bestehenden Ressource geändert
                // hat, dann werden die Kapazitätsänderungen auf den neuen
                // Kalender umgehängt.
                if ((null != getResource(loResToWrite.getID()))
                        && (loResToWrite instanceof PO2Resource)
                        && loResToWrite.getCalendarFK() != getResource(loResToWrite.getID())
                                .getCalendarFK()) {
                    Set<PO2CapacityChangeDay> loChanges = setWorkcalendar(loResToWrite
                            .getCalendarFK(), (PO2Resource) loResToWrite);
                    if (null != loChanges && loChanges.size() > 0) {
                        // The re-pointed capacity changes are written in the same transaction as
                        // the resource, so a later failure rolls both back.
                        loDB.wirteCapacityChanges(loChanges);

                    }
                }

                // The caller's object is written and collected as is; the database version is
                // fetched only after the commit.
                loDB.writeResourceNoTransaction(loResToWrite, pstrUserName);
                loWritedRes.add(loResToWrite);
            }

            // Everything after the commit works on data that is already stored; if a later step
            // throws, the catch below does not roll back the committed transaction.
            loDB.commit();
            lbCommitted = true;
            // hier muss der komplette Buffer wieder neu gefuellt werden
            initBuffer();

            // The client-side resource cache and the capacity manager are refreshed only after the
            // buffer reload, so they read the new calendar assignments.
            try {
                JPOInterface.getInstance().readAllResources();
                JPOInterface.getInstance().getBeanAccess().getCapacityManager().init();
            } catch (Exception ex) {
                LOG.error("Unexpected error", ex);
            }

            // Die geschriebenen Ressourcen aus dem neu geladenen Puffer holen,
            // um die Datenbank-Version zu haben
            List<JPOInterfaceResource> loReturn = new Vector<JPOInterfaceResource>();
            // Looks each ID up in the freshly loaded buffer, so the returned objects carry
            // database-assigned values and may be null if a record is missing.
            Iterator<JPOInterfaceResource> loIterator1 = loWritedRes.iterator();
            while (loIterator1.hasNext()) {
                loReturn.add(getResource(loIterator1.next().getID()));
            }
            try {
                List<Long> loIds = new Vector<Long>();
                for (JPOInterfaceResource loOneRes : loReturn) {
                    loIds.add(loOneRes.getID());
                }
                // Export failures are logged and swallowed, so a successful save is never reported
                // as failed because of the exporter.
                getExporterManager().exportResource(loIds);
            } catch (Exception e) {
                LOG.error("Unexpected error", e);
                // ignorieren;
            }
            try {
                // The after-save user exit receives the reloaded objects; its failures are
                // likewise only logged.
                new ServerAfterResourceSave(loReturn).execute();
            } catch (Exception ex) {
                LOG.error("Unexpected error", ex);
                // nicht weiterreichen.
            }
            return loReturn;
        } catch (Exception e) {
            LOG.error("Unexpected error", e);
            if (lbCommitted) {
                throw new RemoteException(e.getMessage(), e);
            }
            try {
                // A failed rollback replaces the save error with a transaction error that carries
                // the rollback exception as its cause.
                loDB.rollback();
            } catch (Exception e1) {
                LOG.error("Unexpected error", e1);
                throw new RemoteException(JPOMessages.getString("POResourceDelegateImpl.Transaktion"), e1);
            }
            throw new RemoteException(JPOMessages.getString("POResourceDelegateImpl.Fehler_Speichern_Res"), e);
        }

    }

    /**
     * Re-points the buffered capacity changes of poRes to the days of calendar plCalendarFK that
     * fall on the same date. It only changes the objects in memory and returns them, so the caller
     * must persist them. Every change day that is found is included in the result, even when its
     * old day no longer exists.
     */
    public Set<PO2CapacityChangeDay> setWorkcalendar(long plCalendarFK, PO2Resource poRes) throws Exception {

        PO2WorkCalendar2 loCalendar;
        try {

            // Any lookup failure is rethrown with its own message; a calendar that does not exist
            // is handled below.
            loCalendar = JPOInterface.getInstance().getBeanAccess().getCalendarManager()
                    .getWorkCalendar(plCalendarFK);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage(), e);

        }

        // Wenn der gewählte Kalender nicht existiert dann breche ab!

        if (null == loCalendar) {
            // An unknown target calendar stops the save before any capacity change is touched.
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.BK_nicht_bekannt")
                            +  JPOMessages.getString("POResourceDelegateImpl.BK_nicht_bekannt2"));
        }

        // Es galt zu erkennen welche DB Aenderungen mit dem Datenbankeintrag
        // synchron sein muessen.
        Set<PO2CapacityChangeDay> loChangedChanges = new HashSet<PO2CapacityChangeDay>();

        try {
            // Because the parameter is typed PO2Resource, this check is false only when poRes is
            // null, which leads to the warning branch.
            if (poRes instanceof PO2Resource) {

                IPOCalendarManager loCalendarDelegate = JPOInterface.getInstance()
                        .getBeanAccess().getCalendarManager();
                // The map keys are calendar day IDs of the old calendar, as the getDayObjectByID
                // call below shows, and the values group all changes of that day.
                Map<Long, PO2CapacityChangeDay> loChanges = JPOInterface.getInstance()
                        .getBeanAccess().getCapacityManager().getChangeMap(poRes.getID());
                if (null != loChanges) {

                    Iterator<Long> loChangeDayIter = loChanges.keySet().iterator();

                    while (loChangeDayIter.hasNext()) {
                        Long loOneChangeDay = loChangeDayIter.next();
                        PO2CapacityChangeDay loChangeDay = loChanges.get(loOneChangeDay);
                        // The day is collected before the checks, so changes of deleted days are
                        // still written back unchanged.
                        loChangedChanges.add(loChangeDay);
                        POWorkCalendarDay loDay = loCalendarDelegate
                                .getDayObjectByID(loOneChangeDay);

                        // An dieser Stelle wurde ein change loeschen angestossen.
                        // Es gibt in diesem Fall keine Daten mehr zur Arbeitszeit.
                        if (null == loDay) {
                            // A missing day object means the old working day is gone, so its
                            // changes keep their current day reference.
                            continue;
                        }

                        // Hier muss eines der Workcalendartage gefunden werden
                        // bei dem die Grenzen genau uebereinstimmen.
                        // Also bei dem der Tag, Monat und Jahr gleich ist
                        POWorkCalendarDay loTargetDay = loCalendarDelegate.getWorkCalendar(
                                plCalendarFK).getDayObject(loDay.getDate().getTime());

                        // Matching uses the old day's exact timestamp. A change on old day 17,
                        // dated at midnight on some date, moves to the day of the new calendar
                        // with the same timestamp, say ID 42. A different time of day finds
                        // nothing and aborts the whole save.
                        if (null == loTargetDay) {

                            throw new RemoteException(
                                    JPOMessages.getString("POResourceDelegateImpl.Intervallgrenzen")
                                            + JPOMessages.
                                            getString("POResourceDelegateImpl.Intervallgrenzen2"));

                        }
                        Iterator<PO2CapacityChange> loChangeIter = loChangeDay.getChanges()
                                .iterator();
                        while (loChangeIter.hasNext()) {
                            PO2CapacityChange loOneChange = loChangeIter.next();
                            // Only the foreign key changes; amounts and other fields of the change
                            // stay as they were.
                            loOneChange.setCalendarDayFK(loTargetDay.getID());
                        }
                    }
                }
            } else {

                // Only a warning is logged here, and the empty set is returned, so the caller
                // writes no changes.
                LOG.warn(JPOMessages.getString("POResourceDelegateImpl.Aenderung_BK")
                        + JPOMessages.getString("POResourceDelegateImpl.Aenderung_BK2"));
            }
            return loChangedChanges;
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            // Every failure, including the interval-boundary error above, reaches the caller
            // wrapped in this processing message with its cause.
            throw new RemoteException(JPOMessages.getString("POResourceDelegateImpl.Verarbeitung_Res_Fehler"), ex);
        }
    }

    /**
     * Kombiniert die Ressource mit der Rolle
     * 
     * @param plResource
     *            Id der Ressource
     * @param plRole
     *            Id der Rolle
     * @throws Exception
     */
    @Override
    public void addResourceToRole(long plResource, long plRole, int plFactor) throws Exception {

        // Both IDs must exist in the buffer, and the first must be a PO2Resource and the second a
        // PO2ResourceRole; otherwise nothing is written.
        JPOInterfaceResource loTargetRes = moResourceMap.get(plResource);
        JPOInterfaceResource loTargetRole = moResourceMap.get(plRole);
        if (null == loTargetRes) {
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Ziel_Res_not_found"));
        }
        if (null == loTargetRole) {
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Ziel_Role_not_found"));
        }
        if (!(loTargetRes instanceof PO2Resource)) {
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Zielressource"));
        }
        if (!(loTargetRole instanceof PO2ResourceRole)) {
            throw new RemoteException(JPOMessages.getString("POResourceDelegateImpl.Zielrolle"));
        }

        try {

            // Works on clones, so the buffered objects stay unchanged until the database commit
            // succeeds.
            PO2Resource loPO2Res = (PO2Resource) OCCloneUtil.clone(loTargetRes);
            PO2ResourceRole loPO2ResRole = (PO2ResourceRole) OCCloneUtil.clone(loTargetRole);

            PO2ResourceRoleRelation loRelation = loPO2ResRole.getResourceRoleRelation(loPO2Res
                    .getID());
            // An existing relation is reused and gets plFactor, as the sum below counts plFactor
            // for this role.
            if (null == loRelation) {
                loRelation = new PO2ResourceRoleRelation(loPO2Res.getID(), loPO2ResRole.getID());
            }
            loRelation.setFactor(plFactor);

            // setze die Beziehungen in der Ressource und der Beziehung.
            loPO2Res.getResourceRoles().add(loPO2ResRole.getID());
            loPO2ResRole.addResourceRoleRelation(loRelation);

            // bestimme das neue Hierachiefaktor zur Ressource basierend auf den
            // Rolelnfaktoren.
            int liSum = 0;
            // Every role ID on the resource must map to a buffered PO2ResourceRole that holds a
            // relation for this resource; otherwise the cast or factor lookup throws and nothing
            // is written.
            Iterator<Long> loRoleIDIter = loPO2Res.getResourceRoles().iterator();
            while (loRoleIDIter.hasNext()) {
                PO2ResourceRole loOneResRole = (PO2ResourceRole) moResourceMap.get(loRoleIDIter
                        .next());
                // The other roles are read from the buffer, but the role being assigned is counted
                // with plFactor, because its buffered copy may not yet have the relation.
                if (loOneResRole.getID() != loPO2ResRole.getID()) {
                    // factor zu einer anderen Ressourcerolle
                    liSum += loOneResRole.getResourceRoleRelation(loPO2Res.getID()).getFactor();
                }
                else {
                    // factor zu dieser Ressourcerolle.
                    liSum += plFactor;
                }
            }
            // The factor is 1 minus the summed role factors, floored at 0. Factors 0 and 0 give 1,
            // a single factor 1 gives 0, and factors 2 and 1 give max(0, -2), which is 0.
            int liGroupFactor = Math.max(0, 1 - liSum);
            loPO2Res.setHierarchyFactor(liGroupFactor);

            JPODataInterface loDB = null;
            try {
                loDB = JPOGetDBInterface.getDBInstance();
            } catch (Exception e) {
                LOG.error("Unexpected error", e);
                throw new RemoteException(JPOMessages
                        .getString("POResourceDelegateImpl.DB_Verbindungsfehler"));
            }
            try {
                // Resource and role are written in one transaction under the fixed user name
                // "System", so neither side of the relation is stored without the other.
                loDB.openTransaction();
                loDB.writeResourceNoTransaction(loPO2Res, "System");
                loDB.writeResourceNoTransaction(loPO2ResRole, "System");
                // The buffer is updated directly with the clones only after the commit, instead of
                // reloading everything as writeResource does.
                loDB.commit();

                // hier wird der Puffer der Rollen und Ressourcen aktualisiert.
                moResourceMap.put(loPO2Res.getID(), loPO2Res);
                moResourceMap.put(loPO2ResRole.getID(), loPO2ResRole);
            } catch (Exception ex) {
                LOG.error("Unexpected error", ex);
                try {
                    loDB.rollback();
                } catch (Exception e) {
                    LOG.error("Unexpected error", e);
                    // ignorieren
                }
                // This error is wrapped once more by the outer catch, so callers see the
                // processing message with this one as its cause.
                throw new RemoteException(
                        JPOMessages.getString("POResourceDelegateImpl.Fehler_Speichern_Ress"), ex);
            }

        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw new RemoteException(JPOMessages.getString("POResourceDelegateImpl.Fehler_Verarb_Ress"), ex);
        }
    }

    /**
     * Die Ressource löschen
     * 
     * @param plResourceID
     *            Id der Ressource
     * @throws Exception
     */
    @Override
    public void deleteResource(long plResourceID) throws Exception {
        // The database handle is fetched before the buffer lookup, so a connection failure is
        // reported even for an unknown ID.
        JPODataInterface loDB = getDataInterface();

        // The object comes from the buffer, so later steps work with the buffered instance and its
        // child and role links.
        JPOInterfaceResource loRes = moResourceMap.get(plResourceID);

        if (null == loRes) {
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Ress_could_not_deleted")
                            + JPOMessages.getString("POResourceDelegateImpl.Ress_could_not_deleted2"));
        }

        List<JPOInterfaceResource> loToDelete = new Vector<JPOInterfaceResource>();

        try {
            // A resource is deleted together with its whole subtree, after its role relations have
            // been removed.
            if (loRes instanceof PO2Resource) {
                // getResourceList - liefert alle Ressourcen, die Kinder oder
                // Kinder von Kindern
                // von loRes sind sowie loRes
                getResourceList(loToDelete, (PO2Resource) loRes);
                // This goes through writeResource, which reloads the whole buffer from the
                // database while the subtree is still stored, so the deleted resources come back
                // into the buffer until the removal loop below.
                deleteResRoleRelations(loToDelete);
                loDB.deleteResources(loToDelete);

            }
            else if (loRes instanceof PO2ResourceRole) {
                // For a role, each resource that references it is stripped of the role ID and
                // saved on its own through writeResource, each save in a separate transaction with
                // a full buffer reload.
                loDB.deleteResource(loRes);
                for (PO2ResourceRoleRelation loRel : ((PO2ResourceRole) loRes)
                        .getResourceRoleRelations()) {
                    JPOInterfaceResource loRelRes = getResource(loRel.getResourceID());
                    // tue den Invers verweis zurücke
                    if (null != loRelRes && loRelRes instanceof PO2Resource) {
                        ((PO2Resource) loRelRes).getResourceRoles().remove(loRes.getID());
                        // The change is made on the buffered resource object before the write, so
                        // the buffer shows it even if the save fails.
                        writeResource(loRelRes, "SYSTEM");
                    }
                }
                loToDelete.add(loRes);
            }

            loDB.deleteResource(loRes);

            // The entries are removed from the current map, which by now may be a reloaded one, so
            // the deleted IDs do not stay behind from the reloads above.
            for (int i = 0; i < loToDelete.size(); i++) {
                JPOInterfaceResource loOneInterRes = loToDelete.get(i);
                moResourceMap.remove(loOneInterRes.getID());
            }

        } catch (Exception e) {
            // The caller sees only the generic delete message; earlier writes of roles or
            // resources are not undone.
            throw new RemoteException(JPOMessages.getString("POResourceDelegateImpl.Fehler_Ress_loeschen"), e);
        }
    }

    /**
     * Diese Methode ist in der Lage Paare von Ressourcen und Rollenbeziehungen zu löschen.
     * 
     * @param poDeletedRes
     * @throws Exception
     */
    private void deleteResRoleRelations(List<JPOInterfaceResource> poDeletedRes) throws Exception {
        // Collects each affected role once, so a role shared by several deleted resources is
        // written only one time. If resources A and B both belong to role R, both relations are
        // removed and R is saved once.
        Map<Long, PO2ResourceRole> llRoleIDsToSave = new HashMap<Long, PO2ResourceRole>();
        for (JPOInterfaceResource loDelRes : poDeletedRes) {
            if (loDelRes instanceof PO2Resource) {
                // alle Rollen in welche diese Ressource eingebettet sind.
                for (Long llRoleID : ((PO2Resource) loDelRes).getResourceRoles()) {
                    PO2ResourceRole loRole = null;
                    // A role already collected is reused, so removals for several deleted
                    // resources build up on the same object.
                    if (llRoleIDsToSave.containsKey(llRoleID)) {
                        loRole = llRoleIDsToSave.get(llRoleID);
                    }
                    else {
                        JPOInterfaceResource loRoleIF = getResource(llRoleID);
                        if (null != loRoleIF && loRoleIF instanceof PO2ResourceRole) {
                            loRole = (PO2ResourceRole) loRoleIF;
                            llRoleIDsToSave.put(llRoleID, loRole);
                        }
                    }
                    // entferne die beziehungen
                    if (null != loRole && loRole instanceof PO2ResourceRole) {
                        // The role object is the buffered instance, so the relation disappears
                        // from the buffer immediately, before anything is written.
                        loRole.removeResourceRoleRelation(loDelRes.getID());
                    }
                }
            }
        }
        // schreibe die verändertern Rollen zurück.
        for (PO2ResourceRole loRole : llRoleIDsToSave.values()) {
            // Each role is saved with a separate transaction and buffer reload; role IDs that did
            // not resolve to a role were never added to the map.
            if (null != loRole) {
                writeResource(loRole, "SYSTEM");
            }
        }

    }

    /**
     * Liefert die Ressource inklusiv ihrer Kinder
     * 
     * @param poList
     *            Liste der Ressourcen
     * @param poRoot
     *            die übergebene Ressource
     * @return Liste
     */
    private List<JPOInterfaceResource> getResourceList(List<JPOInterfaceResource> poList,
            PO2Resource poRoot) {
        // Walks depth first and appends children before their parent. For a root P with child C
        // that has child G, the list becomes G, C, P. The child links must form a tree, otherwise
        // the recursion does not end.
        if (poRoot.getChildren().size() > 0) {
            Iterator<PO2Resource> loIter = poRoot.getChildren().iterator();
            while (loIter.hasNext()) {
                getResourceList(poList, loIter.next());
            }
        }
        // The passed list is filled in place and returned, so the caller's list and the result are
        // the same object.
        poList.add(poRoot);
        return poList;
    }

    /**
     * Lade alle Ressourcen neu
     * 
     * @throws Exception
     */
    @Override
    public synchronized void reloadAllResources() throws Exception {
        // The lock makes concurrent reload calls wait for each other.
        initBuffer();
    }

    @Deprecated
    private IPOResourceManager getResourceManager() throws Exception {
        // Assumes the server singleton is a PO2ServerApplication; the bean is resolved from its
        // Spring context on every call.
        ApplicationContext loCtx = ((PO2ServerApplication) POSInterface.getInstance())
                .getApplicationContext();
        if (null != loCtx) {
            // The bean is looked up by the fixed name "POResourcemanager"; when it or the context
            // is missing, a RemoteException with localized text is thrown.
            if (loCtx.containsBean("POResourcemanager")) {
                return (IPOResourceManager) loCtx.getBean("POResourcemanager");
            }
            else {
                throw new RemoteException(
                        JPOMessages.getString("POResourceDelegateImpl.Serveranwendung")
                                + JPOMessages.getString("POResourceDelegateImpl.Serveranwendung2"));
            }

        }
        else {
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Serveranwendung_Srv_context")
                            + JPOMessages.getString("POResourceDelegateImpl.Serveranwendung_Srv_context2"));
        }
    }

    @Deprecated
    private IPOUniversalInterfaceExporter getExporterManager() throws RemoteException {
        // Resolved on every export, so a missing exporter bean only fails the export step, which
        // writeResource swallows.
        ApplicationContext loCtx = ((PO2ServerApplication) POSInterface.getInstance())
                .getApplicationContext();
        if (null != loCtx) {
            // The bean name is the exporter's simple class name, so the bean must be registered
            // under exactly that name.
            if (loCtx.containsBean(POUniversalInterfaceExporter.class.getSimpleName())) {
                return (IPOUniversalInterfaceExporter) loCtx
                        .getBean(POUniversalInterfaceExporter.class.getSimpleName());
            }
            else {
                throw new RemoteException(
                        JPOMessages.getString("POResourceDelegateImpl.Serveranwendung_Srv_Bean")
                                + JPOMessages.getString("POResourceDelegateImpl.Serveranwendung_Srv_Bean2")
                                + POUniversalInterfaceExporter.class.getSimpleName()
                                + JPOMessages.getString("POResourceDelegateImpl.Serveranwendung_Srv_Bean3"));
            }

        }
        else {
            throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Serveranwendung_Srv_context")
                            + JPOMessages.getString("POResourceDelegateImpl.Serveranwendung_Srv_context2"));
        }
    }

    @Override
    public POResourceCompany addResourceCompany(POResourceCompany poRes, String pstrUsername)
            throws RemoteException {
        try {
            // Delegates to the resource manager bean; any failure is logged and rethrown as a
            // RemoteException that keeps the original message and cause.
            return getResourceManager().addResourceCompany(poRes, pstrUsername);
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

    @Override
    public List<POResourceCompany> getAllResourceCompanys() throws RemoteException {
        try {
            // The companies come from the delegate bean and not from this buffer.
            return getResourceManager().getAllResourceCompanys();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

    @Override
    public void deleteResourceCompany(POResourceCompany poCompany) throws RemoteException {
    	// The reference check uses only the buffer, so it sees only resources that the buffer
    	// currently holds.
    	boolean lbUsed=false;
    	Iterator<JPOInterfaceResource> loIter=moResourceMap.values().iterator();
    	while(loIter.hasNext()){
    		JPOInterfaceResource loOneRes=loIter.next();
    		// Stops at the first resource that references the company; one reference is enough to
    		// refuse the deletion.
    		if (loOneRes.getCompanyFK()==poCompany.getID()){
    			lbUsed=true;
    			break;
    		}
    	}
    	
    	// nur loeschen, wenn keine Ressource das Unternehmen verwendet
        if (false==lbUsed){
        	// The delegate is called only when no buffered resource references the company;
        	// otherwise a localized in-use error is thrown and nothing is deleted.
        	try {
                getResourceManager().deleteResourceCompany(poCompany);
            } catch (Exception e) {
                throw new RemoteException(e.getMessage(), e);
            }
        }
        else{
        	throw new RemoteException(
                    JPOMessages.getString("POResourceDelegateImpl.Unternehmensstruktur_used")
                            + JPOMessages.getString("POResourceDelegateImpl.Unternehmensstruktur_used2"));
        }
    }

}
