/*
 * Burden elements are read through the injected DAO, either all of them or those between two long
 * bounds. The service keeps no state of its own, and the init hook does nothing.
 */
package de.eltevio.server.resourcemanager;

import de.eltevio.planout.po2.dataObject.PO2BurdenElement2;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class POBurdenManager implements IPOBurdenManager {

    private static final Logger LOG = LoggerFactory.getLogger(POBurdenManager.class);

    @Autowired
    private IPOBurdenManagerDAO moDAO;

    @PostConstruct
    public void initService() {
    }

    /**
     * Liest alle Belastungen.
     */
    @Override
    public synchronized List<PO2BurdenElement2> getAllBurdenElements() throws Exception {
        try {
            return moDAO.getAllBurdonElements();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw ex;
        }
    }

    @Override
    public List<PO2BurdenElement2> getBurdenElements(long plFrom, long plUntil) throws Exception {
        // Both bounds are handed to the DAO as given, without any check or logging here.
        return moDAO.getAllBurdenElements(plFrom, plUntil);
    }
}
