/*
 * Exports one or more projects together with all resources into a file through MpxjProjectBuilder,
 * and the user picks the location in a save dialog. When no adapter was passed, executeAction
 * collects every readable project diagram on the sheet. Otherwise it uses the given adapter and
 * stops with a message if that project is not readable. Resources are fetched by ID, sorted and
 * added before the projects. The project metadata and file name come from the single project or,
 * when there are several, from the sheet name.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtProjectDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.mpxj.MpxjProjectBuilder;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODispMpxjExport extends JPODispatchAction {

	private static final Logger LOG = LoggerFactory.getLogger(PODispMpxjExport.class);

	DateFormat lDate = new SimpleDateFormat("EEE dd.MM.yy");
	protected JPODjtSheet moSheet;
	protected POProjectAdapter projectAdapter;
	/**
	 * Projects to export, filled by executeAction either from the sheet entries or from the single
	 * adapter.
	 */
	private List<POProjectAdapter> projectAdapters = new ArrayList<>();

	public PODispMpxjExport(JPODjtSheet sheet, JPODjtFrame frame, POProjectAdapter poAdapt) {
		this.moSheet = sheet;
		this.m_pFrame = frame;
		this.projectAdapter = poAdapt;
	}

	@Override
	public void executeAction() {
		DjtTableEntry[] mTableArray = moSheet.getTable().getEntries();
		String fileName = new String();
		// A null adapter means the whole sheet is exported; unreadable projects on it are skipped
		// without any message.
		if (projectAdapter == null) {
			for (final DjtTableEntry entry : mTableArray) {
				if (entry instanceof JPODjtProjectDiagram) {
					Object object = ((JPODjtProjectDiagram) entry).getDataObject();
					if (object instanceof PO2Project) {
						POProjectAdapter poAdapter = (POProjectAdapter) object;
						if (poAdapter.isReadable()) {
							this.projectAdapters.add((POProjectAdapter) object);
						}
					}
				}
			}
		} else {
			// With an explicit adapter, missing read rights stop the export before the calendar or
			// builder is created, and a dialog is shown instead of the entry being skipped.
			if (!this.projectAdapter.isReadable()) {
				String lstrTemp = JPOMessages.getString("p_com_DE_ungenuegRechte1") + JPOMessages.getString("p_com_DE_ungenuegRechte2");
				LOG.error(lstrTemp);
				JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), lstrTemp);
				return;
			}
			this.projectAdapters.add(this.projectAdapter);
		}

		PO2WorkCalendar2 workCalendar = null;
		MpxjProjectBuilder mpxjProjectBuilder;
		Set<Long> resourceIDs;
		try {
			// The builder is built on the system work calendar; any failure here is rethrown
			// unchecked, which ends the action.
			workCalendar = this.m_pFrame.getInterface().getBeanAccess().getCalendarManager().getSystemCalendar();
			mpxjProjectBuilder = new MpxjProjectBuilder(workCalendar);
			resourceIDs = null;
		} catch (Exception e) {
			LOG.error("e", e);
			throw new RuntimeException(e);
		}

		try {
			resourceIDs = this.m_pFrame.getInterface().getAllResourceIds();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		List<JPOInterfaceResource> poResources = new ArrayList<>();
		for (Long resourceID : resourceIDs) {
			JPOInterfaceResource poResource = this.m_pFrame.getInterface().getResource(resourceID);
			poResources.add(poResource);
		}
		// Sorting by ID gives the export a fixed resource order, whatever order the set iterates
		// in.
		poResources.sort(Comparator.comparingLong(JPOInterfaceResource::getID));
		mpxjProjectBuilder.addResources(poResources);

		// Example: with exactly one project the file and project take its name; with zero or
		// several the sheet name is used, so an empty selection still saves a file holding only
		// resources.
		if (this.projectAdapters.size() == 1) {
			mpxjProjectBuilder.setProjectMeta(this.projectAdapters.get(0).getName(), "PLANOUT Export");
			fileName = this.projectAdapters.get(0).getName();
		} else {
			mpxjProjectBuilder.setProjectMeta(this.moSheet.getName(), "PLANOUT Export");
			fileName = this.moSheet.getName();
		}

		for (POProjectAdapter poAdapter : this.projectAdapters) {
			mpxjProjectBuilder.addProject(poAdapter);
		}

		// Save errors are logged and shown to the user in a dialog.
		try {
			mpxjProjectBuilder.saveWithDialog(fileName);
		} catch (Exception e) {
			LOG.error("unexpected error", e);
			e.printStackTrace();
			JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), e.toString());
		}
	}

}
