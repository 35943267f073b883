/*
 * Dispatch action that saves a resource. Under a freeware licence, creating a resource once 20
 * exist is blocked: a message is shown in the form that suits the running interface, a web page is
 * opened, and success is reported without saving. Otherwise checkNames makes the short name unique
 * and the delegate writes the resource under the current user's login name. The returned copy then
 * replaces moResource before its status is updated.
 */
package de.eltevio.planout.ressourceManager.dispatcher;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.poClient.POAppClientBase;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.planout.ressourceManager.gui.models.POResourceTreeModel;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PORMSaveResourceAction extends OCDispatchActionBase {
	private static final Logger LOG = LoggerFactory.getLogger(PORMSaveResourceAction.class);
	/**
	 * Because this field is static, every new instance replaces the one database interface that
	 * all instances share.
	 */
	private static JPODataInterface moInter;
	public JPOInterfaceResource moResource;

	public PORMSaveResourceAction(JPOInterfaceResource poResource) throws Exception {
		super();
		moInter = JPOGetDBInterface.getDBInstance();
		moResource = poResource;
	}

	@Override
	public void executeAction() {

		try {

			// The limit applies only to new resources, so editing an existing one is never
			// blocked. The count comes from reading all resources.
			if (JPOInterface.getInstance().isFreewareLicense() && moResource.isNew() && JPOInterface.getInstance().readAllResources().size() >= 20) {
				LOG.debug(JPOMessages.getString("str_freeware_lizenz_max_anzahl_resources").replaceAll("%res%", String.valueOf(20)));
				// The message goes through JOptionPane on the server interface and through
				// JOCErrorHandler on an app client. Any other interface gets only the debug log.
				if (JPOInterface.getInstance() instanceof POSInterface) {
					JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
							JPOMessages.getString("str_freeware_lizenz_max_anzahl_resources").replaceAll("%res%", String.valueOf(20)));
				} else if (JPOInterface.getInstance() instanceof POAppClientBase) {
					JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),
							JPOMessages.getString("str_freeware_lizenz_max_anzahl_resources").replaceAll("%res%", String.valueOf(20)));
				}
				Desktop.getDesktop().browse(new URI("http://www.vendor.example/"));
				this.fireSuccess();
				return;
			}

			checkNames(moResource);

			// From here on the resource returned by writeResource is used, not the one passed in,
			// including for updateStatus.
			moResource = JPOInterface.getInstance().getBeanAccess().getResourceDelegate().writeResource(moResource, JPOInterface.getInstance().getActUser().getPTSLoginName());
			// Updates the status in table T_RES for the row whose RES_ID equals the resource ID,
			// narrowed to int.
			moInter.updateStatus(moResource, "T_RES", "RES_ID", (int)moResource.getID());

			fireSuccess();

		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
			fireFailure(new OCFailEvent(this, ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex, -1));
		}

	}
	
	/**
	 * Renames poRes in place until its short name differs from that of every other resource in the
	 * tree model; a resource with the same ID is not a clash. Each clash appends the next counter,
	 * " (1)", " (2)" and so on, always to the original name, and restarts the scan.
	 */
	public static void checkNames(JPOInterfaceResource poRes) {
		boolean nameOK = true;
		String lsOrigShortName = poRes.getShortName();
		POResourceTreeModel loModel = POResourceTreeModel.getInstance();
		JPOInterfaceResource[] lAllAndFilterResources = loModel.getAllResources();
		int cnt = 1;
		// repeat until the short name no longer collides with another resource
		do {
			nameOK = true;
			for (JPOInterfaceResource loRes : lAllAndFilterResources) {
				String lsShortName1 = poRes.getShortName();
				String lsShortName2 = loRes.getShortName();
				if (lsShortName1.equals(lsShortName2)) {
					if (poRes.getID() != loRes.getID()) {
						nameOK = false;
						String lstrCount = " (" + cnt++ + ")";
						// Keeps the name at most 20 characters. An 18-character original with
						// suffix " (1)" gives 18+4=22, which exceeds 20, so end is 16 and the
						// result is 16 characters plus " (1)". A short original stays whole, so
						// "Crane" becomes "Crane (1)".
						int end = (lsOrigShortName.length() + lstrCount.length() <= 20 ? lsOrigShortName.length() : 20 - lstrCount.length());
						poRes.setShortName(lsOrigShortName.substring(0, end) + lstrCount);
						break;
					}
				}
			}
		} while (!nameOK);
	}

}
