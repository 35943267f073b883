/*
 * Starts the characteristics-bar editor as a Swing client on top of the common client base and
 * persists its window layout. main creates the singleton through getInstance, resolves database
 * access from the arguments or an ODBC fallback, and checks the CB manager and the license. It
 * then installs the editor frame as the JOptionPane root frame and starts polling.
 * writeAlwaysToIniFile reads that root frame back, so it depends on main having installed it.
 */
package de.eltevio.planout.po2.cbManager;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.cbManager.POCBManager;
import de.eltevio.planout.cbManager.gui.POCBManagerFrame;
import de.eltevio.planout.common.DB.PODBDataODBC;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.poClient.POAppClientBase;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Merkmalleisteneditor Hauptklasse, und JPOInterface
 * 
 * @see de.eltevio.planout.poClient.POAppClientBase
 */
public class PO2CBMApplication extends POAppClientBase {

	private static final Logger LOG = LoggerFactory.getLogger(PO2CBMApplication.class);

	/**
	 * Legt das mJPOInterface mit einer PO2AppExtension an, falls noch nicht vorhanden.
	 **/
	public static JPOInterface getInstance() {
		// Creates the shared interface once, with a PO2AppExtension, and runs postInitialize only
		// on that first creation.
		if (mJPOInterface == null) {
			mJPOInterface = new PO2CBMApplication(new PO2AppExtension());
			mJPOInterface.postInitialize();
		}
		return mJPOInterface;
	}

	protected PO2CBMApplication(POApplicationExtension poAppExtension) {
		super(poAppExtension);
	}

	/**
	 * Startet die Anwendung. Das JPOInterface und der POCBManager werden angelegt, die Gui wird aufgebaut und
	 * anschliessend das Polling gestartet.
	 * 
	 * @param args
	 *            allgemeine Startup-Optionen
	 */
	public static void main(String args[]) {
		try {
			// The application type and arguments are stored in statics before the singleton is
			// created below.
			mstrApplication = OCApplicationType.CBMANAGER;
			mstrArgs = args;

			// If the Java version check fails, main returns quietly without showing the splash.
			if (!JPOInterface.checkJavaVersion(1.30d)) {
				return;
			}

			JPOInterface
					.showSplash("/" + POResourceLoader.getImagePath() + "merkmalleisteneditor-splash.png",
							JPOMessages.getString("l_FrameTitlePO2"));

			JPOInterface.setSplashStatusText(JPOMessages.getString("l_SplashText"));

			PO2CBMApplication app = (PO2CBMApplication) PO2CBMApplication.getInstance();
			app.writeSystemInfoToLog();

			// Database settings from the command line are read only when no database data exists
			// yet; if none results, an ODBC data object built from the ini settings is used.
			if (app.existsDBData() == null) {
				app.readDBArgs(args);
			}

			if (app.existsDBData() == null) {
				app.setDBData(new PODBDataODBC(JPOInterface.getInstance(), app.getIni()));
			}

			// POCBManager wird instanziert
			POCBManager loCBManager = POCBManager.getInstance();
			// Both a missing CB manager and a missing license end the process with exit code -1
			// after an error dialog over the splash.
			if (null == loCBManager) {
				JOCErrorHandler.showMessageDialog(moSplash, "Fehler aufgetreten.\nDas Programm wird beendet.",
						JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			}
			if (!JPOInterface.getInstance().getLicenseManager().isLicensed(OCApplicationOptions.CHARACTERISTICS)) {
				JOCErrorHandler.showMessageDialog(moSplash, JPOMessages.getString("p_po2_CBMA_lizenzbenoetigt")
						+ JPOMessages.getString("8") + JPOMessages.getString("9") + JPOMessages.getString("10"),
						JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			}

			// The frame becomes JOptionPane's root frame, which writeAlwaysToIniFile later casts
			// back to POCBManagerFrame.
			JOptionPane.setRootFrame(new POCBManagerFrame(loCBManager));
			JPOInterface.closeSplash();

			app.doPolling();

		} catch (Exception e) {
			LOG.error("Unexpected error", e);
		}
	}

	/**
	 * Schreibt Fenstereigenschaften
	 */
	@Override
	public void writeAlwaysToIniFile() {
		JPOIniInterface loIni = JPOInterface.getInstance().getIni();

		// Throws ClassCastException if the root frame is not the POCBManagerFrame installed by
		// main.
		POCBManagerFrame loFrame = (POCBManagerFrame) JOptionPane.getRootFrame();

		// Position, size and divider location are stored in the "window" section under CB-prefixed
		// keys before the base class writes its own settings.
		loIni.setSetting("window", "CB_X-Position", String.valueOf(loFrame.getX()));
		loIni.setSetting("window", "CB_Y-Position", String.valueOf(loFrame.getY()));
		loIni.setSetting("window", "CB_Width", String.valueOf(loFrame.getWidth()));
		loIni.setSetting("window", "CB_Height", String.valueOf(loFrame.getHeight()));

		// Merke Fensterpositionen
		loIni.setSetting("window", "CB_Split_Position", String.valueOf(loFrame.getSplitPane().getDividerLocation()));

		LOG.debug("Size: " + loFrame.getWidth() + "," + loFrame.getHeight() + " Loc: " + loFrame.getX() + ","
				+ loFrame.getY());

		super.writeAlwaysToIniFile();
	}

}
