/*
 * Provides the PO2 project object: its dialog, popup menus, date setters and audit properties,
 * plus the project's discard and permanent delete logic. discardChanges permanently deletes
 * processes that are still new and clears all change flags. deletePermanent first runs a
 * pre-delete trigger that may abort the deletion. It then deletes the project and its view in one
 * database transaction, and only after the commit removes every process and the project from the
 * in-memory structures.
 */
package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.DB.PODBInterfaceNativeCommon;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogProjekt;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.Listeners.POProjectTemplatePropup;
import de.eltevio.planout.common.Visualisierung.POTemplateSheet;
import de.eltevio.planout.common.dataObject.IPOTIProcess;
import de.eltevio.planout.common.dataObject.POTIStructure;
import de.eltevio.planout.common.exception.POAbortProjectDeleteException;
import de.eltevio.planout.common.gui.POInfoDialogInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POTICalculationType;
import de.eltevio.planout.po2.gui.PO2ProjectPopup;
import de.eltevio.planout.po2.gui.dialog.PO2DialogProject;

import java.awt.Frame;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tauscht anwendungsspezifisch Daten
 * 
 * @see de.eltevio.planout.common.dataObject.IPOTIProcess
 * @see de.eltevio.planout.common.gui.POInfoDialogInterface
 */
public class PO2Project extends JPOInterfaceProject implements IPOTIProcess, POInfoDialogInterface {

	private static final Logger LOG = LoggerFactory.getLogger(PO2Project.class);

	@Override
	public POTIStructure getTIDisplayData(POTICalculationType poCalcType) {
		// Not supported here: a debug message is logged and null is returned.
		LOG.debug(JPOMessages.getString("e_Funktion_nicht_impl"));
		return null;
	}

	@Override
	public JPODjtDataDiagram createDiagAndEntry(JPODjtSheet sheet) {
		JPODjtDataDiagram diag = super.createDiagAndEntry(sheet);
		// Template sheets get the template popup; every other sheet gets the PO2 project popup.
		if (sheet instanceof POTemplateSheet) {
			// Im Fall der Vorlagen braucht man ein anderes Popup-Menu.
			diag.setPopupMenu(POProjectTemplatePropup.class);
		} else {
			diag.setPopupMenu(PO2ProjectPopup.class);
		}
		return diag;
	}

	/**
	 * Entsorgt unnoetige Aenderungen.
	 */
	@Override
	public void discardChanges() throws Exception {
		JPOInterface.getInstance();

		// Iterates a shallow copy, so the loop is unaffected if a deletion changes m_vProcesses.
		Vector loProcesses = (Vector) m_vProcesses.clone();

		// Wir gehen die Teilprozesse die noch am DP haengen mal durch.
		for (int i = 0; i < loProcesses.size(); i++) {
			JPOInterfaceProcess proc = (JPOInterfaceProcess) loProcesses.get(i);
			// The precision-planning tasks are copied into a set before iterating, which also
			// removes duplicates; new ones are deleted before their parent process is checked.
			for (JPOInterfaceProcess loPrecProc : new HashSet<JPOInterfaceProcess>(proc.getPricisionPlanningTasks())) {
				if (loPrecProc.isNew()) {
					deleteProcessPermanent(loPrecProc);
				}
			}
			if (proc.isNew()) {
				deleteProcessPermanent(proc);
			}
			// Every remaining process is marked unchanged, whether or not it was deleted, and the
			// project itself is marked unchanged last.
			proc.setChanged(false);
		}
		setChanged(false);
	}

	@Override
	protected PODialogProjekt createOptionDialog(Frame parent, String title, boolean modal, boolean ab_disabled) {
		return new PO2DialogProject(parent, title, modal, ab_disabled);
	}

	@Override
	public void setStartDate(long nStartDate) {
		// The start and end setters store the raw millisecond value and mirror it as a Date into
		// m_DPIProcess.
		mlStartDate = nStartDate;
		m_DPIProcess.setStartDate(new Date(nStartDate));
	}

	@Override
	public void setEndDate(long nEndDate) {
		m_nEndDate = nEndDate;
		m_DPIProcess.setEndDate(new Date(nEndDate));
	}

	/** Beim loeschen von Projekten die Projektmappe Datenbankbank Aufraeumend */
	@Override
	public void deletePermanent() throws Exception {
		JPOInterface loInterface = JPOInterface.getInstance();
		final PODBInterfaceNativeCommon loDB = (PODBInterfaceNativeCommon) JPOGetDBInterface.getDBInstance();
		try {
			try {
				// den Löschvorgang abbrechen, wenn der Trigger dies verlangt.
				LOG.info("callBeforeProjectDeleteTrigger start, project {}", getID());
				loInterface.getBeanAccess().getMainManager().callBeforeProjectDeleteTrigger(getID());
				LOG.info("callBeforeProjectDeleteTrigger finished, deleting project {}", getID());
			} catch (final Exception ex) {
				// Only a POAbortProjectDeleteException found among the thrown exceptions stops the
				// deletion; any other trigger failure is logged and the deletion continues.
				final POAbortProjectDeleteException loAbort = POAbortProjectDeleteException.find(ex);
				if (loAbort != null) {
					throw loAbort;
				}
				LOG.error("Unexpected error", ex);
			}

			LOG.info("deleteProjectComplete start, project {}", getID());
			// The project and its view are deleted in one transaction; on any failure it is rolled
			// back and the exception rethrown, before any in-memory structure is touched.
			loDB.openTransaction();
			try {
				// Main Project Delete
				loDB.deleteProjectComplete(this);
				LOG.info("deleteProjectComplete finished, project {}", getID());

				// Delete View
				loDB.deleteProjectView(getID());
				LOG.info("deleteProjectView finished, project {}", getID());

				loDB.commit();
				LOG.info("DB delete committed, project {}", getID());
			} catch (final Exception ex) {
				loDB.rollback();
				throw ex;
			}

			// Objekte aus den Verwaltungsstrukturen entfernen.
			Vector loProcesses = (Vector) m_vProcesses.clone();
			loProcesses.addAll(0, m_vDeletedProcs);
			Vector<JPOInterfaceProcess> loPPProcs = new Vector<JPOInterfaceProcess>();
			for (Object loObj : loProcesses) {
				if (loObj instanceof JPOInterfaceProcess) {
					loPPProcs.addAll(((JPOInterfaceProcess) loObj).getPricisionPlanningTasks());
				}
			}
			loProcesses.addAll(loPPProcs);
			LOG.info("removeProcessInternal start, {} processes, project {}", loProcesses.size(), getID());
			for (int i = 0; i < loProcesses.size(); i++) {
				JPOInterfaceProcess proc = (JPOInterfaceProcess) loProcesses.get(i);
				// Each process is removed from this project and from the interface's process
				// registry; the project itself is removed only after all of its processes.
				removeProcessInternal(proc);
				loInterface.removeProcessInternal(proc.getTypeID());
			}
			loInterface.removeProject(getTypeID(), false);
			LOG.info("deletePermanent finished, project {}", getID());
		} catch (final Exception ex) {
			// An abort exception found here is rethrown as itself; every other exception is
			// rethrown unchanged.
			final POAbortProjectDeleteException loAbort = POAbortProjectDeleteException.find(ex);
			if (loAbort != null) {
				throw loAbort;
			}
			throw ex;
		}
	}

	@Override
	public Date getCreatedOn() {
		// The audit getters read the CREATEDON, CREATEDBY, UPDATEDON and UPDATEDBY entries of the
		// project's property map.
		return (Date) getPropertyObject("CREATEDON");
	}

	@Override
	public String getCreatedBy() {
		return getProperty("CREATEDBY");
	}

	@Override
	public Date getUpdatedOn() {
		return (Date) getPropertyObject("UPDATEDON");
	}

	@Override
	public String getUpdatedBy() {
		return getProperty("UPDATEDBY");
	}

	@Override
	public boolean isTableEditable() {
		// Always reports the table as editable.
		return true;
	}
}
