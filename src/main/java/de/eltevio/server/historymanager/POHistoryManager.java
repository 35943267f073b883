/*
 * A service facade over the history DAO for listing deleted projects and restoring them. Restoring
 * and the pre-delete history write only happen when the license enables the history tool.
 */
package de.eltevio.server.historymanager;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.server.historymanager.dataobject.POHistoryTask;
import de.eltevio.server.licensemanager.IPOLicenseManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class POHistoryManager implements IPOHistoryManager {
    private static final Logger LOG = LoggerFactory.getLogger(POHistoryManager.class);

    @Autowired
    private IPOHistorymanagerDAO moHistoryDAO = null;

    @Autowired
    private IPOLicenseManager moLicenseManaget = null;

    @Override
    public List<POHistoryTask> getAllDeletedProjects() throws Exception {
        try {
            return this.moHistoryDAO.getAllDeletedProjects();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw ex;
        }
    }

    /**
     * Asks the license data whether the tool registered under HISTORY's internal name is licensed.
     */
    private boolean checkLicense() {
        return this.moLicenseManaget.getLicenseData().getToolLicense(OCApplicationOptions.HISTORY.getInternalName());
    }

    /**
     * Without the history license the call returns silently and restores nothing. DAO errors are
     * logged and rethrown.
     */
    @Override
    public void restoreProject(long plProjectID) throws Exception {
        if (checkLicense()) {
            try {
                this.moHistoryDAO.restoreProject(plProjectID);
            } catch (Exception ex) {
                LOG.error("Unexpected error", ex);
                throw ex;
            }
        }

    }

    @Override
    @Deprecated
    public void callBeforeProjectDeleteTrigger(long plProjectID) throws Exception {
        // Writes the project to history with action "D", but only under a history license.
        if (checkLicense()) {
            this.moHistoryDAO.writeProjectToHistory(plProjectID, "D");
        }
    }

    @Override
    @Deprecated
    public void callAfterrojectSaveTrigger(long plProjectID) throws Exception {
    }

}
