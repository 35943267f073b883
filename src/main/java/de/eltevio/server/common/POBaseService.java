/*
 * Abstract base for Spring services that finds the calling client and stamps creation fields on
 * data objects. Every stamping method first turns a client ID into a POActiveClient through
 * checkActiveClient, which asks the injected license manager and throws
 * POActiveClientNotFoundException when it finds none. DUMMY_CLIENT_ID is the one ID that always
 * yields a client. The client's user name, or in one overload an updatedBy value already on the
 * object, is then passed to updateCreationFields on the object's field holder, which is created
 * and attached first if it is missing. getProxy fetches the Spring bean registered under the
 * subclass's simple name, so that calls go through the container and not through this.
 */
package de.eltevio.server.common;

import de.eltevio.common.POActiveClientNotFoundException;
import de.eltevio.planout.common.dataObject.IPOHasCommonDataProbs;
import de.eltevio.planout.common.dataObject.IPOHasUpdateAndCreateFields;
import de.eltevio.planout.common.dataObject.POCommonDataProbs;
import de.eltevio.planout.common.dataObject.POUpdateAndCreateFields;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.planout.poServer.dataObject.POActiveClient;
import de.eltevio.server.licensemanager.IPOLicenseManager;

import flex.messaging.FlexContext;
import flex.messaging.client.FlexClient;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class to enable the use of proxy objects for LocalTrasaction.
 *
 */
public abstract class POBaseService {

    private static final Logger LOG = LoggerFactory.getLogger(POBaseService.class);
    /**
     * Const for local tests.
     */
    public static final long DUMMY_CLIENT_ID = -1000190;

    /**
     * Injected by Spring after construction and null until then, so no method below may run on an
     * instance created with new.
     */
    @Autowired
    protected IPOLicenseManager moLicenseManger = null;

    /**
     * Own implementation of the FlexClient team to handle the special case
     * flexMessage after login
     *
     * @return The full ClientID.
     */
    @Deprecated
    public long getClientID() {
        // Stays at DUMMY_CLIENT_ID when no Flex client is bound to the current request thread.
        long llClientID = DUMMY_CLIENT_ID;
        FlexClient loFlexClient = FlexContext.getFlexClient();
        if (null != loFlexClient) {
            // Otherwise the license manager maps the Flex client's string ID to a numeric client
            // ID, and its result is returned unchanged.
            llClientID = moLicenseManger.searchForFlexClientsID(loFlexClient.getId());
        }
        return llClientID;
    }

    /**
     * Check the clientID.
     * Check, if clientID is active. Return the active client if the clientID is valid.
     *
     * @param plClientID The client ID.
     *
     * @return The active client.
     *
     * @throws POActiveClientNotFoundException No active client found.
     */
    protected POActiveClient checkActiveClient(final long plClientID) throws POActiveClientNotFoundException {
        // The lookup runs for every ID, the dummy one included; for the dummy ID its result is
        // then replaced.
        POActiveClient loClient = moLicenseManger.getActiveClient(plClientID);
        // DUMMY_CLIENT_ID always gets a client built from fixed values, so it never reaches the
        // exception below.
        if (plClientID == DUMMY_CLIENT_ID) {
            loClient = new POActiveClient("localhost", "SYSTEM", String.valueOf(DUMMY_CLIENT_ID), "", "", "");
        }
        // Any other ID that the license manager does not know ends the call with
        // POActiveClientNotFoundException carrying that ID.
        if (null == loClient) {
            throw new POActiveClientNotFoundException(plClientID);
        }
        return (loClient);
    }

    /**
     * This function must be redefined in every derived class.
     * <p>
     * To enable local transaction the needed method must be called on the proxy bean and not directly because the
     * mandatory @Transactional annotation does only work on the approved objects visible to the spring context.
     * </p>
     * <p>
     * Please name the service within the @Service annotation to the same equivalent.
     * </p>
     * <p>
     * <b>Use:</b><br>
     * <pre>
     * &#64;Service(value = "POCampaignService")
     * public class POCampaignService extends POBaseService {
     * public IPOCampaignService getProxy() {
     *      return (IPOCampaignService) super.getProxy();
     * }
     *
     * public void deleteItem(Campaign po_item) {
     *      getProxy() // Call directly for enablin the transaction mechanism
     *      // Call the functions
     * </pre>
     * </p>
     *
     * @return The proxy objekt.
     */
    public Object getProxy() {
        // The bean is looked up by getClass().getSimpleName(), so a subclass POCampaignService
        // must be registered as "POCampaignService"; under any other name Spring's getBean throws.
        // The PO2ServerApplication instance and its context must already be set up.
        return (((PO2ServerApplication) PO2ServerApplication.getInstance()).getApplicationContext().getBean(getClass().getSimpleName()));
    }

    /**
     * Set creation fields.
     * Update the creation field. Set all fields to the same value only by changing the creation fields.
     *
     * @param plClientID The client ID.
     * @param poObject   The object upon which update values are to be set. Must inherit from
     *                   {@link IPOHasUpdateAndCreateFields}.
     * @throws POActiveClientNotFoundException
     */
    protected void setUpdateAndCreateFields(long plClientID, IPOHasUpdateAndCreateFields poObject)
            throws POActiveClientNotFoundException {
        // The client is resolved before poObject is touched, so an unknown client leaves the
        // object unchanged.
        POActiveClient loClient = checkActiveClient(plClientID);

        // A missing holder is created and attached first, so updateCreationFields always has a
        // target and the object keeps the stamped holder.
        POUpdateAndCreateFields loFields = poObject.getUpdateAndCreateFields();
        if (loFields == null) {
            loFields = new POUpdateAndCreateFields();
            poObject.setUpdateAndCreateFields(loFields);
        }
        loFields.updateCreationFields(loClient.getUserName());

    }

    /**
     * Set creation fields.
     * Update the creation field. Set all fields to the same value only by changing the creation fields.
     *
     * @param plClientID The client ID.
     * @param poObject   The object upon which update values are to be set. Must inherit from
     *                   {@link IPOHasCommonDataProbs}.
     * @throws POActiveClientNotFoundException
     */
    protected void setUpdateAndCreateFields(long plClientID, IPOHasCommonDataProbs poObject)
            throws POActiveClientNotFoundException {

        // For DUMMY_CLIENT_ID the client check is skipped entirely, and "SYSTEM" is the fallback
        // name.
        if (plClientID == DUMMY_CLIENT_ID) {
            POCommonDataProbs loFields = poObject.getCommonDataProps();
            if (loFields == null) {
                loFields = new POCommonDataProbs();
                poObject.setCommonDataProps(loFields);
            }
            // Unlike the other overloads, an updatedBy already set on the object wins over the
            // fallback. For example, if updatedBy is already "batch" the creation fields get
            // "batch"; if it is null they get "SYSTEM".
            loFields.updateCreationFields(
                    poObject.getCommonDataProps().getUpdatedBy() != null ? poObject.getCommonDataProps().getUpdatedBy() : "SYSTEM");
        } else {
            POActiveClient loClient = checkActiveClient(plClientID);

            POCommonDataProbs loFields = poObject.getCommonDataProps();
            if (loFields == null) {
                loFields = new POCommonDataProbs();
                poObject.setCommonDataProps(loFields);
            }
            // Same precedence here: an existing updatedBy is reused, and the active client's user
            // name is used only when updatedBy is null.
            loFields.updateCreationFields(
                    poObject.getCommonDataProps().getUpdatedBy() != null ? poObject.getCommonDataProps().getUpdatedBy() : loClient.getUserName());
        }
    }

    /**
     * Set creation fields.
     * Update the creation field. Set all fields to the same value only by changing the creation fields.
     *
     * @param plClientID The client ID.
     * @param poObjects  The objects upon which update values are to be set. Must inherit from
     *                   {@link IPOHasCommonDataProbs}.
     * @throws POActiveClientNotFoundException Exception of no active user ID found.
     */
    public void setUpdateAndCreateFields(long plClientID, Collection<IPOHasCommonDataProbs> poObjects)
            throws POActiveClientNotFoundException {

        // The client is checked once before the loop, even for an empty collection, so an unknown
        // client throws although nothing would change. poObjects must not be null, because there
        // is no guard as in setUpdateAndCreateFields2.
        POActiveClient loClient = checkActiveClient(plClientID);
        for (IPOHasCommonDataProbs loObj : poObjects) {
            // Each object without a holder gets its own new one; holders already present are
            // updated in place.
            POCommonDataProbs loFields = loObj.getCommonDataProps();
            if (loFields == null) {
                loFields = new POCommonDataProbs();
                loObj.setCommonDataProps(loFields);
            }
            loFields.updateCreationFields(loClient.getUserName());
        }
    }

    /**
     * Set creation fields.
     * Update the creation field. Set all fields to the same value only by changing the creation fields.
     *
     * @param plClientID The client ID.
     * @param poObjects  The object collection.
     * @throws POActiveClientNotFoundException Exception of no active user ID found.
     */
    protected void setUpdateAndCreateFields2(long plClientID, Collection<? extends IPOHasUpdateAndCreateFields> poObjects)
            throws POActiveClientNotFoundException {

        // A null collection does nothing and skips the client check as well, so an unknown client
        // raises no exception in that case.
        if (null != poObjects) {
            POActiveClient loClient = checkActiveClient(plClientID);
            for (IPOHasUpdateAndCreateFields loOneObj : poObjects) {
                POUpdateAndCreateFields loFields = loOneObj.getUpdateAndCreateFields();
                if (loFields == null) {
                    loFields = new POUpdateAndCreateFields();
                    loOneObj.setUpdateAndCreateFields(loFields);
                }
                loFields.updateCreationFields(loClient.getUserName());
            }
        }
    }

    /**
     * Set creation fields for the objects with common data properties.
     * Update the creation field. Set all fields to the same value only by changing the creation fields.
     *
     * @param plClientID The client ID.
     * @param poObjects  The object collection.
     * @throws POActiveClientNotFoundException Exception of no active user ID found.
     */
    protected void setUpdateAndCreateFieldsForProbs(long plClientID, Collection<? extends IPOHasCommonDataProbs> poObjects)
            throws POActiveClientNotFoundException {

        // Behaves like the public Collection overload but accepts collections of any subtype; the
        // client check still runs for an empty collection, and a null collection is not accepted.
        POActiveClient loClient = checkActiveClient(plClientID);
        for (IPOHasCommonDataProbs loOneObj : poObjects) {
            POCommonDataProbs loFields = loOneObj.getCommonDataProps();
            if (loFields == null) {
                loFields = new POCommonDataProbs();
                loOneObj.setCommonDataProps(loFields);
            }
            loFields.updateCreationFields(loClient.getUserName());
        }
    }
}
