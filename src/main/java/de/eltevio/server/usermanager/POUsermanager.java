package de.eltevio.server.usermanager;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POGUIComponent2;
import de.eltevio.planout.common.dataObject.POGroup2;
import de.eltevio.planout.common.dataObject.POGroupUserRelation2;
import de.eltevio.planout.common.dataObject.PORole2;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.dataObject.POUser2;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.planout.poServer.dataObject.POActiveClient;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.licensemanager.IPOLicenseManager;
import de.eltevio.server.lockmanager.POLockAlreadySetException;
import de.eltevio.server.lockmanager.POLockmanager;
import de.eltevio.server.lockmanager.POLockmanagerLockmessageObject;
import de.eltevio.server.universalinterface.IPOUniversalInterfaceExporter;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class POUsermanager  extends POBaseService implements IPOUsermanager  {
	private static final Logger LOG = LoggerFactory.getLogger(POUsermanager.class);
	@Autowired
	private IPOUsermanagerDAO moDAO=null;
	@Autowired
	private POLockmanager moLockManager=null;
	@Autowired
	private IPOLicenseManager moLicenseManger=null;
	@Autowired
	private IPOUniversalInterfaceExporter moExporterManager=null;
	
	private ConcurrentHashMap<Long,POSingleUser2> moSingleUserMap = new ConcurrentHashMap<Long,POSingleUser2>();
	private ConcurrentHashMap<Long,POGroup2> moGroupUserMap = new ConcurrentHashMap<Long,POGroup2>();
	/***
	 * Konstruktor, Erzeugung des Singleton-Objekts
	 */
	private POUsermanager(){
	
		
		super();
		LOG.debug(JPOMessages.getString("POUsermanager.Usr_mgr_erzeugt"));

	}
	
	
	

	/***
	 * Initialisierung des Services, muss nach dem Create aufgerufen werden
	 * 
	 * 
	 * 
	 */
	@PostConstruct
	public void initService(){

		LOG.debug(JPOMessages.getString("POUsermanager.Usr_mgr_init"));
		try{

			loadDataFromBackend();

			LOG.debug(JPOMessages.getString("POUsermanager.Usr_mgr_init"));

		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			LOG.error(JPOMessages.getString("POUsermanager.Fehler_init_Usr_mgr"));

		}
		//
		// make sure that there is a SYSTEM user
		
		try{
			
			long llID=moDAO.getIDByLoginName("__SYSTEM__");
			
			if(llID==-1){
				
				POSingleUser2 loSingleUser = new POSingleUser2();
				loSingleUser.setActiv(true);
				loSingleUser.setAdmin(true);
				loSingleUser.setPassword("<SYSTEM_PASSWORD>");
				loSingleUser.setLoginName("__SYSTEM__");
				loSingleUser.setShortName("__SYSTEM__");
				// server client id
				setUpdateAndCreateFields(-1000190L, loSingleUser);
				moDAO.saveUser(loSingleUser);
				LOG.info("User __SYSTEM__ created");
				loadDataFromBackend();
				
				
			}
			JPOInterface.getInstance().setActUser(JPOInterface.getInstance().getUser("__SYSTEM__"));
		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
		
		}
		//
		// make sure that there is a default admin user
		
		try{
			
			long llID=moDAO.getIDByLoginName("planout");
			
			if(llID==-1){
				
				POSingleUser2 loSingleUser = new POSingleUser2();
				loSingleUser.setActiv(true);
				loSingleUser.setAdmin(true);
				loSingleUser.setPassword("planout");
				loSingleUser.setLoginName("planout");
				loSingleUser.setShortName("planout");
				loSingleUser.setLongName("PLANOUT Admin");
				// server client id
				setUpdateAndCreateFields(-1000190L, loSingleUser);
				moDAO.saveUser(loSingleUser);
				LOG.info("User planout created");
				loadDataFromBackend();
				
				
				
			}
		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
		
		}
		

	}
	

	private void loadDataFromBackend(){
		try{
			ConcurrentHashMap<Long,POSingleUser2> loUsers = new ConcurrentHashMap<Long,POSingleUser2>();
			ConcurrentHashMap<Long,POGroup2> loGroups = new ConcurrentHashMap<Long,POGroup2>();
			moDAO.loadAllUsersAndGroups(loUsers, loGroups);
			moSingleUserMap.clear();
			moSingleUserMap.putAll(loUsers);
			moGroupUserMap.clear();
			moGroupUserMap.putAll(loGroups);
			
		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
		}
	}


	/***
	 * Wird vom Container beim Release des Services aufgerufen 
	 * 
	 * 
	 */
	@PreDestroy
	public void destroy(){
		LOG.debug(JPOMessages.getString("POUsermanager.Usr_mgr_zerstoert"));


	}


	/***
	 * Gibt die Anzahl der Nutzerobjekte zurück
	 * 
	 * 
	 * @return Anzahl der Nutzerobjekte
	 * @throws Exception
	 */
	@Override
	public synchronized long getUserCount() throws Exception{

		try{

			return moDAO.getUserCount();

		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}
	}



	/***
	 * Liefert alle im System verfügbaren Rollen
	 * 
	 * 
	 * @return	Eine Menge von PORole2-Objekten
	 * @throws Exception
	 */
	@Override
	public synchronized Set<PORole2> getAllRoles() throws Exception{

		try{
			return moDAO.loadAllRoles();
		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;

		}

	}







	/**
	 * Liefert ein Einzelnutzerobjekt anhand des übergebenen Parameters zurück
	 * 
	 * @param plID
	 * @return das gesuchte POSingleUser2-Objekt, null wenn nicht vorhanden
	 */
	@Override
	public synchronized POSingleUser2 findSingleUser(long plID) {

		for(POSingleUser2 user:moSingleUserMap.values()){

			if(user.getID()==plID){

				return user;
			}
		}
		try{
			long llSysUserID=moDAO.getIDByLoginName("__SYSTEM__");
			if(llSysUserID!=plID)
				return null;
			return moDAO.getSingleUserByLoginName("__SYSTEM__");
		}catch(Exception e){
			LOG.error("Unexpected error", e);
			return null;
		}
		
	}




	/***
	 * Liefert alle im System verfügbaren Einzelnutzer- und Gruppenobjekte
	 * 
	 * 
	 * @return	Eine Menge von POUser2-Objekten
	 */
	@Override
	public synchronized Set<POUser2> getAllGroupsAndUsers(){
		Set<POUser2> loReturnvalue = new HashSet<POUser2>();
		
			synchronized (this) {
			loReturnvalue.addAll(moGroupUserMap.values());
			loReturnvalue.addAll(moSingleUserMap.values());
		}
		return loReturnvalue;
	

	}


	/***
	 * Liefert alle im System verfügbaren Einzelbenutzerobjekte
	 * 
	 * 
	 * @return	Eine Menge von POSingleUser2-Objekten
	 */
	@Override
	public synchronized Set<POSingleUser2> getAllSingleUsers(){
		
		return new HashSet<POSingleUser2>(moSingleUserMap.values());
	

	}




	/***
	 * Speichert den übergebenen Nutzer in der Datenbank 
	 * 
	 * @param poUserToSave der zu speichernde Nutzer
	 * @return Das gespeicherte Nutzerobjekt
	 * @throws Exception
	 */
	@Override
	public synchronized POUser2 saveUser(long plClientID, POUser2 poUserToSave) throws Exception{

		POActiveClient loClient = checkActiveClient(plClientID);
		try{
			
			synchronized (this) {
				//
				// replikation: 3 = update, 5 = create
				short lstrMutation=3;
				
				if(poUserToSave.getID()==0){
					
					lstrMutation=5;
				}
				
				
				
				// create daten lückenhaft?
				poUserToSave.getCommonDataProps().updateCreationFields(loClient.mstrUserName);
				// Erzeugungsdaten bei Groups-Member setzen
				Set<POGroupUserRelation2> loGroups = null;
				if (poUserToSave instanceof POSingleUser2)
					loGroups = ((POSingleUser2) poUserToSave).getGroups();
				if (poUserToSave instanceof POGroup2)
					loGroups = ((POGroup2) poUserToSave).getUsers();
				if (null != loGroups)
					for (POGroupUserRelation2 loRel : loGroups) {
						if (loRel.getUpdateAndCreateFields().isCreationClear())
							loRel.getUpdateAndCreateFields().updateCreationFields(loClient.mstrUserName);
					}
				POUser2 loSaved = (POUser2) moDAO.saveUser(poUserToSave);
				loadDataFromBackend();
				short loObjecttype = 0;
				// calculate object type: 1 = single user, 2 = group
				if (moSingleUserMap.containsKey( loSaved.getID())) {
					loObjecttype =  1;
				}
				if (moGroupUserMap.containsKey( loSaved.getID())) {
					loObjecttype =  2;
				}
				moLockManager.publishMutationMessage(plClientID,loObjecttype, loSaved.getID(), lstrMutation);
				moLockManager.unlock(plClientID,loObjecttype, loSaved.getID());
				
				if (loSaved instanceof POSingleUser2){
					this.moExporterManager.exportSingleUser(loSaved.getID());
					return moSingleUserMap.get(loSaved.getID());
					
				}
				else{
					this.moExporterManager.exportGroupUser(loSaved.getID());
					return moGroupUserMap.get(loSaved.getID());
				}
					
			}
			

		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}

	}


	/***
	 * Gibt alle Nutzer und Gruppen in einer Map zurück, die aktuell gesperrt sind
	 * 
	 * @return	Eine Map von Nutzer- bzw. Gruppen-IDs und aktuellen Sperrobjekten
	 */
	@Override
	public synchronized Map<Long, POLockmanagerLockmessageObject> getAllUserAndGroupLocks(){
		
		// 1 = single user, 2 = group
		Map<Long, POLockmanagerLockmessageObject> loLocks= moLockManager.getCurrentLocksByType((short) 1);
		loLocks.putAll(moLockManager.getCurrentLocksByType((short) 2));
		
		return loLocks;
	}



	/***
	 * Löscht den übergebene Nutzer oder die Gruppe aus der Datenbank 
	 * 
	 * @param poUser
	 * @throws Exception
	 */
	@Override
	public synchronized void deleteUser(POUser2 poUser) throws Exception{
		try{
			moDAO.deleteUser(poUser);
			loadDataFromBackend();

		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}
	}


	/***
	 * Prüft, ob ein Nutzer mit dem übergebenen LoginName existiert
	 * 
	 * 
	 * @param pstrLoginName
	 * @return	liefert true, wenn der Name gefunden wurde, ansonsten false
	 * @throws Exception
	 */
	@Override
	public synchronized boolean checkExistingLoginName(String pstrLoginName) throws Exception{
		try{
			return moDAO.checkExistingLoginName(pstrLoginName);
		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}
	}




	/***
	 * Liefert alle Freicodewerte vorhandener Einzelnutzer und Gruppen
	 * 
	 * @return	Eine Liste von Collection-Objekten
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public synchronized List<Collection<?>>  getAllExistingFreeCatValuesUser() throws Exception{

		try{
			return moDAO.loadAllExistingFreeCatValuesUser();

		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}
	}

	/***
	 * Liefert die Freicode-Werte für Rollen aus
	 * 
	 * @return	Eine Liste von Collection-Objekten
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public synchronized List<Collection<?>> getAllExistingFreeCatValuesRole() throws Exception{

		try{
			
			return moDAO.loadAllExistingFreeCatValuesRole();

		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}





	}



	/**
	 * Methode um den ersten Admin anzulegen
	 * Diese Methode darf nur aufgerufen werden, wenn es noch keinen Nutzer gibt
	 */
	/* (non-Javadoc)
	 * @see de.eltevio.server.usermanager.IPOUsermanager#createSimpleAdmin(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public synchronized void createSimpleAdmin(String shortName, String longName,
			String password, String loginName)
			throws Exception {
		LOG.debug(JPOMessages.getString("POUsermanager.Erster_Admin_erzeugt") + shortName + "@" + loginName);
		try
		{

			if(getUserCount() > 0)
				throw new Exception(JPOMessages.getString("POUsermanager.Aufruf_Methode") +
						JPOMessages.getString("POUsermanager.PO_Usr_mgr_creatSimpleAdmin") +	
						JPOMessages.getString("POUsermanager.init_Sys_zulaessig"));
			POSingleUser2 admin = new POSingleUser2();
			admin.setShortName(shortName);
			admin.setLongName(longName);
			admin.setPassword(password);
			admin.setLoginName(loginName);
			admin.setActiv(true);
			admin.setAdmin(true);
			this.saveUser(this.getClientID(),admin);
			loadDataFromBackend();

		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}



	}


	/***
	 * Sperrt ein Nutzer bzw. eine Gruppe über den Lockmanager
	 * 
	 * 
	 * @param plUserID
	 * @return	true, wenn die Sperre gesetzt werden konnte, ansonsten false
	 */
	@Override
	public synchronized boolean lockUser(long plClientID, long plUserID){
		short loObjecttype = 0;
		// calculate object type: 1 = single user, 2 = group
		if (moSingleUserMap.containsKey( plUserID)) {
			loObjecttype =  1;
		}
		if (moGroupUserMap.containsKey( plUserID)) {
			loObjecttype =  2;
		}
		
		try{
			// neither user nor group found - nothing to lock
			if(loObjecttype==0)
				return true;
			
			moLockManager. setLock(plClientID,loObjecttype, plUserID, null);
			return true;
		}catch(POLockAlreadySetException e){
			LOG.debug(e.getMessage());
			return false;

		}
		
	}
	
	
	/***
	 * Hebt die Sperre eines Nutzers bzw. einer Gruppe auf
	 * 
	 * 
	 * @param plUserID
	 */
	@Override
	public synchronized void unlockUser(long plClientID, long plUserID){
		
		
		
		
		
		
		short loObjecttype = 0;
		// calculate object type: 1 = single user, 2 = group
		if (moSingleUserMap.containsKey( plUserID)) {
			loObjecttype =  1;
		}
		if (moGroupUserMap.containsKey( plUserID)) {
			loObjecttype =  2;
		}
		
		try{
			if(0!=loObjecttype)
				moLockManager.unlock(plClientID,loObjecttype, plUserID);
		}catch(Exception e){
			LOG.error(e.getMessage());
		}
		
	}
	


	/*****
	 * Prüft das Password auf Richtigkeit
	 * 
	 * @param pstrPassword
	 * @param pstrLogin
	 * @param pbOnlyAdmin
	 * @return	true, wenn das Passwort zutrifft, ansonsten false
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("deprecation")
	public synchronized boolean checkPassword(String pstrPassword, String pstrLogin, boolean pbOnlyAdmin)
	throws Exception {
		POSingleUser loUser=null;

		
		loUser = JPOInterface.getInstance().getUser(pstrLogin);
		
		
		if(loUser == null || !loUser.isAktiv()){
			return false;
		}else{
			if(pbOnlyAdmin && !loUser.isAdmin()){
				return false;
			}
			
			// special check for SYSTEM login
			if ("__SYSTEM__".equals(loUser.getPTSLoginName()) && "<SYSTEM_PASSWORD>".equals(pstrPassword))
				return true;
			String pstrTempPass = (loUser.getPTSPassword() == null) ? null : loUser.getPTSPassword();
			return(pstrTempPass != null && pstrTempPass.equals(pstrPassword));
		}
		
		
	}

	
	/*****
	 * Prüft das Password auf Richtigkeit
	 * 
	 * @param pstrPassword
	 * @param pstrLogin
	 * @return	true, wenn das Passwort zutrifft, ansonsten false
	 * @throws Exception
	 */
	@Override
	public synchronized boolean checkPassword(String pstrPassword, String pstrLogin)
	throws Exception {

		
		return checkPassword(pstrPassword, pstrLogin, false);
	}








	/***
	 * Sperrt eine Rolle im Lockmanager
	 * 
	 *
	 * @param piRoleID
	 * @return	true, wenn die Sperre gesetzt werden konnte, ansonsten false
	 * @throws Exception
	 */
	@Override
	public synchronized boolean lockRole(long plClientID, long piRoleID) throws Exception{

		try{

			PORole2 loRole=moDAO.loadRoleByID(piRoleID);
			if(null!=loRole){

				// 3 = role
				moLockManager.setLock(plClientID,(short) 3, piRoleID, null);
			}
			return true;
		}catch(POLockAlreadySetException e){
			LOG.debug(e.getMessage());
			return false;

		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}
	}

	/***
	 * Hebt die Sperre auf einer Rolle im Lockmanager auf 
	 * 
	 * 
	 * @param plRoleID
	 * @throws Exception
	 */
	@Override
	public synchronized void unlockRole(long plClientID, long plRoleID) throws Exception{
		try{
			// 3 = role
			moLockManager.unlock(plClientID,(short) 3, plRoleID);

		}

		catch(Exception e){
			LOG.error(e.getMessage());
		}
	}




	/***
	 * Speichert ein neue/editierte Rolle in der Datenbank 
	 * 
	 * 
	 * @param poRole
	 * @return	Die gespeicherte Rolle
	 * @throws Exception
	 */
	@Override
	public synchronized PORole2 saveRole(long plClientID, PORole2 poRole) throws Exception{
		try{
			POActiveClient loClient = checkActiveClient(plClientID);
			poRole.getCommonDataProps().updateCreationFields(loClient.mstrUserName);
			unlockRole(plClientID, poRole.getID());
			PORole2 loRole= moDAO.saveRole(poRole);
			loadDataFromBackend();
			return loRole;
		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}
	}




	/***
	 * Löscht die übergebene Rolle aus der Datenbank
	 * 
	 * 
	 * @param poRole
	 * @throws Exception
	 */
	@Override
	public synchronized void deleteRole(long plClientID, PORole2 poRole) throws Exception{

		checkActiveClient(plClientID);

		moDAO.deleteRole(poRole);
		// die Benutzer der Rolle stehen jetzt ohne Rolle in der Datenbank
		loadDataFromBackend();

	}






	/***
	 * Liefert alle GUI-Komponenten, die in der Datenbank existieren
	 * 
	 * 
	 * @return		Eine Liste von POGUIComponent2-Objekten
	 */
	@Override
	public synchronized List<POGUIComponent2> getAllGUIComponents() throws Exception{
		// Daten mit Strukturinformationen erzeugen
		try{

			HashMap<String,POGUIComponent2> loCompMapping = new HashMap<String,POGUIComponent2>();
			List<POGUIComponent2> loData = moDAO.loadAllGUIComponents();

			Collections.sort(loData, new Comparator<POGUIComponent2>(){

				@Override
				public int compare (POGUIComponent2 o1, POGUIComponent2 o2){

					return (o1.getIdentifier().compareTo(o2.getIdentifier()));

				}

			});

			for(POGUIComponent2 loComp:loData){

				loCompMapping.put(loComp.getIdentifier(), loComp);
			}

			for (POGUIComponent2 loComp:loData){
				int liLastIndexOfDot = loComp.getIdentifier().lastIndexOf(".");
				String lstrParent = loComp.getIdentifier().substring(0,liLastIndexOfDot>=0?liLastIndexOfDot:loComp.getIdentifier().length());
				LOG.debug(lstrParent);
				if (!lstrParent.equals(loComp.getIdentifier())) {
					loCompMapping.get(lstrParent).getChildren().add(loComp);
				}
			}


			return loData;


		}catch(Exception ex){
			LOG.error("Unexpected error", ex);
			throw ex;
		}
	}




	@Override
	public synchronized long getIDByLoginName(String pstrLoginName) throws Exception {
			return moDAO.getIDByLoginName(pstrLoginName);
		
	}




	@Override
	public synchronized boolean checkExistingLoginName(long plUserID, String pstrLoginName) throws Exception {
		
		long llID=moDAO.getIDByLoginName(pstrLoginName);
		if(llID!=-1 && llID!=plUserID)
			return true;
		return false;
		
	}




	@Override
	public synchronized Map<Long, POSingleUser2> getAllSingleUsersMap() {
		Map<Long, POSingleUser2> loUsers= new HashMap<Long, POSingleUser2>();
		for(Long llID:moSingleUserMap.keySet()){
			loUsers.put(llID, moSingleUserMap.get(llID));
			
		}
		return loUsers;
	}




	@Override
	public synchronized Map<Long, POGroup2> getAllGroupsMap() {
		Map<Long, POGroup2> loGroups= new HashMap<Long, POGroup2>();
		for(Long llID:moGroupUserMap.keySet()){
			loGroups.put(llID, moGroupUserMap.get(llID));
			
		}
		return loGroups;
		
	}

	
	
	
	


	@Override
	public synchronized POSingleUser2 getSingleUserByID(long plUserID) throws Exception {
	
		return moSingleUserMap.get(plUserID);
	}




	@Override
	@SuppressWarnings("unchecked")
	@Transactional(propagation = Propagation.REQUIRED)
	public synchronized Set<? extends POUser2> batchSaveUsers(Set<? extends POUser2> poUsers) throws Exception {
		
		// run through all instances and set the update and create fields (server client id)
		setUpdateAndCreateFieldsForProbs(-1000190L,poUsers);
		Set<POUser2> loReturnValues = new HashSet<POUser2>();
		for(POUser2 loOneUser: poUsers){
			loReturnValues.add(moDAO.saveUser(loOneUser));
			
		}
		
		
		loadDataFromBackend();
		
		
		return (Set<? extends POUser2>) loReturnValues;
	}




	@Override
	public int changePassword(String pstrUser, String pstrOldPassword, String gstrNewPassword) throws Exception{
		long llID=getIDByLoginName(pstrUser);
		if(-1!=llID){
			POSingleUser2 loSingleUsder=getSingleUserByID(llID);
			if(null!=loSingleUsder){
				if(loSingleUsder.getPassword().equals(pstrOldPassword)){
					loSingleUsder.setPassword(gstrNewPassword);
					// server client id
					saveUser(-1000190L, loSingleUsder);
					return 0;

				}else{
					return 2;

				}


			}else{
				return 1;

			}

		}else{

			return 1;
		}
	}




	@Override
	public synchronized POSingleUser2 findSingleUser(String pstrLogin) {
		for(POSingleUser2 loUs:moSingleUserMap.values()){
			if(loUs.getLoginName().equals(pstrLogin))
				return loUs;
		}
		return null;
	}




	@Override
	public synchronized POGroup2 findGroup(String pstrShortName) {
		for(POGroup2 loG:moGroupUserMap.values()){
			if(loG.getShortName().equals(pstrShortName))
				return loG;
		}
		return null;
	}




	@Override
	public PORole2 findRole(String pstrShortName) throws Exception {
		
		for(PORole2 loG:moDAO.loadAllRoles()){
			if(loG.getShortName().equals(pstrShortName))
				return loG;
		}
		return null;
	}




	@Override
	public void copyUserSettings(long userID, List<Long> toUsers) throws Exception {
		HashMap<?, ?> loMap=JPOGetDBInterface.getDBInstance().readApplicationProperties(userID);
		List<POAppProperty> loPros = new Vector<POAppProperty>();
		for(Object loObj:  loMap.values()){
			POAppProperty loProp = (POAppProperty) loObj;
			// property 29 is not copied
			if(loProp.mlID!=29 ){
				loPros.add(loProp);
			}
			
			
		}

		for(int i =0; i< toUsers.size();i++){
			
			Long llToUserID = ((Number) toUsers.get(i)).longValue();
			JPOGetDBInterface.getDBInstance().writeApplicationProperties(loPros,llToUserID.longValue());
		}
		
	}

	
}
