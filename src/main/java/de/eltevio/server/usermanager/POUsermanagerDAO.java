/*
 * Loads and stores users, groups, roles and GUI components through the entity manager inherited
 * from POAbstractServerDAO, and reads free-category values through the database-interface
 * singleton. Save and delete methods first run bulk statements keyed on the object's ID to clear
 * relation rows, then call merge or remove. Loaders query a whole entity type and keep only
 * results of the expected class. Most methods are @Transactional, so a method's clearing
 * statements and its merge or remove commit or roll back as one unit.
 */
package de.eltevio.server.usermanager;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.dataObject.POGUIComponent2;
import de.eltevio.planout.common.dataObject.POGroup2;
import de.eltevio.planout.common.dataObject.PORole2;
import de.eltevio.planout.common.dataObject.PORoleGUI2;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.dataObject.POUser2;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.server.POAbstractServerDAO;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.persistence.NoResultException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class POUsermanagerDAO extends POAbstractServerDAO implements IPOUsermanagerDAO {

	private static final Logger LOG = LoggerFactory.getLogger(POUsermanagerDAO.class);

	public POUsermanagerDAO() {
		super();
		LOG.debug(JPOMessages.getString("POUsermanagerDAO.PO_Usr_mgr_DAO_erz"));
	}



	/**
	 * Fills the caller's two maps keyed by entity ID. The maps are not cleared first, so an
	 * existing entry with the same ID is replaced and any other entry stays.
	 */
	@Override
	@Transactional
	public void loadAllUsersAndGroups(Map<Long, POSingleUser2> poUsers, Map<Long, POGroup2> poGroups) throws Exception {
		List<?> loResult = moEntityManager.createQuery("from POSingleUser2").getResultList();
		ListIterator<?> loListIterator = loResult.listIterator();
		Object loOneResult = null;
		while (loListIterator.hasNext()) {
			loOneResult = loListIterator.next();
			if (loOneResult instanceof POSingleUser2) {
				POSingleUser2 loSingUser = (POSingleUser2) loOneResult;
				// The login "__SYSTEM__" is left out here, and getUserCount leaves it out of its
				// count as well.
				if (!loSingUser.getLoginName().equals("__SYSTEM__")) {
					poUsers.put((Long) loSingUser.getID(), loSingUser);
				}
			}
		}
		loResult = moEntityManager.createQuery("from POGroup2").getResultList();
		loListIterator = loResult.listIterator();
		loOneResult = null;
		while (loListIterator.hasNext()) {
			loOneResult = loListIterator.next();
			if (loOneResult instanceof POGroup2) {
				POGroup2 loGroup = (POGroup2) loOneResult;
				poGroups.put((Long) loGroup.getID(), loGroup);
			}
		}
	}

	@Override
	@Transactional
	public Set<PORole2> loadAllRoles() throws Exception {
		List<?> loResult = moEntityManager.createQuery("from PORole2").getResultList();
		Set<PORole2> loReturn = new HashSet<PORole2>();
		for ( Object loObj : loResult ) {
			if ( loObj instanceof PORole2 ) loReturn.add( (PORole2) loObj );
		}
		return loReturn;
	}



	/**
	 * Deletes the relation rows that reference this ID, then merges. REQUIRED joins the caller's
	 * transaction if there is one, so the deletes and the merge succeed or fail together.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public POUser2 saveUser(POUser2 poUser) throws Exception {
		// A POSingleUser2 loses its group-membership and resource-relation rows, and a POGroup2
		// loses its membership rows. Any other POUser2 subtype is merged with nothing deleted.
		if ( poUser instanceof POSingleUser2 ) {
			moEntityManager.createQuery( "delete POGroupUserRelation2 where singleUser.ID = " + poUser.getID() ).executeUpdate();
			moEntityManager.createQuery( "delete POUserResourceRelation where userFK = " + poUser.getID() ).executeUpdate();
		}else if ( poUser instanceof POGroup2 ) {
			moEntityManager.createQuery( "delete POGroupUserRelation2 where userGroup.ID = " + poUser.getID() ).executeUpdate();
		}
		// Callers must use the returned managed instance, not the argument they passed in.
		POUser2 loUser = moEntityManager.merge( poUser );

		return loUser;
	}
	
	

	@Override
	public List<Collection<?>> loadAllExistingFreeCatValuesUser() throws Exception {
		List<Collection<?>> loReturn = new Vector<Collection<?>>();
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_USER_FREE1_CAT ) );
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_USER_FREE2_CAT ) );
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_USER_FREE3_CAT ) );
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_USER_FREE4_CAT ) );
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_USER_FREE5_CAT ) );
		return loReturn;
	}
	

	/**
	 * remove accepts only a managed instance, so the argument is merged first. Every table row
	 * that holds this user's ID is then deleted or unlinked, and the user entity is removed last.
	 */
	@Override
	@Transactional
	public void deleteUser(POUser2 poUser) throws Exception {

		POUser2 loUser = moEntityManager.merge( poUser );
		if ( poUser instanceof POSingleUser2 ) {
			moEntityManager.createQuery( "delete POGroupUserRelation2 where singleUser.ID = " + poUser.getID() ).executeUpdate();
		}else if ( poUser instanceof POGroup2 ) {
			moEntityManager.createQuery( "delete POGroupUserRelation2 where userGroup.ID = " + poUser.getID() ).executeUpdate();
		}
		
		
		// These native statements bypass the entity manager's cache. They delete the user's rows
		// in settings, property, permission and T_CB_USER tables.
		moEntityManager.createNativeQuery("DELETE FROM T_INI WHERE USER_FK = "+loUser.getID()).executeUpdate();
		moEntityManager.createNativeQuery("DELETE FROM T_USER_PROPERTY WHERE USER_FK = "+loUser.getID()).executeUpdate();
		moEntityManager.createNativeQuery("DELETE FROM T_PERM_OBJECT WHERE USER_FK = "+loUser.getID()).executeUpdate();
		moEntityManager.createNativeQuery("DELETE FROM T_PERM_VIEW WHERE USER_FK = "+loUser.getID()).executeUpdate();
		moEntityManager.createNativeQuery("DELETE FROM T_CB_USER WHERE USER_FK = "+loUser.getID()).executeUpdate();
		moEntityManager.createNativeQuery("DELETE FROM T_PERM_TASK WHERE USER_FK = "+loUser.getID()).executeUpdate();
		moEntityManager.createNativeQuery("DELETE FROM T_PERM_RES WHERE USER_FK = "+loUser.getID()).executeUpdate();
		// Resources, tasks and overviews that point at the user are kept, and only their reference
		// is set to NULL.
		moEntityManager.createNativeQuery("UPDATE T_RES SET RESPONSIBLE_FK = NULL WHERE RESPONSIBLE_FK = "+loUser.getID()).executeUpdate();
		moEntityManager.createNativeQuery("UPDATE T_TASK SET RESPONSIBLE_FK = NULL WHERE RESPONSIBLE_FK = "+loUser.getID()).executeUpdate();
		moEntityManager.createNativeQuery("UPDATE T_OVERVIEW SET USER_FK = NULL WHERE USER_FK = "+loUser.getID()).executeUpdate();
		
		
		
		 
		moEntityManager.remove( loUser );
	}

	/**
	 * The role is merged first because remove rejects detached entities.
	 */
	@Override
	@Transactional
	public void deleteRole(PORole2 poUser) throws Exception {
		PORole2 loRole = moEntityManager.merge( poUser );
		moEntityManager.remove( loRole );
	}

	/**
	 * Runs a native count with a bound parameter and returns true when at least one T_USER row has
	 * exactly this login. The result is cast to Number because the numeric type of a native count
	 * depends on the driver.
	 */
	@Override
	@Transactional
	public boolean checkExistingLoginName(String pstrLogin) {
		Number llCoutn = null;
		llCoutn = (Number) moEntityManager.createNativeQuery( "select count(1) from T_USER WHERE PTS_LOGIN_NAME = ?1" )
				.setParameter( 1, pstrLogin ).getSingleResult();
		if ( llCoutn.intValue() > 0 ) return true;
		return false;
	}

	/**
	 * An ID of 0 counts as a new role, so no GUI rows are deleted for it. The GUIs are copied
	 * aside and the argument's collection is emptied, which also changes the caller's object. The
	 * role is merged, and each GUI then gets the merged role's ID as roleFK and is merged and
	 * added to the merged role. Example: a new role with 3 GUIs whose merged ID is 17 comes back
	 * holding 3 managed GUIs with roleFK 17, while the caller's role has an empty set.
	 */
	@Override
	@Transactional
	public PORole2 saveRole(PORole2 poRole) throws Exception {
		PORole2 loRole = poRole;
		if ( poRole.getID() != 0 ) {
			moEntityManager.createQuery( "delete from PORoleGUI2 where roleFK = " + poRole.getID() ).executeUpdate();
		}
		Set<PORoleGUI2> loSet = new HashSet<PORoleGUI2>( poRole.getRoleGUIs() );
		poRole.getRoleGUIs().clear();
		
		PORole2 loMerged = moEntityManager.merge( loRole );
		for ( PORoleGUI2 loGui2 : loSet ) {
			loGui2.setRoleFK( loMerged.getID() );
			loMerged.getRoleGUIs().add( moEntityManager.merge( loGui2 ) );
		}

		return loMerged;
	}
	
	/**
	 * Returns the role's five free-category collections in the same FREE1-to-FREE5 order as the
	 * user version.
	 */
	@Override
	public List<Collection<?>> loadAllExistingFreeCatValuesRole() throws Exception {
		List<Collection<?>> loReturn = new Vector<Collection<?>>();
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_ROLE_FREE1_CAT ) );
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_ROLE_FREE2_CAT ) );
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_ROLE_FREE3_CAT ) );
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_ROLE_FREE4_CAT ) );
		loReturn.add( JPOGetDBInterface.getDBInstance().getExistentValues( PODBInterfaceNativeCommon.T_ROLE_FREE5_CAT ) );
		return loReturn;
	}
	
	/**
	 * Returns a new Vector holding the components in query order.
	 */
	@Override
	@Transactional
	public List<POGUIComponent2> loadAllGUIComponents() throws Exception {
		List<?> loResult = moEntityManager.createQuery("from POGUIComponent2").getResultList();
		List<POGUIComponent2> loReturn = new Vector<POGUIComponent2>();
		ListIterator<?> loListIterator = loResult.listIterator();
		Object loOneRes = null;
		while ( loListIterator.hasNext() ) {
			loOneRes = loListIterator.next();
			if ( loOneRes instanceof POGUIComponent2 ) {
				loReturn.add( (POGUIComponent2) loOneRes );
			}
		}
		return loReturn;
	}
	
	/**
	 * find returns null when no role has this ID.
	 */
	@Override
	@Transactional
	public PORole2 loadRoleByID(long plRoleID) throws Exception {
		return moEntityManager.find( PORole2.class, plRoleID );
	}

	
	/**
	 * The query runs on POUser2, so it can match single users and groups. It returns -1 when
	 * nothing matches. A login shared by several rows throws from getSingleResult, because only
	 * NoResultException is caught.
	 */
	@Override
	@Transactional
	public long getIDByLoginName(String pstrLoginName) throws Exception {
		Object loResult = null;
		try {
			loResult = moEntityManager.createQuery( "select ID from POUser2 where loginName = :name" ).setParameter( "name", pstrLoginName ).getSingleResult();
		 	Number loNum = (Number)loResult;
			return loNum.longValue();
		}catch ( NoResultException ex ) {
			return -1;
		}
	}
	

	/**
	 * Returns null when no single user has this login.
	 */
	@Override
	@Transactional
	public POSingleUser2 getSingleUserByLoginName(String pstrLoginName) throws Exception {
		try {
			return (POSingleUser2) moEntityManager.createQuery("from " + POSingleUser2.class.getSimpleName() + " where loginName = :name").setParameter("name", pstrLoginName).getSingleResult();
		}catch ( NoResultException ex ) {
			return null;
		}
	}

	

	/**
	 * JPQL count returns a Long, which is cast directly. The count covers single users only,
	 * excluding "__SYSTEM__" just as loadAllUsersAndGroups does.
	 */
	@Override
	public long getUserCount() throws Exception {
		return (Long) moEntityManager.createQuery("select count(*) from " + POSingleUser2.class.getSimpleName() + " where loginName != :name").setParameter("name", "__SYSTEM__").getSingleResult();
	}



	
}
