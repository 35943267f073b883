/*
 * Synchronises Planout tasks with Exchange in both directions. Export runs after each project
 * save: every task whose control status is in range is written to the task or appointment folder
 * of each assigned resource that has a mail address. The item is keyed by an extended property
 * "POID#<task>.<resource>" and is updated if it already exists, otherwise created. Import runs on
 * a single scheduled thread every 30 seconds when the integration is active in "Auto" mode. It
 * reads all tagged items from every distinct resource mailbox, maps them back to tasks by the ID
 * in that property, copies changed comment, dates, status and completion into the tasks, and saves
 * only the projects that changed. Most methods are synchronized on the service, so an import and
 * an export never run at the same time.
 */
package de.eltevio.server.outlookSynchronisation;

import de.eltevio.common.util.POProjectUtil;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.dataObject.PO2InterfaceProcess;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Resource2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.planout.po2.dataObject.PO2TaskResource;
import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.exchangemanager.POExchangeConfiguration;
import de.eltevio.server.main.IPOAfterProjectSaveCall;
import de.eltevio.server.outlookSynchronisation.api.POExchangeAPI;
import de.eltevio.server.projectmanager.IPOProjectManager;
import de.eltevio.server.resourcemanager.IPOResourceManager;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.core.enumeration.service.TaskStatus;
import microsoft.exchange.webservices.data.credential.WebCredentials;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class POOutlookSynchronisationService2 implements IPOOutlookSynchronisationService2, IPOAfterProjectSaveCall {

	private static final Logger LOG = LoggerFactory.getLogger(POOutlookSynchronisationService2.class);
	/**
	 * Formats dates to the minute, so the import compares dates as strings and ignores differences
	 * of seconds or less.
	 */
	private SimpleDateFormat moDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	@Autowired
	private IPOResourceManager moResMan;

	@Autowired
	private IPOProjectManager moProjectManager;

	@Autowired
	private IPOOutlookSynchronisationService2DAO moDao;

	@Autowired
	private IPOUsermanager moUserManager;

	@Autowired
	private IPOCalendarManager moCal;

	/**
	 * A single worker thread means scheduled imports never overlap one another.
	 */
	private final ScheduledExecutorService moExec = Executors.newScheduledThreadPool(1, daemonFactory("PLANOUT-OutlookSync"));

	/**
	 * Threads are named prefix plus a counter, e.g. "PLANOUT-OutlookSync-1", and are daemons so
	 * they do not keep the JVM alive.
	 */
	private static ThreadFactory daemonFactory(String namePrefix) {
		AtomicInteger n = new AtomicInteger();
		return r -> {
			Thread t = new Thread(r, namePrefix + "-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		};
	}

	/**
	 * Activate system, start import thread
	 */
	@PostConstruct
	private void onInitSystem() {
		// First import after 60 seconds, then every 30 seconds measured from start to start.
		moExec.scheduleAtFixedRate(new Importer(), 60, 30, TimeUnit.SECONDS);
	}

	/**
	 * Deactivate system, stop thread for import
	 */
	@PreDestroy
	private void onDestroy() {
		// Interrupts the running import and waits up to five seconds; if interrupted while
		// waiting, it restores the flag instead of swallowing it.
		moExec.shutdownNow();
		try {
			if (!moExec.awaitTermination(5, TimeUnit.SECONDS)) {
				LOG.warn("Outlook sync executor did not terminate within 5s");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Initialize by iterating over all resources with mail address and get all tasks and appointments from each resource, then import all found items
	 */
	private void initialImport() {

		// Errors in building the connection or in importing are logged, and the next scheduled run
		// tries again.
		try {
			POExchangeConfiguration loConfig = this.getConfig();
			POExchangeAPI api = new POExchangeAPI(this.getExchangeService(loConfig), loConfig.getDefaultTaskFolder(), loConfig.getDefaultAppointmentFolder());

			ArrayList<Item> loItems = new ArrayList<>();
			Set<String> loProcessedResources = new HashSet<>();

			for (PO2Resource2 loR : this.moResMan.getAllResources()) {
				try {
					// Mailboxes are compared in upper case, so two resources sharing an address
					// differing only by case are read once.
					if ((loR.getEmailTo() != null) && loR.getEmailTo().length() > 0 && !loProcessedResources.contains(loR.getEmailTo().toUpperCase())) {
						loItems.addAll(api.getAllPlanoutTasksFromFolder(api.getDefaultTaskFolderDifferentUser(loR.getEmailTo())));
						loItems.addAll(api.getAllPlanoutAppointmentsFromFolder(api.getDefaultAppointmentFolderDifferentUser(loR.getEmailTo())));
						loProcessedResources.add(loR.getEmailTo().toUpperCase());
					}
				} catch (Exception ex) {
					// One failing mailbox is logged and skipped, so the others are still
					// collected.
					LOG.error("Unexpected error", ex);
				}
			}
			// All items from all mailboxes are imported in one batch, which means a single lookup
			// and a single save.
			this.importItems(loItems);
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
		}
	}

	/**
	 * Get Outlook integration configuration parameters
	 * 
	 * @return Configuration-settings
	 */
	public POExchangeConfiguration getConfig() {
		// Reads a fresh instance from the ini file on each call, so every import and export sees
		// the current settings.
		POExchangeConfiguration loConfig = new POExchangeConfiguration();
		loConfig.loadFromIniFile();
		return loConfig;
	}

	/**
	 * Get Exchange Service
	 * 
	 * @param loConfig
	 *            configuration settings
	 * @return Exchange connection Service
	 * @throws Exception
	 */
	private synchronized ExchangeService getExchangeService(POExchangeConfiguration loConfig) throws Exception {
		// Builds a new connection on every call from version, URL, user and password in the given
		// configuration.
		ExchangeService service = null;
		service = new ExchangeService(ExchangeVersion.valueOf(loConfig.getExchangeResponseVersion()));
		service.setUrl(new URI(loConfig.getExchangeResponseURL()));
		ExchangeCredentials credentials = new WebCredentials(loConfig.getExchangeResponseUser(), loConfig.getExchangeResponsePassword());
		service.setCredentials(credentials);
		return service;
	}

	/**
	 * Import changed items into their tasks and save the affected projects
	 * 
	 * @param poItems
	 *            to import
	 * @throws Exception
	 */
	private synchronized void importItems(ArrayList<? extends Item> poItems) throws Exception {

		// Uses its own connection only to read the PLANOUT_IDENTIFIER extended property of each
		// item.
		POExchangeConfiguration loConfig = this.getConfig();
		POExchangeAPI api = new POExchangeAPI(this.getExchangeService(loConfig), loConfig.getDefaultTaskFolder(), loConfig.getDefaultAppointmentFolder());

		Map<Long, Item> loTaskIDToTaskMap = new HashMap<>();
		// Keyed by task ID only; of the items for the same task from different resources, e.g.
		// "POID#42.7" and "POID#42.9", the one modified last is kept and applied.
		for (Item t : poItems) {
			String propVal = (String) api.getExtendedPropertyValue(t, "PLANOUT_IDENTIFIER");
			// Einträge des Exchange-Managers (Art "Table") tragen dieselbe Eigenschaft mit der
			// bloßen Objekt-ID, z.B. "990001"; sie gehören zu keinem Vorgang.
			if (null == propVal || !propVal.startsWith("POID#")) {
				continue;
			}
			long llTaskID = this.parseTaskIDFromIdentifier(propVal);
			if (!loTaskIDToTaskMap.containsKey(llTaskID) || t.getLastModifiedTime().after(loTaskIDToTaskMap.get(llTaskID).getLastModifiedTime())) {
				loTaskIDToTaskMap.put(llTaskID, t);
			}
		}

		// Loads only the projects that contain the referenced tasks; the ID-to-project map is
		// later used to resolve which projects to save.
		Set<PO2Project2> loProjects = this.moDao.selectProjectByTaskIDs(loTaskIDToTaskMap.keySet());
		Map<Long, PO2Project2> loProjectMap = new HashMap<>();
		for (PO2Project2 loProj : loProjects) {
			loProjectMap.put(loProj.getID(), loProj);
		}
		Map<Long, PO2InterfaceProcess> loIdToProcMap = POProjectUtil.getIdToProcessMap(loProjects);

		// Iterate over the found tasks
		Set<Long> loProjToSave = new HashSet<>();
		for (Long loTaskID : loTaskIDToTaskMap.keySet()) {
			Item loItem = loTaskIDToTaskMap.get(loTaskID);
			PO2InterfaceProcess loProc = loIdToProcMap.get(loTaskID);
			// Items whose ID has no loaded process, or whose process is not a PO2Task2, are
			// ignored.
			if ((null != loItem) && (null != loProc) && loProc instanceof PO2Task2) {
				PO2Task2 loTask = (PO2Task2) loProc;
				if (loItem instanceof Task) {
					Task loTaskItem = (Task) loItem;
					// The Exchange start is snapped to the start of its work-calendar day interval
					// before comparing, and the due date to the interval end, so a task that
					// already sits on those bounds is not marked changed.
					String lstrStartExchange = this.moDateFormat
							.format(JPOInterface.getAppExt().getWorkCalendar().getDayObject(loTaskItem.getStartDate()).getIntervalFrom());
					String lstrStartTask = this.moDateFormat.format(loTask.getStartDate());
					String lstrEndExchange = this.moDateFormat.format(JPOInterface.getAppExt().getWorkCalendar().getDayObject(loTaskItem.getDueDate()).getIntervalTo());
					String lstrEndTask = this.moDateFormat.format(loTask.getEndDate());

					// An empty Exchange body never clears the Planout comment; a non-empty one
					// replaces it only if different.
					if (StringUtils.isNotEmpty(loTaskItem.getBody().toString()) && !Objects.equals(loTask.getUserComment(), loTaskItem.getBody().toString())) {
						loTask.setUserComment(loTaskItem.getBody().toString());
						loProjToSave.add(loTask.getProjectFK());
					}
					if (!lstrStartTask.equals(lstrStartExchange)) {
						loTask.setStartDate(JPOInterface.getAppExt().getWorkCalendar().getDayObject(loTaskItem.getStartDate()).getIntervalFrom());
						loProjToSave.add(loTask.getProjectFK());
					}
					if (!lstrEndTask.equals(lstrEndExchange)) {
						loTask.setEndDate(JPOInterface.getAppExt().getWorkCalendar().getDayObject(loTaskItem.getDueDate()).getIntervalTo());
						loProjToSave.add(loTask.getProjectFK());
					}
					// Statuses that exchangeToPOStatus does not map become 0 and are then compared
					// like any other value.
					int liStat = this.exchangeToPOStatus(loTaskItem.getStatus());
					if (loTask.getControlStatus() != liStat) {
						loTask.setControlStatus(liStat);
						loProjToSave.add(loTask.getProjectFK());
					}

					// Exchange uses 0 to 100 and the task uses a fraction, e.g. 50 percent becomes
					// 0.5; a missing task value counts as 0.0.
					double loComp = loTaskItem.getPercentComplete();
					double loTaskComp = loTask.getDegreeOfCompletion() == null ? 0.0 : Double.valueOf(loTask.getDegreeOfCompletion());
					float lfComp = (float) loComp / 100;
					if (lfComp != loTaskComp) {
						loTask.setDegreeOfCompletion(lfComp);
						loProjToSave.add(loTask.getProjectFK());
					}
				} else if (loItem instanceof Appointment) {
					// Appointments carry no status or completion, so only comment, start and end
					// are imported from them.
					Appointment loApp = (Appointment) loItem;
					String lstrStartExchange = this.moDateFormat
							.format(JPOInterface.getAppExt().getWorkCalendar().getDayObject(loApp.getStart()).getIntervalFrom());
					String lstrStartTask = this.moDateFormat.format(loTask.getStartDate());
					String lstrEndExchange = this.moDateFormat.format(JPOInterface.getAppExt().getWorkCalendar().getDayObject(loApp.getEnd()).getIntervalTo());
					String lstrEndTask = this.moDateFormat.format(loTask.getEndDate());

					if (StringUtils.isNotEmpty(loApp.getBody().toString()) && !Objects.equals(loTask.getUserComment(), loApp.getBody().toString())) {
						loTask.setUserComment(loApp.getBody().toString());
						loProjToSave.add(loTask.getProjectFK());
					}
					if (!lstrStartTask.equals(lstrStartExchange)) {
						loTask.setStartDate(JPOInterface.getAppExt().getWorkCalendar().getDayObject(loApp.getStart()).getIntervalFrom());
						loProjToSave.add(loTask.getProjectFK());
					}
					if (!lstrEndTask.equals(lstrEndExchange)) {
						loTask.setEndDate(JPOInterface.getAppExt().getWorkCalendar().getDayObject(loApp.getEnd()).getIntervalTo());
						loProjToSave.add(loTask.getProjectFK());
					}
				}
			}
		}
		// Each changed project is saved once, however many of its tasks changed.
		Set<PO2Project2> loToSave = new HashSet<>();
		for (Long loProj : loProjToSave) {
			loToSave.add(loProjectMap.get(loProj));
		}
		this.moProjectManager.saveProjects(loToSave);
	}

	/**
	 * Convert Exchange to Planout Status
	 * 
	 * @param stat
	 * @return converted status
	 */
	private synchronized int exchangeToPOStatus(TaskStatus stat) {
		// Maps each Exchange status through the status mapping of internal values 300, 200, 250
		// and 100; any other Exchange status returns 0.
		if (stat.equals(TaskStatus.Completed)) {
			return ((int) JPOInterface.getAppExt().getStatusMapping().getExternalStatus(300L));
		} else if (stat.equals(TaskStatus.InProgress)) {
			return ((int) JPOInterface.getAppExt().getStatusMapping().getExternalStatus(200L));
		} else if (stat.equals(TaskStatus.WaitingOnOthers)) {
			return ((int) JPOInterface.getAppExt().getStatusMapping().getExternalStatus(250L));
		} else if (stat.equals(TaskStatus.NotStarted)) {
			return ((int) JPOInterface.getAppExt().getStatusMapping().getExternalStatus(100L));
		} else {
			return 0;
		}
	}

	/**
	 * Export the tasks of the saved {@link PO2Project2} to Exchange as tasks or appointments
	 */
	@Override
	public synchronized void afterProjectSave(PO2Project2 poProject) {
		// Configuration is read on every save, so export stops as soon as the integration is
		// switched off.
		POExchangeConfiguration loConfig = this.getConfig();
		if (loConfig.getExchangeResponseActive()) {
			try {

				POExchangeAPI api = new POExchangeAPI(this.getExchangeService(loConfig), loConfig.getDefaultTaskFolder(), loConfig.getDefaultAppointmentFolder());

				// Covers all tasks at every depth of the project, not just the top level.
				Set<PO2Task2> loTasksInProject = POProjectUtil.getAllSubProcsRecursiv(poProject);
				for (PO2Task2 loT : loTasksInProject) {

					// Only tasks whose control status lies in the export range reach Exchange.
					if (this.checkExportConditions(loT)) {
						// determine the resources for the task
						Set<PO2Resource2> loTarRets = this.getExportResourcesForTask(loT);
						for (PO2Resource2 loRes : loTarRets) {
							try {
							String lstrResMail = loRes.getEmailTo();
							// factory identifier
							String lstrIdent = this.factoryPOIdentifier(loT, loRes);
							// determine the subject
							String lstrSubject = loT.getProject().getShortName() + " " + loT.getShortName();
							// determine the body
							String lstrBody = loT.getUserComment();
							// The exchange type decides the target folder; tasks with any other
							// type are not exported.
							if (loT.getExchangeType().equals("task")) {
								Folder loTargetFolder = api.getDefaultTaskFolderDifferentUser(lstrResMail);
								Task loTask = api.getTaskFromFolderByPlanoutExtendedProperty(loTargetFolder, lstrIdent);
								// Converts the fraction to a whole percentage, truncating, e.g.
								// 0.457 becomes 45; a missing value exports 0.
								int liDegreeOfCompletion = (int) (100f * (loT.getDegreeOfCompletion() == null ? 0 : loT.getDegreeOfCompletion()));
								Date loDue = loT.getEndDate();
								Date loStart = loT.getStartDate();
								// Control status 2 is exported as InProgress, 3 as
								// WaitingOnOthers, and every other status as null.
								TaskStatus loStatus = (loT.getControlStatus() == 2) ? TaskStatus.InProgress
										: ((loT.getControlStatus() == 3) ? TaskStatus.WaitingOnOthers : null);
								// An existing item found by identifier is updated in place, so
								// repeated saves do not create duplicates.
								if (null != loTask) {
									api.updatePlanoutTask(loTargetFolder, loTask, lstrSubject, lstrBody, liDegreeOfCompletion, loDue, loStart, loStatus);
								} else {
									api.createPlanoutTask(loTargetFolder, lstrSubject, lstrBody, lstrIdent, liDegreeOfCompletion, loDue, loStart, loStatus);
								}
							} else if (loT.getExchangeType().equals("appointment")) {
								Folder loFolder = api.getDefaultAppointmentFolderDifferentUser(lstrResMail);
								Appointment loAppoint = api.getAppointmentFromFolderByPlanoutExtendedProperty(loFolder, lstrIdent);
								// Appointments follow the same rule: created on the first export,
								// updated after that.
								if (null == loAppoint) {
									api.createPlanoutAppointment(loFolder, loT.getStartDate(), loT.getEndDate(), lstrSubject, lstrBody, lstrIdent);
								} else {
									api.updatePlanoutAppointment(loFolder, loAppoint, loT.getStartDate(), loT.getEndDate(), lstrSubject, lstrBody);
								}
							}
							} catch (Exception ex) {
								LOG.error("Unexpected error", ex);
							}
						}
					}
				}
			} catch (Exception ex) {
				LOG.error("Unexpected error", ex);
			}
		}
	}

	/**
	 * Parses a long value from identifier
	 * 
	 * @param pstrIdentifier
	 * @return Parsed long value
	 */
	private synchronized long parseTaskIDFromIdentifier(String pstrIdentifier) {
		// Skips the five-character "POID#" prefix and reads up to the first dot, e.g. "POID#42.7"
		// gives 42; the resource part is discarded.
		return Long.parseLong(pstrIdentifier.substring(5, pstrIdentifier.indexOf('.')));
	}

	/**
	 * Factory string PLANOUT-Identifier
	 * 
	 * @param poTask
	 * @param poRes
	 * @return String planout-identifier
	 */
	private synchronized String factoryPOIdentifier(PO2Task2 poTask, PO2Resource2 poRes) {
		// Must stay in step with parseTaskIDFromIdentifier and the first service's search string,
		// e.g. task 42 and resource 7 give "POID#42.7".
		return "POID#" + poTask.getID() + "." + poRes.getID();
	}

	/**
	 * Retrieves all resources with mail-address for a task
	 * 
	 * @param poTask
	 * @return resources with mail address
	 * @throws Exception
	 */
	private Set<PO2Resource2> getExportResourcesForTask(PO2Task2 poTask) throws Exception {
		Set<PO2Resource2> loRet = new HashSet<PO2Resource2>();

		// Loads the full resource map once per call and resolves each assignment through it.
		Map<Long, PO2Resource2> loAllRes = this.moResMan.getAllResourceMap();

		for (PO2TaskResource loTaskRes : poTask.getTaskResources()) {
			PO2Resource2 loTargetRes = loAllRes.get(loTaskRes.getResourceFK());
			// Assignments to unknown resources or to resources without a mail address are dropped;
			// the set removes repeated resources.
			if ((null != loTargetRes) && loTargetRes.getEmailTo() != null && loTargetRes.getEmailTo().length() > 0) {
				loRet.add(loTargetRes);
			}
		}

		return loRet;
	}

	/**
	 * Check export conditions for task
	 * 
	 * @param poTask
	 * @return true if export is enabled
	 */
	private synchronized boolean checkExportConditions(PO2Task2 poTask) {
		// Control status 1, 2 or 3 enables export; 0 and 4 or higher do not.
		return (poTask.getControlStatus() >= 1) && (poTask.getControlStatus() < 4);
	}

	/**
	 * Periodic importer
	 */
	class Importer extends Thread {

		/**
		 * Runs import und synchronization with outlook
		 */
		@Override
		public void run() {
			// Reads the configuration on every tick, so switching the mode away from "Auto" or
			// deactivating the integration pauses imports without restarting the executor.
			POExchangeConfiguration loConfig = POOutlookSynchronisationService2.this.getConfig();
			if (loConfig.getExchangeResponseActive() && ("Auto").equals(loConfig.getMode())) {
				POOutlookSynchronisationService2.this.initialImport();
			}
		}
	}
}
