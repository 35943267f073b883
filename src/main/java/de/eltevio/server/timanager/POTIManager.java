/*
 * Merges progress-tracking data from client-edited projects into the stored projects and saves
 * them. For each incoming project the stored copy is loaded through the DAO, and tasks are matched
 * by ID via POProjectUtil's ID-to-process maps. For a matching task, its TI entries, control
 * status, completion, actual dates and billable demand are copied onto the stored task; all other
 * incoming data is ignored. The stored copies are then saved through the project manager in one
 * transaction, while loading by date, deleting TI data and the update check go straight to the TI
 * DAO.
 */
package de.eltevio.server.timanager;

import de.eltevio.common.util.POProjectUtil;
import de.eltevio.planout.common.dataObject.POTIData2;
import de.eltevio.planout.po2.dataObject.PO2InterfaceProcess;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.projectmanager.IPOProjectManagerDAO;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager handling access to TI data.
 */
@Service
public class POTIManager extends POBaseService implements IPOTIManager {

	private static final Logger LOG = LoggerFactory.getLogger(POTIManager.class);
		
	@Autowired
	private IPOTIManagerDAO moDAO;

	@Autowired
	private IPOProjectManager moProjectManger;

	@Autowired
	private IPOProjectManagerDAO moProjectManagerDao;

	@Override
	public Set<PO2Project2> loadProjectsAtDate(Date poDate) { 
		return moDAO.loadProjectsAtDate(poDate);
	}

	@Override
	@Transactional
	public Set<PO2Project2> saveProjects(Set<PO2Project2> project) {
		try {
		HashSet<PO2Project2> currentProjectsSetToSave = new HashSet<PO2Project2>();
		for (PO2Project2 newData: project) {
			PO2Project2 currentData = (PO2Project2)moProjectManagerDao.findObject(PO2Project2.class, newData.getID());
			Map<Long, PO2InterfaceProcess> newDataMap = POProjectUtil.getIdToProcessMap(newData);
			Map<Long, PO2InterfaceProcess> currentDataMap = POProjectUtil.getIdToProcessMap(currentData);
			for (PO2InterfaceProcess newDataProc : newDataMap.values()) {
			
				// Only tasks already present in the stored project are touched; new tasks or other
				// process kinds in the incoming data are dropped.
				if (newDataProc instanceof PO2Task2 && currentDataMap.containsKey(newDataProc.getID())) {
				
					PO2Task2 newDataTask = (PO2Task2) newDataProc;
					PO2Task2 currentDataTask = (PO2Task2) currentDataMap.get(newDataProc.getID());
					copyTIData(newDataTask, currentDataTask);
					currentDataTask.setControlStatus(newDataProc.getControlStatus());
					currentDataTask.setDegreeOfCompletion(newDataProc.getDegreeOfCompletion());
					currentDataTask.setStartDateActual(newDataProc.getStartDateActual());
					currentDataTask.setEndDateActual(newDataProc.getEndDateActual());
					currentDataTask.setBillableDemand(((PO2Task2) newDataProc).getBillableDemand());
					
				}
			}
			// The stored copy, not the incoming object, is what gets saved, so only the fields
			// copied above reach the project manager.
			currentProjectsSetToSave.add(currentData);
		}
		
		return moProjectManger.saveProjects(currentProjectsSetToSave);
		} catch(Exception ex) {
            LOG.error("Unexpected error", ex);
			// Checked exceptions are wrapped because Spring's @Transactional by default rolls back
			// only on unchecked ones.
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
			throw new RuntimeException(ex);
		}
	}

	private void copyTIData(PO2Task2 newTask, PO2Task2 currentTask) {
		Set<POTIData2> newDataTaskTIData = newTask.getTIData();
		Set<POTIData2> currentDataTaskTIData = currentTask.getTIData();
		for (POTIData2 oneNewTIData : newDataTaskTIData) {
			replaceOrAddTIData(oneNewTIData,currentDataTaskTIData);
		}
	}

	private void replaceOrAddTIData(POTIData2 newTiData, Set<POTIData2> currentDataTaskTIData) {
		// ID 0 marks a new entry: it is added and gets its create and update fields from the
		// current client ID. A nonzero ID replaces the stored entry with the same ID; if no stored
		// entry matches, the incoming entry is not added at all.
		if(newTiData.getID() == 0) {
			currentDataTaskTIData.add(newTiData);
			this.setUpdateAndCreateFields(getClientID(), newTiData);
		} else {
			for (POTIData2 oneCurrent : currentDataTaskTIData) {
				if(oneCurrent.getID() == newTiData.getID()) {
					currentDataTaskTIData.remove(oneCurrent);
					currentDataTaskTIData.add(newTiData);
					// Leaving the loop right after remove and add keeps the iterator from
					// advancing over the changed set.
					break;
				}
			}
		}
	}

	@Override
	public void deleteTiData(Set<POTIData2> data) {	
		moDAO.deleteTIData(data);
	}

	@Override
	public boolean checkForUpdate(Set<PO2Project2> projects) {		
		return moDAO.checkForUpdates(projects);
	}

}
