/*
 * Entry point and singleton of the resource manager desktop client. main shows a splash screen and
 * creates the instance. It takes database connection data from the arguments, or else from an ODBC
 * setup built from the ini settings. It then opens the database, fills the calendar buffer, shows
 * the main frame and enters polling. Any failure along the way is logged, shown in a dialog and
 * ends the process. The class also stores the frame geometry in the ini file and supplies a
 * license manager created lazily.
 */
package de.eltevio.planout.po2.resourceManager;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.common.util.OCCrypto;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBDataODBC;
import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.PO2LicenseManager;
import de.eltevio.planout.poClient.POAppClientBase;
import de.eltevio.planout.ressourceManager.gui.PORessourceManagerFrame;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PO2RMApplication -> PlanOut2 ResourceManager-Application.
 * Hauptklasse des Ressourcenmanagers.
 */
public class PO2RMApplication extends POAppClientBase {

    private static final Logger LOG = LoggerFactory.getLogger(PO2RMApplication.class);

	/**
	 * Realisiert als Singleton.
	 * @return die einzige Instanz der Anwendung
	 */
	public static JPOInterface getInstance(){
		// The instance is created and post-initialized only on the first call; later calls return
		// the stored one.
		if (mJPOInterface == null){
			mJPOInterface = new PO2RMApplication(new PO2AppExtension());
			mJPOInterface.postInitialize();		
		}
		return mJPOInterface;
	}
	/**
	 * Erzeugt ein PO2RMApplication-Objekt.
     * @param poAppExtension
	 */
	protected PO2RMApplication(POApplicationExtension poAppExtension) {
		super(poAppExtension);
	}

	public static void main(String[] args) {
		try {
	        mstrArgs = args;
	        mstrApplication = OCApplicationType.RESOURCEMANAGER;
	
	        // If the Java version check fails, main returns without showing the splash or any
	        // message.
	        if (!JPOInterface.checkJavaVersion(1.3))
	            return;
	
	        JPOInterface.showSplash("/" + POResourceLoader.getImagePath()
	                + "ressourcenmanager-splash.png",
	                JPOMessages.getString("l_FrameTitlePO2"));
	
	        JPOInterface.setSplashStatusText(JPOMessages.getString("str_po2_RMA_loadProgram"));
	
	        OCCrypto.getInstance();
	        PO2RMApplication inter = (PO2RMApplication) PO2RMApplication.getInstance();
	        inter.writeSystemInfoToLog();
	        
	        // Database data is read from the command line only when none exists yet. The ODBC
	        // fallback is used only if the arguments supplied none either.
	        if (null == inter.existsDBData())
	            inter.readDBArgs(args);
	
	        if (null == inter.existsDBData())
	            inter.setDBData(new PODBDataODBC(inter, inter.getIni()));
	
	        JPODataInterface loDB = null;
	
	        try {
	        	JPOInterface.setSplashStatusText(JPOMessages.getString("str_po2_RMA_VerbHerst"));
	            // A failed connection shows the error text and a shutdown notice over the splash,
	            // then exits with -1, so loDB is never null after this block.
	            loDB = JPOGetDBInterface.getDBInstance();
	        } catch (Exception ex1) {
	        	LOG.error("Unexpected error", ex1);
		        JOCErrorHandler.showMessageDialog(moSplash, ex1.getMessage(), JOptionPane.ERROR_MESSAGE);
		        JOCErrorHandler.showMessageDialog(moSplash, "Fehler aufgetreten.\nDas Programm wird beendet.", JOptionPane.ERROR_MESSAGE);
	            System.exit(-1);
	        }
	        
	        JPOInterface.setSplashStatusText(JPOMessages.getString("str_po2_RMA_datenpufferfuellen"));
	        loDB.readCalendar();
	            
	        PORessourceManagerFrame loFrame = PORessourceManagerFrame.getInstance(); 
	        loFrame.setVisible(true);            
	        
	        JPOInterface.closeSplash();    
	        inter.doPolling();
		} catch (Exception ex) {
			// Failures outside the connection step end with exit status 1, unlike the -1 used when
			// the database connection fails.
			LOG.error("Unexpected error", ex);
			JOCErrorHandler.showMessageDialog(
				JOptionPane.getRootFrame(), 
				JPOMessages.getString("p_po2_PA_fehler1a") + "\n" + JPOMessages.getString("p_po2_PA_fehler2"),
				JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/**
	 * Schreibt Informationen zur Fensterdarstellung in die Inidatei.
	 */
	@Override
	public void writeAlwaysToIniFile() {
	    JPOIniInterface loInter = JPOInterface.getInstance().getIni();
	
	    // The root frame is cast to PORessourceManagerFrame, so this requires that frame to be
	    // installed as the option pane root frame. Window position, size and divider location are
	    // saved under the window section before the base class writes its own settings.
	    PORessourceManagerFrame loFrame = (PORessourceManagerFrame) JOptionPane.getRootFrame();
	    loInter.setSetting("window", "X-Position", String.valueOf(loFrame.getX()));
	    loInter.setSetting("window", "Y-Position", String.valueOf(loFrame.getY()));
	    loInter.setSetting("window", "Width", String.valueOf(loFrame.getWidth()));
	    loInter.setSetting("window", "Height", String.valueOf(loFrame.getHeight()));
	    loInter.setSetting("window", "Splitsize", String.valueOf(loFrame.getSplitPane().getDividerLocation()));
	    super.writeAlwaysToIniFile();
	}

	@Override
	public JPOLicenseManager getLicenseManager() {
	    // Created on first request and reused afterwards.
	    if (null == m_nLicenseManager) {
	        m_nLicenseManager = new PO2LicenseManager();
	    }
	
	    return m_nLicenseManager;
	}
}
