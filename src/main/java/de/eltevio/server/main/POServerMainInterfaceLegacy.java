/*
 * Spring service behind the server's remote client calls. It registers clients and grants them a
 * licence, and it releases that licence on logout; the client ID that registerClient gets from the
 * licence server is the one logoutClient later releases. It returns and stores each user's INI
 * settings, including database connection entries, and it fans project save and delete events out
 * to every matching Spring bean and then to Python user-exit scripts. It also runs server scripts
 * and sends mail through Exchange Web Services. The injected managers and the JPA EntityManager
 * are the only state the methods share.
 */
package de.eltevio.server.main;

import de.eltevio.common.util.Printf;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.DB.PODBDataDerbyServer;
import de.eltevio.planout.common.DB.PODBDataMSSQLServer;
import de.eltevio.planout.common.DB.PODBDataOracle;
import de.eltevio.planout.common.DB.PODBDataPostgreSQL;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.PODBUser;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.exception.POAbortProjectDeleteException;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.common.exception.POFatalException;
import de.eltevio.planout.common.exception.PORemoteException;
import de.eltevio.planout.common.exception.POUnexpectedException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.license.POClientData;
import de.eltevio.planout.po2.dataObject.PO2Element;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Relation2;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.planout.python.userexit.ServerBeforeClientRegistration;
import de.eltevio.planout.python.userexit.ServerBeforeProjectDelete;
import de.eltevio.planout.python.userexit.ServerDefaultScript;
import de.eltevio.planout.python.userexit.ServerDefaultScript2;
import de.eltevio.planout.python.userexit.ServerProjectAfterSave;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.element.IElementManager;
import de.eltevio.server.exchangemanager.IPOExchangeManager;
import de.eltevio.server.exchangemanager.POExchangeConfiguration;
import de.eltevio.server.historymanager.IPOHistoryManager;
import de.eltevio.server.licensemanager.IPOLicenseManager;
import de.eltevio.server.licensemanager.POLicensemanager;
import de.eltevio.server.lockmanager.POLockmanager;
import de.eltevio.server.messaging.IPOMessagingManager;
import de.eltevio.server.messaging.POMessagingManager;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.credential.WebCredentials;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class POServerMainInterfaceLegacy extends POBaseService implements IPOServerMainInterfaceLegacy {
    private static final Logger LOG = LoggerFactory.getLogger(POServerMainInterfaceLegacy.class);

    @Autowired
    private IPOUsermanager moUsermanager;

    @Autowired
    private IPOHistoryManager moHistoryManager;

    @Autowired
    private IPOLicenseManager moLicenseManager;

    @Autowired
    private IPOExchangeManager moExchange;

    @Autowired
    private IPOProjectManager moProjectManager;

    /**
     * Used by both project triggers to find every bean implementing the after-save or
     * before-delete callback interface at call time, so new listeners need only be registered as
     * beans.
     */
    @Autowired
    private ApplicationContext moContext;

    @Autowired
    private IElementManager elementManager;

    @Autowired
    private POLockmanager lockmanager;

    /**
     * Only onInit issues queries through this container-managed EntityManager; the other methods
     * go through the injected managers or the JPOGetDBInterface singleton.
     */
    @PersistenceContext
    protected EntityManager moEntityManager;

    @Override
    @Deprecated
    public void RunServerScript(HashMap<String, String> poParameters) throws RemoteException {
        // Locks on the runtime Class object, so only one default server script runs at a time for
        // this class, whatever the caller. Any failure reaches the client as a RemoteException
        // carrying only the message text, without the cause.
        synchronized (getClass()) {
            try {
                ServerDefaultScript loScript = new ServerDefaultScript();
                loScript.setParameters(poParameters);
                loScript.execute();
            } catch (Exception e) {
                LOG.error("Unexpected error", e);
                throw new RemoteException(e.getMessage());
            }
        }
    }

    /**
     * Loads every PO2Relation2 and deletes each one whose (fromTask, toTask) pair was already seen
     * earlier in the result list, so one relation per pair is kept. Direction matters: relations A
     * 1→2, B 1→2 and C 2→1 leave A and C, and B is deleted.
     */
    private void onInit() {
        List<?> loResult = moEntityManager.createQuery("from " + PO2Relation2.class.getSimpleName()).getResultList();
        // Local key type for the duplicate check; equality and hash both use only the two task
        // IDs, never the relation ID.
        class Hlp {
            long from;
            long to;

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                // Folds each 64-bit ID into an int by XOR-ing its high and low halves, the same
                // fold that Long.hashCode uses.
                result = prime * result + (int)(from ^ (from >>> 32));
                result = prime * result + (int)(to ^ (to >>> 32));
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj)
                    return true;
                if (obj == null)
                    return false;
                if (getClass() != obj.getClass())
                    return false;
                Hlp other = (Hlp)obj;
                if (from != other.from)
                    return false;
                if (to != other.to)
                    return false;
                return true;
            }
        }
        Set<Hlp> alls = new HashSet<>();
        Set<PO2Relation2> del = new HashSet<>();
        for (Object o : loResult) {
            PO2Relation2 loRel = (PO2Relation2)o;
            Hlp h = new Hlp();
            h.from = loRel.getFromTask();
            h.to = loRel.getToTask();
            // The first relation seen for a pair stays in the set, so whichever relation the query
            // returns later is the one deleted.
            if (alls.contains(h)) {
                del.add(loRel);
            } else {
                alls.add(h);
            }
        }
        for (PO2Relation2 loRel : del) {
            // Deletes by ID through a bulk JPQL update, one statement per duplicate.
            moEntityManager.createQuery("delete from PO2Relation2 where ID = " + loRel.getID()).executeUpdate();
        }
    }

    @Override
    @Transactional
    public void callAfterProjectSaveTrigger(long projectId, long clientId) throws Exception {
        // Runs in one transaction: the bean callbacks, the mutation message and the final save all
        // share it.
        PO2Project2 project = moProjectManager.getProject(projectId);
        // A callback that throws stops the method before the script, the message and the save, and
        // the exception reaches the caller.
        for (IPOAfterProjectSaveCall loTar : moContext.getBeansOfType(IPOAfterProjectSaveCall.class).values()) {
            loTar.afterProjectSave(project);
        }
        try {
            // Failures of the user-exit script are only logged, so a broken script never blocks
            // the save.
            new ServerProjectAfterSave(project).execute();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
        }
        // Tells other clients about the change before saving, tagged with the saving client's ID
        // so that the message can be attributed.
        lockmanager.publishMutationMessage(clientId, (short) 10, projectId, (short) 3);
        moProjectManager.saveProject(project);
    }

    @Override
    public void callBeforeProjectDeleteTrigger(long plProjectID) throws Exception {
        PO2Project2 loProj = moProjectManager.getProject(plProjectID);
        // Any bean callback may veto the delete by throwing; its exception propagates unchanged.
        for (IPOBeforeProjectDeleteCall loTar : moContext.getBeansOfType(IPOBeforeProjectDeleteCall.class).values()) {
            loTar.beforeProjectDelete(loProj);
        }
        try {
            LOG.info("ServerBeforeProjectDelete start, project {}", plProjectID);
            new ServerBeforeProjectDelete(loProj).execute();
            LOG.info("ServerBeforeProjectDelete finished, project {}", plProjectID);
        } catch (POAbortProjectDeleteException ex) {
            throw ex;
        } catch (Exception ex) {
            // Also looks for an abort wrapped inside another exception. Only when none is found is
            // the error logged and the delete allowed to go on.
            POAbortProjectDeleteException loAbort = POAbortProjectDeleteException.find(ex);
            if (loAbort != null) {
                throw loAbort;
            }
            LOG.error("Unexpected error", ex);
        }
        try {
            // History cleanup runs last, only after every veto point has passed; its failures are
            // rethrown as RemoteException with the cause kept.
            moHistoryManager.callBeforeProjectDeleteTrigger(plProjectID);
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw new RemoteException(ex.getMessage(), ex);
        }
    }

    @Override
    @Deprecated
    public Date echo() throws RemoteException {
        // Returns the server's current time; a client can use it to test that the connection
        // works.
        return new Date();
    }

    @Override
    public void logoutClient(long plClientID) throws RemoteException {
        try {
            // Locks are released before the licence. If unlockAll throws, the licence release is
            // skipped, and either failure is only logged, so logout never fails for the client.
            lockmanager.unlockAll(plClientID);
            ((POSInterface)POSInterface.getInstance()).getLicenseServer().releaseLicence(plClientID);
        } catch (Exception loEx) {
            LOG.error("loEx", loEx);
        }
    }

    @Override
    public Set<PO2Element> getAllElemetns() throws Exception {
        // Delegates straight to the element manager.
        return elementManager.findAll();
    }

    /**
     * Authenticates the user by name and password, then builds a two-level map from section name
     * to a key/value table. It adds a DBInformation entry and a section for the server's DBMS,
     * holding the connection user and password read from the database for that user. It fills the
     * result into the passed object and returns that same instance.
     */
    @Override
    public PODBUser readIniValue(PODBUser poDBUser) throws Exception {
        ResultSet loRs = null;
        String lstrSection = "";
        String lstrOldSection = "";
        String lstrKey = "";
        String lstrValue = "";
        Dictionary loIniMap = new Hashtable();
        PODBUser loDBUser = poDBUser;
        long llUserID = -1;
        JPODataInterface loDB = null;
        try {
            // Zugriff auf DB Interface
            loDB = JPOGetDBInterface.getDBInstance();
        } catch (Exception ex) {
            // Code 68: without a database interface nothing else can be checked.
            throw new POFatalException(68, JPOMessages.getString("e_DB_Zugriff_getDBInstance"), ex); // $NON-NLS-1$
        }
        // Bootstrap case: before any user exists, credentials are not checked and the caller gets
        // back its own object with an empty INI map.
        if (moUsermanager.getUserCount() == 0) {
            // Users sind noch nicht angelegt!
            poDBUser.mIniMap = new Hashtable();
            return poDBUser;
        }
        llUserID = loDB.checkDBUser(poDBUser.mstrUser);
        // An unknown user name and a wrong password both raise code 67 with the same message.
        if (llUserID < 0) {
            throw new POExpectedException(67, JPOMessages.getString("str_unueltiger_user")); // $NON-NLS-1$
        }
        if (!loDB.checkDBUserPwd(poDBUser.mstrPwd)) {
            throw new POExpectedException(67, JPOMessages.getString("str_unueltiger_user")); // $NON-NLS-1$
        }
        try {
            // alle Einträge der INI_Seite bekommen
            loRs = loDB.getIniValueForUser(llUserID);
            // Relies on the rows arriving grouped by section. A new table starts whenever the
            // section differs, ignoring case, from the previous row's section; rows (db,x),
            // (db,y), (ui,z) give two tables, one holding x and y.
            while (loRs.next()) {
                lstrSection = loRs.getString("ini_section"); //$NON-NLS-1$
                lstrKey = loRs.getString("ini_key"); //$NON-NLS-1$
                lstrValue = loRs.getString("ini_value"); //$NON-NLS-1$
                // Rows with a null value are skipped entirely, so their key is absent from the map
                // rather than mapped to null.
                if (null == lstrValue) {
                    continue;
                }
                if (lstrOldSection.compareToIgnoreCase(lstrSection) != 0) {
                    loIniMap.put(lstrSection, new Hashtable());
                    ((Hashtable)loIniMap.get(lstrSection)).put(lstrKey, lstrValue);
                    lstrOldSection = lstrSection;
                } else {
                    ((Hashtable)loIniMap.get(lstrSection)).put(lstrKey, lstrValue);
                }
            }
            // Statement schliessen
            loRs.getStatement().close();
            // Einträge zu derby und einige ins eingeloggten User einfügen
            PODBData loDBData = loDB.getDBData();
            // DBInformation is a section of its own whose single key is also DBInformation. It
            // starts as the DBMS name, and the branch below overwrites it with a fixed connection
            // type.
            Map lmapDBInformation = new Hashtable();
            lmapDBInformation.put("DBInformation", loDBData.getDBMSName()); //$NON-NLS-1$
            loIniMap.put("DBInformation", lmapDBInformation); //$NON-NLS-1$
            // Client spezifische Daten übergeben (bei Derby localhost)
            if (loDBData instanceof PODBDataDerbyServer) {
                // derby client verbindung
                lmapDBInformation.put("DBInformation", "derby_client"); //$NON-NLS-1$ //$NON-NLS-2$
                // Abschnittsname holen
                String lsSection = "db_derby"; //$NON-NLS-1$
                // Abschnitt anlegen, wenn er nicht schon existiert
                if (loIniMap.get(lsSection) == null) {
                    // Creates the section only when the user has no stored entries for it, so
                    // initIniMap below works on the user's own table when one exists.
                    loIniMap.put(lsSection, new Hashtable());
                }
                // Abschnitt holen und initialisieren
                loDBData.initIniMap(JPOInterface.getInstance().getIni(), (Dictionary)loIniMap.get(lsSection));
                // db_host aus der INI oder sonst IP-Adresse des Servers
                String derbyHost = JPOInterface.getInstance().readIniMap("db_host_derby");
                // A db_host_derby value in the server INI takes precedence. Otherwise clients get
                // the server's local IP address, as seen by InetAddress.getLocalHost.
                if(StringUtils.isNotEmpty(derbyHost)) {
                    ((Map)loIniMap.get(lsSection)).put("db_host_derby", derbyHost);
                } else {                
                    ((Map)loIniMap.get(lsSection)).put("db_host_derby", InetAddress.getLocalHost().getHostAddress());
                }
                // Password aus DB Eintragen und sichtbar machen
                ((Map)loIniMap.get(lsSection)).put("db_pwd_derby", nullToEmpty(loDB.readDBPassword(llUserID))); //$NON-NLS-1$
                ((Map)loIniMap.get(lsSection)).put("db_pwdsv_derby", "1"); //$NON-NLS-1$ //$NON-NLS-2$
                // Benutzer aus DB Eintragen
                ((Map)loIniMap.get(lsSection)).put("db_user_derby", nullToEmpty(loDB.readDBUserName(llUserID))); //$NON-NLS-1$
            } else if (loDBData instanceof PODBDataOracle) {
                // orcale verbindung eintragen
                lmapDBInformation.put("DBInformation", "oracle"); //$NON-NLS-1$ //$NON-NLS-2$
                // Same steps as the Derby branch, without the host entry: ensure the section,
                // initialise it from the server INI, then set user, password and the pwdsv flag
                // "1".
                String lsSection = "db_oracle"; //$NON-NLS-1$
                // Abschnitt anlegen, wenn er nicht schon existiert
                if (loIniMap.get(lsSection) == null) {
                    loIniMap.put(lsSection, new Hashtable());
                }
                // Abschnitt holen und initialisieren
                loDBData.initIniMap(JPOInterface.getInstance().getIni(), (Dictionary)loIniMap.get(lsSection));
                // Benutzer aus DB Eintragen
                ((Map)loIniMap.get(lsSection)).put("db_user_oracle", nullToEmpty(loDB.readDBUserName(llUserID))); //$NON-NLS-1$
                // Password aus DB Eintragen und sichtbar machen
                ((Map)loIniMap.get(lsSection)).put("db_pwd_oracle", nullToEmpty(loDB.readDBPassword(llUserID))); //$NON-NLS-1$
                ((Map)loIniMap.get(lsSection)).put("db_pwdsv_oracle", "1"); //$NON-NLS-1$ //$NON-NLS-2$
            } else if (loDBData instanceof PODBDataMSSQLServer) {
                // MSSQL Server verbindung eintragen
                lmapDBInformation.put("DBInformation", "mssqlserver"); //$NON-NLS-1$
                // Same steps as the Oracle branch, under the mssqlserver keys.
                String lsSection = "db_mssqlserver"; //$NON-NLS-1$
                // Abschnitt anlegen, wenn er nicht schon existiert
                if (loIniMap.get(lsSection) == null) {
                    loIniMap.put(lsSection, new Hashtable());
                }
                // Abschnitt holen und initialisieren
                loDBData.initIniMap(JPOInterface.getInstance().getIni(), (Dictionary)loIniMap.get(lsSection));
                // Benutzer aus DB Eintragen
                ((Map)loIniMap.get(lsSection)).put("db_user_mssqlserver", nullToEmpty(loDB.readDBUserName(llUserID)));
                // Password aus DB Eintragen und sichtbar
                // machen
                ((Map)loIniMap.get(lsSection)).put("db_pwd_mssqlserver", nullToEmpty(loDB.readDBPassword(llUserID)));
                ((Map)loIniMap.get(lsSection)).put("db_pwdsv_mssqlserver", "1");
            } else if (loDBData instanceof PODBDataPostgreSQL) {
                // Postgresql verbindung eintragen
                lmapDBInformation.put("DBInformation", "postgresql"); //$NON-NLS-1$ //$NON-NLS-2$
                // Same steps as the Oracle branch, under the postgresql keys.
                String lsSection = "db_postgresql"; //$NON-NLS-1$
                // Abschnitt anlegen, wenn er nicht schon existiert
                if (loIniMap.get(lsSection) == null) {
                    loIniMap.put(lsSection, new Hashtable());
                }
                // Abschnitt holen und initialisieren
                loDBData.initIniMap(JPOInterface.getInstance().getIni(), (Dictionary)loIniMap.get(lsSection));
                // Benutzer aus DB Eintragen
                ((Map)loIniMap.get(lsSection)).put("db_user_postgresql", nullToEmpty(loDB.readDBUserName(llUserID))); //$NON-NLS-1$
                // Password aus DB Eintragen und sichtbar
                // machen
                ((Map)loIniMap.get(lsSection)).put("db_pwd_postgresql", nullToEmpty(loDB.readDBPassword(llUserID))); //$NON-NLS-1$
                ((Map)loIniMap.get(lsSection)).put("db_pwdsv_postgresql", "1"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // Code 72 for any DBMS that is not one of the four handled above; the message is
                // formatted with the DBMS name.
                throw new POFatalException(72, Printf.format(JPOMessages.getString("str_srv_DBvonSrvNichtUnter"), loDBData.getDBMSName())); //$NON-NLS-1$
            }
            // neuen User einrichten
            loDBUser.moActUser = (POSingleUser)loDB.readUser(llUserID);
            // Hashtable mitgeben
            loDBUser.mIniMap = loIniMap;
            // UserID mitgeben
            loDBUser.mlUserID = llUserID;
            // The returned object is the caller's poDBUser, now carrying the user record, the INI
            // map and the resolved ID.
            return loDBUser;
        } catch (SQLException loSQLEx) {
            LOG.error("Unexpected error", loSQLEx);
            // The DB layer maps vendor SQL errors to PO exceptions where it can; a null result
            // means no mapping exists, and a generic code 71 carrying the SQL message follows.
            POException loEx = loDB.getDBData().convertSQLException(loSQLEx);
            if (null != loEx)
                // konnte PO-Fehler ableiten, dann
                // Geschachtelte Exception, sonst
                // Unerwartete SQL-Exception
                throw new PORemoteException(loEx);
            else
                throw new POUnexpectedException(71, JPOMessages.getString("str_srv_allgDBfehler") + "\n" + JPOMessages.getString("e_SQLFehler_") + " " //$NON-NLS-1$ //$NON-NLS-2$
                        + loSQLEx.getLocalizedMessage(), loSQLEx);
        } catch (Exception loEx) {
            // Any other Exception raised inside the try ends up here as code 70.
            LOG.error("Unexpected error", loEx);
            String detail = loEx.getMessage();
            // Keeps the message informative when the exception has none; a bare
            // NullPointerException yields "java.lang.NullPointerException".
            if (detail == null || detail.isEmpty()) {
                detail = loEx.getClass().getName();
            }
            throw new POUnexpectedException(70, JPOMessages.getString("str_srv_readerrorINI") + "\n" + Printf.format(JPOMessages.getString("str_srv_msgReaderrorINI"), detail), loEx); //$NON-NLS-1$
        }
    }

    @Override
    public POClientData registerClient(String pstrApplication, String pstrUserName, String pstrClientHostName, String pstrClientIPnPort)
            throws RemoteException, POExpectedException {
        try {
            // The pre-registration user exit cannot block registration; its failures are only
            // logged.
            new ServerBeforeClientRegistration().execute();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
        }
        POClientData loData = null;
        try {
            loData = new POClientData();
            // neue lokale ID ermitteln, zugleich wird Lizenz vergeben
            POLicensemanager.LocalClientID loId = ((POSInterface)POSInterface.getInstance()).getLicenseServer().grantLicence(pstrClientHostName, pstrUserName,
                    pstrClientIPnPort, pstrApplication);
            // The client ID granted here is the key that logoutClient, clientHeartBeat and the
            // lock manager later use for this client.
            loData.setClientID(loId.getClientID());
            loData.setLicenseData(((POSInterface)POSInterface.getInstance()).getLicenseServer().getLicenseData());
            loData.setServerVersion(JPOInterface.getInstance().getVersionApp());
        } catch (POExpectedException ex) {
            LOG.error("Unexpected error", ex);
            // A refused licence reaches the client as RemoteException, not as POExpectedException,
            // with the original as cause.
            throw new RemoteException(ex.getMessage(), ex);
        }
        try {
            // The DB version is optional: if it can't be read, it is left unset and registration
            // still succeeds.
            loData.setDBVersion(JPOGetDBInterface.getDBInstance().getDBVersion());
        } catch (Exception ex) {
            LOG.error(JPOMessages.getString("str_srv_readerrorDBver"), ex);
        }
        // Looked up by bean name, the simple class name POMessagingManager, from the server
        // application singleton's context rather than the injected one.
        IPOMessagingManager loManager = (IPOMessagingManager)((PO2ServerApplication)PO2ServerApplication.getInstance()).getApplicationContext()
                .getBean(POMessagingManager.class.getSimpleName());
        loData.moContextProperties = loManager.getContextProperties();
        return loData;
    }

    @Override
    public Object runServerScript2(String pstrMethod, Map<String, Serializable> poParameters) throws RemoteException {
        try {
            // The method name selects the function inside the script; the parameters are passed on
            // unchanged.
            return new ServerDefaultScript2().runMethod(pstrMethod, poParameters);
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            // Only toString of the exception (class name plus message) reaches the client; the
            // cause is not attached.
            throw new RemoteException(ex.toString().toString());
        }
    }

    @Override
    public void sendMail(String pstrSubject, String pstrMessage, String pstrReceiver) throws RemoteException {
        try {
            POExchangeConfiguration loConfig = new POExchangeConfiguration();
            // Reads the Exchange settings from the INI file on every call, so a changed
            // configuration takes effect on the next mail without a restart.
            loConfig.loadFromIniFile();
            // The configured version string must equal an ExchangeVersion constant name exactly;
            // anything else makes valueOf throw, and the mail fails with a RemoteException.
            ExchangeService service = new ExchangeService(ExchangeVersion.valueOf(loConfig.getExchangeResponseVersion()));
            service.setUrl(new URI(loConfig.getExchangeResponseURL()));
            ExchangeCredentials credentials = new WebCredentials(loConfig.getExchangeResponseUser(), loConfig.getExchangeResponsePassword());
            service.setCredentials(credentials);
            EmailMessage email = new EmailMessage(service);
            email.setSubject(pstrSubject);
            email.setBody(MessageBody.getMessageBodyFromText(pstrMessage));
            // Exactly one recipient; the receiver string is used as given for the address.
            email.getToRecipients().add(new EmailAddress(pstrReceiver));
            email.send();
        } catch (Exception e) {
            LOG.error("Unexpected error", e);
            throw new RemoteException(e.getMessage(), e);
        }
    }

    @Override
    public String writeIniValue(PODBUser poDBUser) throws RemoteException {
        String lstrError = "";
        try {
            // The DB layer reports problems as a returned text, not as an exception; a null result
            // becomes "".
            lstrError = JPOGetDBInterface.getDBInstance().setIniValueForUser(poDBUser.mlUserID, poDBUser.mstrUser, poDBUser.mIniMap);
            return nullToEmpty(lstrError);
        } catch (Exception ex) {
            // Failures are reported only through the returned string, never thrown, so callers
            // must inspect the result.
            lstrError = JPOMessages.getString("e_DB_Zugriff_getDBInstance");
            LOG.error(lstrError);
        }
        return lstrError;
    }

    /**
     * Keeps null out of INI values and results sent to clients.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public boolean clientHeartBeat(long clientID) {
        // Delegates to the licence manager, whose boolean result is returned unchanged.
        return moLicenseManager.clientHeartBeat(clientID);
    }
}
