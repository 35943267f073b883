/*
 * Saves study-plan projects only if none was changed since the client loaded it, judged by
 * last-update time. It runs the before-save user exit, then compares each incoming project's
 * update time with the stored copy from the project manager. If all match, it saves the set
 * through the project manager, runs the after-save exit, then the exchange exits on the saved IDs,
 * and returns fresh copies reloaded from the project manager.
 */
package de.eltevio.server.studyplanningmanager;

import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.python.userexit.ServerDeleteExchange;
import de.eltevio.planout.python.userexit.ServerUpdateExchange;
import de.eltevio.planout.python.userexit.StudyplanningAfterSave;
import de.eltevio.planout.python.userexit.StudyplanningBeforeSave;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.projectmanager.POProjectManager;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;


/**
 * The POStudyplanningManager is responsible for saving "Studienplan" projects.
 * It forwards the save requests to the ProjectManager. 
 */
@Service
public class POStudyplanningManager implements IPOStudyplanningManager {

	private static final Logger LOG = LoggerFactory.getLogger(POProjectManager.class);

	@Autowired
	private IPOProjectManager moProjectManager;

	@Override
	public Set<PO2Project2> saveProjects(Set<PO2Project2> poProjects, boolean pbUpdateExchange, boolean pbDeleteExchange) throws Exception {
		Set<PO2Project2> loRetu = new HashSet<PO2Project2>();

		List<Number> loNums;
		boolean lockError = false;
		try {
			new StudyplanningBeforeSave(poProjects, pbUpdateExchange, pbDeleteExchange).execute();
			for (PO2Project2 loProj : poProjects) {
				// Times compare in milliseconds: incoming 1000 against stored 1000 passes and the
				// project gets a new timestamp, while stored 2000 sets lockError. The loop keeps
				// going after a mismatch, but then no project is saved.
				if (loProj.getCommonDataProps().getUpdatedOn().getTime() != this.moProjectManager.getProject(loProj.getID()).getCommonDataProps().getUpdatedOn().getTime()) {
					lockError = true;
				} else {
					loProj.getCommonDataProps().setUpdatedOn(new Date(System.currentTimeMillis()));
				}
				
			}
			if(!lockError) {
				Set<PO2Project2>  loProjs = moProjectManager.saveProjects(poProjects);
				new StudyplanningAfterSave(loProjs).execute();
				loNums = new Vector<Number>();
	
				for (PO2Project2 loOneProj : loProjs) {
					loNums.add(Long.valueOf(loOneProj.getID()));
				}
	
				// When both flags are set, the delete exchange runs before the update exchange,
				// each on the same list of saved project IDs.
				if (pbDeleteExchange) new ServerDeleteExchange(loNums).execute();
	
				if (pbUpdateExchange) new ServerUpdateExchange(loNums).execute();
	
				for (PO2Project2 oneProj : loProjs) {
					loRetu.add(moProjectManager.getProject(oneProj.getID()));
				}
				return loRetu;
			}
			
		} catch(Exception ex) {
			LOG.error("Unexpected error", ex);
			throw ex;
		} finally {
				// With lockError set, this throw ends the method in place of any return, so a
				// stale project shows up as an Exception with the message "Lock Already Set".
				if(lockError)
					throw new Exception("Lock Already Set");
			}
		return new HashSet<PO2Project2>();
	}

}
