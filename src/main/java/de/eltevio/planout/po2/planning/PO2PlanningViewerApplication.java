package de.eltevio.planout.po2.planning;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dialog.Splash;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBDataODBC;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispLoadDefaultPlanningView;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.PO2AppExtension;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application fuer PO2.Viewer. In dieser Applikation laeuft ein
 * Projektplanungsfenster. Diese Klasse nutzt einen eigenen Splash
 * Screen und eigene Lizenz Einstellungen.
 */
public class PO2PlanningViewerApplication extends PO2PlanningApplication {

	/**
	 * Logger for this class
	 */
	private static final Logger LOG = LoggerFactory.getLogger( PO2PlanningViewerApplication.class );

	/**
	 * Konstruktor mit der gegebenen Extension
	 */
	protected PO2PlanningViewerApplication( POApplicationExtension poAppExtension ) {
		super( poAppExtension );
	}

	/**
	 * Liefert die Singleton-Instanz der Anwendung.
	 * @return JPOInterface
	 */
	public static JPOInterface getInstance() {
		// Singleton-Prinzip: es wird je Java-VM nur eine einzige JPOInterface angelegt
		if( mJPOInterface == null ) {
			// nicht vorhanden, also Applikationsspezifischen Konstruktor
			// aufrufen
			mJPOInterface = new PO2PlanningViewerApplication( new PO2AppExtension() );
			mJPOInterface.postInitialize();
		}
		return mJPOInterface;
	}

	/**
	 * Hauptprogramm fuer die PO2-Viewer Anwendung.
	 * @param args java.lang.String[]
	 */
	@SuppressWarnings( { "boxing" } )
	public static void main( String args[] ) {
		mstrApplication = OCApplicationType.PO2_VIEWER;
		if( !checkJavaVersion( 1.3 ) ) {
			return;
		}
		// Splashscreen aufbauen
		final Splash loSplashScreen = new Splash( "/" + POResourceLoader.getImagePath()
				+ "viewer-splash.png", JPOMessages.getString( "l_FrameTitlePO2" ) );
		// Kommandozeile
		mstrArgs = args;
		// Singleton-Instanz besorgen
		final PO2PlanningViewerApplication moApp = (PO2PlanningViewerApplication) getInstance();
		// SystemInfo ins Logfile schreiben
		moApp.writeSystemInfoToLog();
		// Gibt es schon DB-Parameter, die irgendwo her gesetzt sein koennen?
		if( null == moApp.existsDBData() ) {
			// Die existieren noch nicht
			// Jetzt ggf. in der INI-Datei und in der Kommandozeile nachsehen
			moApp.readDBArgs( args );
		}
		// Keine Daten? Dann sollte es die INI-Datei geben
		if( null == moApp.existsDBData() ) {
			moApp.setDBData( new PODBDataODBC( moApp, moApp.getIni() ) );
		}
		// Lizenzmodule
		final long loModules = 2L;
		// Lizenz eintragen
		moApp.getLicenseManager().addLicense( 4, loModules );
		try {
			// DBInstanz besorgen lassen und (ggf. hierueber) eine Verbindung aufbauen lassen
			JPOGetDBInterface.getDBInstance();
			//
			// So, fuer alles in dieser Klasse sind wir durch, jetzt schauen, ob die Resourcen alle
			// da sind
			moApp.readAllResources();
		} catch( Exception ex1 ) {
			LOG.error("Unexpected error", ex1);
			// Dieser Fehler ist aber ploetzlich!
			JOCErrorHandler.showMessageDialog( loSplashScreen, ex1.getMessage(),
					JOptionPane.ERROR_MESSAGE );
			//
			// Ein Fehler mit globaler Bedeutung
			JOCErrorHandler.showMessageDialog( loSplashScreen,
					JPOMessages.getString( "p_po2_PVA_fehler1" )
							+ "\n"
							+ JPOMessages.getString( "p_po2_PVA_fehler2" ),
					JOptionPane.ERROR_MESSAGE );
			// Abbruch
			moApp.exitApp();
			return;
		}
		final JPODjtFrame frm = moApp.createFrameSplit();
		// Und die 'default'-View zuweisen
		moApp.addTodoAction( new PODispLoadDefaultPlanningView( frm ), true );
		frm.show();
		loSplashScreen.closesplash();
		//
		// Rebuilt all diagrams
		frm.setRepaintable( false );
		frm.createNewUniSheet( "" );
		frm.setRepaintable( true );
		//
		// Externe ID auswerten
		final POPlanningInterfaceServiceArgs loArgs = POPlanningInterfaceServiceArgs.parse( args );
		if( null != loArgs.mstrExternalID ) {
			final POPlanningInterfaceService loService = new POPlanningInterfaceService();
			if( null != loArgs.mstrView ) {
				loService.showProjectInView( loArgs.mstrExternalID, loArgs.mstrView );
			} else {
				loService.showProject( loArgs.mstrExternalID );
			}
		}
		moApp.doPolling();
	}
}
