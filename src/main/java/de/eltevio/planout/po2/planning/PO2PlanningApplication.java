package de.eltevio.planout.po2.planning;

import com.dlsc.djt.gantt.DjtGanttChart;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispLoadDefaultPlanningView;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.PO2LicenseManager;
import de.eltevio.planout.po2.gui.PO2Frame;
import de.eltevio.planout.po2.portCommunicator.provider.PortCommunicatorProvider;
import de.eltevio.planout.poClient.POAppClientBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.xml.ws.Endpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application fuer PO2. In dieser Applikation laeuft ein Projektplanungsfenster
 * (mit der Moeglichkeit Projekt zu sehen oder zu planen).
 *
 */
public class PO2PlanningApplication extends POAppClientBase {

	/**
	 * Logger for this class
	 */
	private static final Logger LOG = LoggerFactory.getLogger( PO2PlanningApplication.class );

	/**
	 * Konstruktor mit der gegebenen Extension
	 */
	protected PO2PlanningApplication( POApplicationExtension poAppExtension ) {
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
			mJPOInterface = new PO2PlanningApplication( new PO2AppExtension() );
			mJPOInterface.postInitialize();
		}
		return mJPOInterface;
	}

	/**
	 * Hauptprogramm fuer die PO2-Anwendung.
	 * @param args java.lang.String[]
	 */
	@SuppressWarnings( { "boxing" } )
	public static void main( String args[] ) {
		LOG.info("Main PO2PlanningApplication.main() called");
		mstrApplication = OCApplicationType.PO2;
		if( !checkJavaVersion( 1.6 ) ) {
			return;
		}
		// Splashscreen aufbauen
		showSplash( "/" + POResourceLoader.getImagePath()
				+ "planung-splash.png", JPOMessages.getString( "l_FrameTitlePO2" ) );
		setSplashStatusText( JPOMessages.getString( "str_po2_PA_ladeprogdat" ) );
		// Kommandozeile
		mstrArgs = args;
		// Singleton-Instanz besorgen
		final PO2PlanningApplication moApp = (PO2PlanningApplication) getInstance();
		// SystemInfo ins Logfile schreiben
		moApp.writeSystemInfoToLog();
		// Gibt es schon DB-Parameter, die irgendwo her gesetzt sein koennen?
		PODBData loDBData = null;
		if( null == moApp.existsDBData() ) {
			// Die existieren noch nicht
			// Jetzt ggf. in der INI-Datei und in der Kommandozeile nachsehen
			loDBData = moApp.readDBArgs( args );
		}		
		// Lizenzmodule
		final long loModules = 4L;
		// Lizenz eintragen
		moApp.getLicenseManager().addLicense( 4, loModules );
		try {
			// DBInstanz besorgen lassen und (ggf. hierueber) eine Verbindung aufbauen lassen
			if( null != moApp.getContext() ) {
				setSplashStatusText( JPOMessages.getString( "str_po2_PA_verbherst" ) );
				PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface
						.getDBInstance();
				//
				// So, fuer alles in dieser Klasse sind wir durch, jetzt schauen, ob die Resourcen alle
				// da sind
				setSplashStatusText( JPOMessages.getString( "str_po2_PA_datenpufferfuellen" ) );
				moApp.readAllResources();
				JPOInterfaceResource.loadAllCapacity();
				// Die Feldinhalte der freien Katalogspalten einlesen
				for( int j = 0; j < loDB.getFreeCatColumnsTask().length; j++ ) {
					loDB.getExistentValues( loDB.getFreeCatColumnsTask()[j] );
				}
			}
		} catch( Exception ex1 ) {
			LOG.error("Unexpected error", ex1);
			// Dieser Fehler ist aber ploetzlich!
			JOCErrorHandler.showMessageDialog( moSplash, ex1.getMessage(),
					JOptionPane.ERROR_MESSAGE );
			//
			// Ein Fehler mit globaler Bedeutung
			JOCErrorHandler
					.showMessageDialog( moSplash, JPOMessages.getString( "p_po2_PA_fehler1" )
											+ "\n"
											+ JPOMessages.getString( "p_po2_PA_fehler2" ),
							JOptionPane.ERROR_MESSAGE );
			// Abbruch
			moApp.exitApp();
			return;
		}
		setSplashStatusText( JPOMessages.getString( "str_po2_PA_initProgfenster" ) );
		//
		// Jetzt neue Instanz erzeugen
		final JPODjtFrame frm = moApp.createFrameSplit();
		// Und die 'default'-View zuweisen
		moApp.addTodoAction( new PODispLoadDefaultPlanningView( frm ), true );
		frm.show();
		closeSplash();
		//
		// Rebuilt all diagrams
		frm.setRepaintable( false );
		frm.createNewUniSheet( "" );
		frm.setRepaintable( true );
		// Port-Daten holen
		//
		// optionale Datei client.properties aufmachen und den Schluessel
		// CommunicationPort pruefen
		final Properties loProper = new Properties();
		try {
			final File loFile = new File( "client.properties" );
			if( loFile.exists() ) {
				final FileInputStream loFileIn = new FileInputStream( loFile );
				try {
					loProper.load( loFileIn );
				} finally {
					loFileIn.close();
				}
				try {
					String lstrPort = (String) loProper.getProperty( "CommunicationPort" );
					if( null != lstrPort ) {
						try {
							final int liPort = Integer.parseInt( lstrPort );
							// Interface aufmachen fuer Kommunikation mit
							// anderen Programmen
							final PortCommunicatorProvider loProv = new PortCommunicatorProvider(
									liPort );
							loProv.start();
							LOG.debug( JPOMessages.getString( "p_po2_PA_startportKom" ) );
						} catch( NumberFormatException e ) {
							LOG.warn( JPOMessages.getString( "p_po2_PA_errorparsePort" )
									+ lstrPort );
						}
					}
				} catch( Exception ex ) {
					LOG.error("Unexpected error", ex);
				}
			} else {
				LOG.info( JPOMessages.getString( "p_po2_PA_datNichtGef1" )
									+ JPOMessages.getString( "p_po2_PA_datNichtGef2" ) );
			}
		} catch( IOException ex ) {
			LOG.error( JPOMessages.getString( "p_po2_PA_errorVerarb" ), ex );
		}
		// Jetzt die Kommandozeilenoptionen testen
		for( int j = 0; j < args.length; j++ ) {
			if( args[ j ].equalsIgnoreCase( "-load" ) ) {
				if( args.length <= j + 1 ) {
					LOG.error( JPOMessages.getString( "p_po2_PA_IDgefordert1" )
										+ JPOMessages.getString( "p_po2_PA_IDgefordert2" )
										+ JPOMessages.getString( "p_po2_PA_IDgefordert3" ) );
				} else {
					// Ein Projekt ID ist gegeben
					try {
						int liID = Integer.parseInt( args[ j + 1 ] );
						final JPOGanttProject loProj = JPOInterface.getInstance().getProject(
								new PDProcessTypeID( liID, 2 ) );
						frm.addProjectToMultiSheet( loProj, frm.getGanttChart().getSheet() );
					} catch( Exception ex ) {
						LOG.error("Unexpected error", ex);
					}
				}
			}
		}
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
		//
		// Interface aufmachen als WebService
		try {
			final InputStream loIn = POPlanningInterfaceService.class
					.getResourceAsStream( "/client.properties" );
			// Initial den internen Port nutzen, falls nicht gegeben
			int llPort = 19123;
			if( null != loIn ) {
				final Properties loProp = new Properties();
				try {
					loProp.load( loIn );
				} finally {
					loIn.close();
				}
				if( loProp.containsKey( "WSPort" ) ) {
					final String lstrPort = loProp.getProperty( "WSPort" );
					try {
						llPort = Integer.parseInt( lstrPort );
					} catch( Exception ex ) {
						LOG.error( "Der WSPort aus der Datei client.properties konnte nicht als Ganzzahl interpretiert werden" );
					}
				}
			}
			final String lstrURL = "http://" + InetAddress.getLocalHost().getHostName() + ":"
									+ llPort + "/PO2PlanningViewControl";
			LOG.info( "Erstelle Client WS als " + lstrURL );
			// create the publisher
			Endpoint.publish( lstrURL, new POPlanningInterfaceService() );
		} catch( Exception ex ) {
			LOG.debug( "ex", ex );
		}
		moApp.doPolling();
	}

	/**
	 * Methode fuer die Erzeugung des Frame. Fuer PO2 wird ein PO2-Frame angelegt.
	 * @return a new frame
	 */
	@Override
	protected JPODjtFrame frameFactory( DjtGanttChart poGanttChart ) {
		// Ist dem Frame bereits eine Sheet zugewiesen worden?
		if( null == poGanttChart ) {
			// Nein: legt eine neue an
			JPODjtFrame loFrm = new PO2Frame();
			return loFrm;
		} else {
			// Ja: nutze die Sheet
			JPODjtFrame loFrm = new PO2Frame( poGanttChart );
			return loFrm;
		}
	}

	/**
	 * Die DB-Verbindung wird aufgebaut und geprueft. Bei Fehlern wird eine
	 * Exception ausgeloest.
	 * @param dbInterface Die DB-Verbindungsdaten
	 * @throws Exception bei Problemen
	 */
	@Override
	public void initDBInstance( JPODataInterface dbInterface ) throws Exception {
		super.initDBInstance( dbInterface );
		// nun testen wir, ob der Server denn nun einen Kalender hat
		try {
			dbInterface.readCalendar();
		} catch( Exception ex ) {
			if( !( ex instanceof POException )
									|| ( (POException) ex ).getErrno() != 79L ) {
				LOG.error("Unexpected error", ex);
				//
				// Fehlerhinweis
				JOCErrorHandler.showMessageDialog( JOptionPane.getRootFrame(),
						JPOMessages.getString( "mb_BK_konnte_nicht_gelesen_werden" ),
						JOptionPane.ERROR_MESSAGE );
				//
				// Absprung
				throw new Exception( JPOMessages.getString( "e_Verbindungsaufbau_fehlgeschlagen" ) );
			} else {
				// Fehler 79 wird nur protokolliert
				LOG.error( "ex", ex );
			}
		}
		// Default Units...
		setProperty( "units", "kt", "0" );
	}

	/**
	 * Liefert den LicenseManager
	 * @return JPOLicenseManager
	 */
	@Override
	public JPOLicenseManager getLicenseManager() {
		if( null == m_nLicenseManager ) {
			m_nLicenseManager = new PO2LicenseManager();
		}
		return m_nLicenseManager;
	}
}
