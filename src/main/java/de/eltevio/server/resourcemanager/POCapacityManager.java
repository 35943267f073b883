/*
 * Capacity changes are kept in memory, keyed by resource id and then by calendar day id, and that
 * cache is loaded from the DAO at startup and again after each write. Capacity queries are passed
 * straight to the static POCapacityCalculatorClient. To apply changes, the calculator's changes
 * are cleared first, then each change is checked and activated in its cached day entry, every
 * change of the touched days is written, and the changed resource ids go to the exporter before
 * the cache is reloaded. The synchronized methods share the cache, so writes and reads of it don't
 * overlap.
 */
package de.eltevio.server.resourcemanager;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POCapacityCalculatorClient;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2CapacityDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.universalinterface.IPOUniversalInterfaceExporter;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class POCapacityManager implements IPOCapacityManager {

    private static final Logger LOG = LoggerFactory.getLogger(POCapacityManager.class);

    @Autowired
    private IPOCapacityManagerDAO capacityManagerDao;
    @Autowired
    private IPOResourceManager resourceManager;
    @Autowired
    private IPOCalendarManager calendarManager;
    @Autowired
    private IPOUniversalInterfaceExporter exporter;

    /**
     * The outer key is a resource FK and the inner key is a calendar day FK. init() replaces the
     * whole map at once.
     */
    private Map<Long, Map<Long, PO2CapacityChangeDay>> capacityChangeMap;

    @PostConstruct
    @Override
    public void init() {
        try {
            // If this load throws, the error is logged and rethrown, and the field keeps its old
            // value.
            capacityChangeMap = capacityManagerDao.loadAllCapacityChanges();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public Map<Long, Map<Long, PO2CapacityChangeDay>> getAllCapacityChanges() throws Exception {
        // This reads stored data from the DAO on each call and does not use the in-memory cache.
        return capacityManagerDao.loadAllCapacityChanges();
    }

    @Override
    public Map<Long, Map<Long, PO2CapacityDay>> getAllCapacities(long from, long until) throws Exception {
        return POCapacityCalculatorClient.getAllCapacities(from, until);
    }

    @Override
    public List<PO2CapacityDay> getCapacities(long resource, long from, long until) throws RemoteException {
        return POCapacityCalculatorClient.getCapacities(resource, from, until);
    }

    /**
     * Übernimmt die aktuellen geänderten Kapazitäten.
     */
    @Override
    public synchronized void proceedCapacityChange(List<PO2CapacityChange> poChanges) throws Exception {
        // Kapazitätsänderungen löschen
        POCapacityCalculatorClient.clearCapacityChanges();
        // A set is used so a day touched by several changes for the same resource is gathered only
        // once.
        Set<PO2CapacityChangeDay> loAllDays = new HashSet<>();
        try {

            // ------------------------------------------------------------------------
            // Speicherart: Ressource - Tag(!) - Änderung

            Iterator<PO2CapacityChange> loIter = poChanges.iterator();
            while (loIter.hasNext()) {
                PO2CapacityChange loOneChane = loIter.next();

                // Prüfen, ob die Ressource die unterste Ebene ist
                PO2Resource loOneRes = (PO2Resource) JPOInterface.getInstance().getBeanAccess().getResourceDelegate().getResource(loOneChane.getResourceFK());

                // Nur Ressourcen der untersten Ebene dürfen geändert werden
                if (loOneRes.getChildren().size() != 0) {
                    // Only resources with no children may take changes. This exception is caught
                    // below and wrapped, and nothing is written for that call.
                    throw new RemoteException(JPOMessages.getString("POCapacityManager.Aender_Kap_kann") + JPOMessages.getString("POCapacityManager.nur_Ress_unterste_Ebene"));
                }

                // A per-resource map is created on first use and put straight into the shared
                // cache.
                Map<Long, PO2CapacityChangeDay> loChangeMap = capacityChangeMap.get(loOneChane.getResourceFK());

                // Änderungsmap anlegen, falls nicht vorhanden
                if (null == loChangeMap) {
                    loChangeMap = new HashMap<>();
                    capacityChangeMap.put(loOneChane.getResourceFK(), loChangeMap);
                }

                // Änderungstag anlegen oder vorhandenen verwenden
                PO2CapacityChangeDay loChangeDay;
                // Changes for the same resource and day share one PO2CapacityChangeDay, so each
                // new change is added to the existing entry.
                if (!loChangeMap.containsKey(loOneChane.getCalendarDayFK())) {
                    loChangeDay = new PO2CapacityChangeDay();
                    loChangeMap.put(loOneChane.getCalendarDayFK(), loChangeDay);
                } else {
                    loChangeDay = loChangeMap.get(loOneChane.getCalendarDayFK());
                }
                loChangeDay.activateCapacityChange(loOneChane);
                loAllDays.add(loChangeDay);
            }

            // All changes held by each touched day are collected, not only the ones passed in. The
            // write therefore covers every change of those days.
            Set<PO2CapacityChange> loAllChanges = new HashSet<>();
            for (PO2CapacityChangeDay loDay : loAllDays) {
                List<PO2CapacityChange> loTempList = loDay.getChanges();
                for (PO2CapacityChange loOneChange : loTempList) {
                    loAllChanges.add(loOneChange);
                }
            }

            // Schreiben der Änderungen
            capacityManagerDao.writeCapacityChanges(loAllChanges);

            // The changed resources are reduced to distinct ids for the export. For example,
            // changes for resources 5, 5 and 7 give [5, 7].
            List<Long> changedResources = loAllChanges.stream().map(PO2CapacityChange::getResourceFK).distinct().collect(Collectors.toList());

            exporter.exportResource(changedResources);

        } catch (Exception e) {
            LOG.error("Unexpected error", e);
            // Any failure, including the leaf-resource check, is rethrown wrapped in a plain
            // Exception. The cache is reloaded from storage before that.
            init();
            throw new Exception(e);
        }

        // Daten neu laden
        init();
    }

    @Override
    public synchronized Map<Long, PO2CapacityChangeDay> getChangeMap(long plID) throws Exception {
        try {
            Map<Long, PO2CapacityChangeDay> loReturn = new HashMap<>();
            // Each day entry is cloned, so the returned map is separate from the cache. A resource
            // with no cached changes gives an empty map.
            Map<Long, PO2CapacityChangeDay> loMap = capacityChangeMap.get(plID);
            if (null != loMap) {
                for (Long loKey : loMap.keySet()) {
                    PO2CapacityChangeDay loChangeDay = loMap.get(loKey);
                    loReturn.put(loKey, (PO2CapacityChangeDay) loChangeDay.clone());
                }
            }
            return loReturn;
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw ex;
        }
    }

    @Override
    public synchronized void clearCapacityChanges(long rootResource, Set<Long> days) throws Exception {
        // Gathers all children of parent resources.
        List<Long> childResourceList = resourceManager.calculateChildList(rootResource);
        // This set holds only the changes that this call switches from active to inactive.
        Set<PO2CapacityChange> capacityChangesToSave = new HashSet<>();
        // Goes through all days and resources in a list and ...
        for (long resourceId : childResourceList) {
            // Resources with no cached changes are skipped, and so are days with no entry for a
            // resource.
            Map<Long, PO2CapacityChangeDay> changes = capacityChangeMap.get(resourceId);
            if (null != changes) {
                for (Long oneDay : days) {
                    PO2CapacityChangeDay loOneDay = changes.get(oneDay);
                    if (null != loOneDay) {
                        // ... marks all active changes as inactive.
                        List<PO2CapacityChange> loDayChanges = loOneDay.getChanges();
                        for (PO2CapacityChange loOnChange : loDayChanges) {
                            // Only active changes are flipped and saved, so ones that are already
                            // inactive are not written again. The flag is changed on the cached
                            // objects directly, before the write.
                            if (loOnChange.isActive()) {
                                loOnChange.setActive(false);
                                capacityChangesToSave.add(loOnChange);
                            }
                        }
                    }
                }
            }
        }
        // The write runs even when the set is empty, and the cache is then rebuilt from the DAO.
        capacityManagerDao.writeCapacityChanges(capacityChangesToSave);
        // Update internal capacity map.
        init();
    }

    public List<PO2CapacityDay> getAllCapacitiesList(long plFrom, long plUntil) throws Exception {
        try {
            // Gather Capacity-Information for all resources
            Map<Long, Map<Long, PO2CapacityDay>> loMapping = getAllCapacities(plFrom, plUntil);
            // The result is a flat list of day entries from all resources, so the per-resource
            // grouping of the map is lost.
            List<PO2CapacityDay> loList = new Vector<>();
            // go through all resources
            for (Map<Long, PO2CapacityDay> loOneMap : loMapping.values()) {
                // go through all days
                for (PO2CapacityDay loCapDay : loOneMap.values()) {
                    // only use capacity dates between from and until
                    if (loCapDay.getCapacityDay() >= plFrom && loCapDay.getCapacityDay() <= plUntil) {
                        loList.add(loCapDay);
                    }
                }
            }
            return loList;
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw ex;
        }
    }

    @Override
    public Set<PO2CapacityChange> getActiveChanges() throws Exception {
        try {
            // Active changes come straight from the DAO, not from the cache. Errors are logged and
            // rethrown unchanged.
            return capacityManagerDao.readActiveChanges();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw ex;
        }
    }
}
