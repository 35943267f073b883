/*
 * Serves resources, the parent-child resource hierarchy and resource companies through an injected
 * EntityManager. getAllResourceMap builds on getAllResources. calculateChildList does not use the
 * entities; it reads the hierarchy directly from T_RES with a native query. Saving a company first
 * stamps its creation and update fields with the given username and then merges it. Deleting a
 * company looks it up by ID first, so an unknown ID does nothing.
 */
package de.eltevio.server.resourcemanager;

import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.common.dataObject.POUpdateAndCreateFields;
import de.eltevio.planout.po2.dataObject.PO2Resource2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Ressourcen (PO2Resource2), die Ressourcenhierarchie (T_RES.PARENT_FK) und die
 * Ressourcen-Unternehmen über JPA. Ob ein Unternehmen noch verwendet wird, prüft der Aufrufer
 * (POResourceManagerLegacy).
 */
@Service("POResourcemanager")
public class POResourcemanager implements IPOResourceManager {

    @PersistenceContext
    private EntityManager moEntityManager;

    @Override
    @Transactional(readOnly = true)
    public Set<PO2Resource2> getAllResources() throws Exception {
        // The result is collected into a HashSet, so resources that are equal by equals() appear
        // once and no order is kept.
        return new HashSet<>(moEntityManager.createQuery("from PO2Resource2", PO2Resource2.class).getResultList());
    }

    @Override
    @Transactional(readOnly = true)
    public Map<Long, PO2Resource2> getAllResourceMap() throws Exception {
        Map<Long, PO2Resource2> loResult = new HashMap<>();
        for (PO2Resource2 loRes : getAllResources()) {
            // The map is keyed by getID(). If two resources shared an ID, the one put last would
            // win.
            loResult.put(loRes.getID(), loRes);
        }
        return loResult;
    }

    @Override
    @Transactional(readOnly = true)
    public List<Long> calculateChildList(long plRootResource) throws Exception {
        // Kinder je Elternressource
        Map<Long, List<Long>> loChildren = new HashMap<>();
        // This is native SQL, so each row is an Object[] of raw column values. The values are read
        // through Number because the JDBC type returned for a numeric column depends on the
        // driver.
        for (Object loRow : moEntityManager.createNativeQuery("SELECT RES_ID, PARENT_FK FROM T_RES WHERE PARENT_FK IS NOT NULL")
                .getResultList()) {
            Object[] loCols = (Object[]) loRow;
            loChildren.computeIfAbsent(((Number) loCols[1]).longValue(), llParent -> new ArrayList<>())
                    .add(((Number) loCols[0]).longValue());
        }
        // The root ID is always the first entry, even when no row in T_RES has that ID.
        List<Long> loResult = new ArrayList<>();
        loResult.add(plRootResource);
        // This is a breadth-first walk in which loResult is both the queue and the result. It
        // grows while the loop runs, so an index loop is used; a for-each loop would throw
        // ConcurrentModificationException. Example: root 1 has children 2 and 3, and 2 has child
        // 4; the result is [1, 2, 3, 4]. The hierarchy must be free of cycles, because a cycle
        // would keep adding IDs without end.
        for (int i = 0; i < loResult.size(); i++) {
            loResult.addAll(loChildren.getOrDefault(loResult.get(i), new ArrayList<>()));
        }
        return loResult;
    }

    @Override
    @Transactional
    public POResourceCompany addResourceCompany(POResourceCompany poCompany, String pstrUsername) throws Exception {
        // A company that has no update/create fields gets a fresh object first, so the stamping on
        // the next line has something to write into.
        if (null == poCompany.getUpdateAndCreateFields()) {
            poCompany.setUpdateAndCreateFields(new POUpdateAndCreateFields());
        }
        poCompany.getUpdateAndCreateFields().updateCreationFields(pstrUsername);
        // merge inserts a company with ID 0 and updates any other. It returns the managed copy,
        // which carries the generated ID that callers read.
        return moEntityManager.merge(poCompany);
    }

    @Override
    @Transactional(readOnly = true)
    public List<POResourceCompany> getAllResourceCompanys() throws Exception {
        return moEntityManager.createQuery("from POResourceCompany order by ID", POResourceCompany.class).getResultList();
    }

    @Override
    @Transactional
    public void deleteResourceCompany(POResourceCompany poCompany) throws Exception {
        // Looking the company up by ID gives a managed instance that remove accepts, even when
        // poCompany is detached. If no company has that ID, nothing happens.
        POResourceCompany loCompany = moEntityManager.find(POResourceCompany.class, poCompany.getID());
        if (null != loCompany) {
            moEntityManager.remove(loCompany);
        }
    }
}
