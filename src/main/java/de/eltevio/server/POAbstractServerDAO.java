package de.eltevio.server;

import de.eltevio.planout.common.dataObject.POAppProperty2;
import de.eltevio.planout.common.dataObject.POUserProperty2;
import de.eltevio.server.main.IPOAbstractServerDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Basis der DAOs des Servers mit dem EntityManager; als eigene Bean (die bevorzugte für
 * {@link IPOAbstractServerDAO}) liest und schreibt sie die Anwendungs- und Benutzereinstellungen.
 */
@Repository("POAbstractServerDAO")
@Primary
public class POAbstractServerDAO implements IPOAbstractServerDAO {

    @PersistenceContext
    protected EntityManager moEntityManager;

    /**
     * Das Objekt der Klasse zur ID, null wenn es keins gibt.
     */
    public Object findObject(Class<?> poClass, long plID) {
        return moEntityManager.find(poClass, plID);
    }

    /**
     * Die Elemente eines Abfrageergebnisses als Liste des Typs.
     */
    protected static <T> List<T> toTypedList(List<?> poList, Class<T> poClass) {
        List<T> loReturn = new ArrayList<>(poList.size());
        for (Object loObj : poList) {
            loReturn.add(poClass.cast(loObj));
        }
        return loReturn;
    }

    /**
     * Die Elemente eines Abfrageergebnisses als Menge des Typs.
     */
    protected static <T> Set<T> toTypedSet(List<?> poList, Class<T> poClass) {
        return new HashSet<>(toTypedList(poList, poClass));
    }

    @Override
    @Transactional(readOnly = true)
    public List<POAppProperty2> readAllApplicationProperties() throws Exception {
        return moEntityManager.createQuery("from POAppProperty2 order by ID", POAppProperty2.class).getResultList();
    }

    @Override
    @Transactional(readOnly = true)
    public List<POUserProperty2> getUserProperties(long plUserID) throws Exception {
        return moEntityManager.createQuery("from POUserProperty2 where userFK = :user order by propertyFK", POUserProperty2.class)
                .setParameter("user", plUserID).getResultList();
    }

    @Override
    @Transactional
    public List<POUserProperty2> saveUserProperties(List<POUserProperty2> poProperties) throws Exception {
        List<POUserProperty2> loSaved = new ArrayList<>();
        for (POUserProperty2 loProp : poProperties) {
            loSaved.add(moEntityManager.merge(loProp));
        }
        return loSaved;
    }
}
