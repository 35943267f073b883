/*
 * Supplies the PO2 variants of the application's data objects, status tables, work calendar and
 * project loading to the common application framework. The factory methods hand out PO2 task,
 * resource, project, burden-element and relation objects. initStatusValues fills both status
 * mappings with defaults before passing them to the AppInit script. readProject and reloadProject
 * both obtain the native database interface first and return null when it cannot be obtained.
 * After a successful load, readProject also stores a copy of the project as its load status.
 */
package de.eltevio.planout.po2;

import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceBurdonElement;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.po2.dataObject.PO2BurdonElement;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Relation;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar;
import de.eltevio.planout.python.userexit.AppInit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see de.eltevio.planout.common.POApplicationExtension
 */
public class PO2AppExtension extends POApplicationExtension {

	private static final Logger LOG = LoggerFactory.getLogger(PO2AppExtension.class);

	@Override
	public JPOInterfaceProcess factoryProcess() {
		return new PO2Task();
	}

	@Override
	public JPOInterfaceResource factoryResource() {
		return new PO2Resource();
	}

	@Override
	public JPOInterfaceProject factoryProject() {
		return new PO2Project();
	}

	@Override
	public JPOInterfaceBurdonElement factoryBurdonElement() {
		return new PO2BurdonElement();
	}

	@Override
	public JPOInterfaceRelation factoryRelation() {
		return new PO2Relation();
	}

	/**
	 * Delegates to the database data object held by the JPOInterface singleton; any exception is
	 * logged and the caller receives null instead of an exception.
	 */
	@Override
	public JPODataInterface factoryDBInstance() {
		try {
			return JPOInterface.getInstance().getDBData().factoryDBInterface();
		} catch (final Exception ex) {
			LOG.error("Unexpected error", ex);
		}
		return null;
	}

	@Override
	public void initStatusValues() {
		// Each entry pairs two numbers with a localized label; the six defaults are registered
		// before the admin mapping and the script run below.
		moStatusMapping.putStatusValue(50, 0, JPOMessages.getString("l_status_unerledigt"));
		moStatusMapping.putStatusValue(100, 1, JPOMessages.getString("l_status_freigegeben"));
		moStatusMapping.putStatusValue(200, 2, JPOMessages.getString("l_status_begonnen"));
		moStatusMapping.putStatusValue(250, 3, JPOMessages.getString("l_status_unterbrochen"));
		moStatusMapping.putStatusValue(300, 4, JPOMessages.getString("l_status_beendet"));
		moStatusMapping.putStatusValue(350, 9, JPOMessages.getString("l_status_storniert"));
		initAdminStatus();
		// The AppInit script runs last, so it receives both mappings already filled with the
		// defaults above.
		final AppInit loAppInitScript = new AppInit();

		loAppInitScript.initStatusValues(moStatusMapping);
		loAppInitScript.initAdminStatusValues(moAdminStatusMapping);
	}

	/**
	 * Status Mapping für PO und DB
	 */
	private void initAdminStatus() {
		moAdminStatusMapping.putStatusValue(1, 1, JPOMessages.getString("l_status_bearbeitung"));
		moAdminStatusMapping.putStatusValue(3, 3, JPOMessages.getString("l_status_freigegeben"));
		moAdminStatusMapping.putStatusValue(6, 6, JPOMessages.getString("l_status_gesperrt"));
		moAdminStatusMapping.putStatusValue(8, 8, JPOMessages.getString("l_status_abgeschlossen"));
		moAdminStatusMapping.putStatusValue(10, 10, JPOMessages.getString("l_status_archiviert"));
	}

	@Override
	public POWorkCalendar getWorkCalendar() {
		// Lazily created on first request; later calls return the same calendar instance held in
		// moWorkCalendar.
		if (moWorkCalendar == null) {
			moWorkCalendar = new PO2WorkCalendar();
		}

		return moWorkCalendar;
	}

	@Override
	public POProjectAdapter readProject(final PDProcessTypeID poID) throws Exception {

		POProjectAdapter pProject = null;

		PODBInterfaceNativeCommon db = null;
		try {
			// A failure to get the database interface is logged and reported as null rather than
			// thrown.
			db = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
		} catch (final Exception ex) {
			LOG.error(JPOMessages.getString("p_po2_ae_keineDBverb"), ex);
			return null;
		}

		// The ID string is parsed as a long, so a non-numeric ID throws NumberFormatException out
		// of this method; null is passed where reloadProject passes the existing project.
		pProject = db.loadProjectComplete(Long.parseLong(poID.getID()), null);

		if (null != pProject) {
			try {
				// A copy with the same ID and its recursively loaded subprocesses is stored as the
				// project's load status; if this fails, it is only logged and the loaded project
				// is still returned.
				final POProjectAdapter loClone = pProject.copy(false);
				loClone.setID(pProject.getID());
				loClone.getSubProcessesRecursive(loClone.getID());
				pProject.setLoadStatus(loClone);
			} catch (final Exception ex) {
				LOG.error("Unexpected error", ex);
			}
		}
		return pProject;
	}

	@Override
	public JPOGanttProject reloadProject(POProjectAdapter poProject) throws Exception {
		PODBInterfaceNativeCommon db = null;
		try {
			db = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
		} catch (final Exception ex) {
			LOG.error(JPOMessages.getString("p_po2_ae_keineDBverb"), ex);
			return null;
		}

		final POProjectAdapter loProject = poProject;
		try {
			db.openTransaction();
			// Loads into the existing project object; if loading throws, poProject still refers to
			// the argument when the finally block runs.
			poProject = db.loadProjectComplete(poProject.getID(), poProject);
		} finally {
			// Runs on both the success and the failure path: the lock for this client and project
			// ID (lock type 10) is released, the project is marked not dirty and the transaction
			// is committed.
			JPOInterface.getInstance().getBeanAccess().getLockManager().unlock(JPOInterface.getInstance().getClientID(),
					(short) 10, loProject.getID());
			if (poProject != null) {
				poProject.setDirty(false);
			}
			db.commit();
		}

		return poProject;
	}

}
