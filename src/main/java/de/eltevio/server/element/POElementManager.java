/*
 * Reads all elements with one untyped read-only JPA query and returns them as a set.
 */
package de.eltevio.server.element;

import de.eltevio.planout.po2.dataObject.PO2Element;
import de.eltevio.server.POAbstractServerDAO;

import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Verwaltung der Elemente: liest sie über JPA.
 */
@Service("POElementManager")
public class POElementManager extends POAbstractServerDAO implements IElementManager {

    @Override
    @Transactional(readOnly = true)
    public Set<PO2Element> findAll() throws Exception {
        // toTypedSet casts each row to PO2Element and puts it in a HashSet, so elements that are
        // equal appear only once.
        return toTypedSet(moEntityManager.createQuery("from PO2Element").getResultList(), PO2Element.class);
    }
}
