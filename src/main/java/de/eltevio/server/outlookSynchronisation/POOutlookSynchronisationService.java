/*
 * Runs a background thread that, every five seconds, reloads the Exchange configuration and, when
 * the response feature is active in "Auto" mode, walks every non-template project. For each
 * unfinished task and each assigned resource that has a mail address, it searches that resource's
 * Exchange calendar for appointments tagged with the task/resource identifier. It hands each match
 * to ServerReceiveOutlookAppointment, then runs ServerCreateOutlookTask, and finally saves the
 * project. The thread runs from bean construction until destroy clears bRunning and interrupts it.
 */
package de.eltevio.server.outlookSynchronisation;

import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.python.userexit.ServerCreateOutlookTask;
import de.eltevio.planout.python.userexit.ServerReceiveOutlookAppointment;
import de.eltevio.server.common.POBaseService;
import de.eltevio.server.exchangemanager.POExchangeConfiguration;

import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.search.CalendarView;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Main MS-Exchange Synchronization Service
 */
@Service
public class POOutlookSynchronisationService extends POBaseService {

	private static final Logger LOG = LoggerFactory.getLogger(POOutlookSynchronisationService.class);
	/**
	 * Controlls Synchronisation Thread
	 */
	private volatile boolean bRunning = false;

	/**
	 * Created and started in initService; destroy interrupts it to cut the five-second sleep
	 * short.
	 */
	private Thread outlookSynchronize;
	/**
	 * One instance is reused and reloaded from the ini file on every pass, so configuration
	 * changes take effect on the next cycle without a restart.
	 */
	POExchangeConfiguration loConfig = new POExchangeConfiguration();
	/**
	 * Replaced by a new connection for every project in a pass; the last one built stays here
	 * until the next pass.
	 */
	ExchangeService service = null;

	@PostConstruct
	private void initService() {
		// Set before the thread starts so the loop condition holds at its first check.
		bRunning = true;
		outlookSynchronize = new Thread() {
			@Override
			public void run() {
				while (bRunning) {

					try {
						// The pause comes before every pass, so the first synchronisation starts
						// about five seconds after startup.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						// Restores the interrupt flag and ends the thread; this is how destroy
						// stops a thread that is sleeping.
						Thread.currentThread().interrupt();
						return;
					}

					try {
						loConfig.loadFromIniFile();
						if (loConfig.getExchangeResponseActive()) {
							if (("Auto").equals(loConfig.getMode())) {
								Set<Long> projects = JPOInterface.getInstance().getAllProjectIds();
								for (Long poID : projects) {
									// Each project gets its own connection built from the
									// configuration just loaded; the one before it is closed.
									if (service != null) {
										service.close();
									}
									service = new ExchangeService(ExchangeVersion.valueOf(loConfig.getExchangeResponseVersion()));
									service.setUrl(new URI(loConfig.getExchangeResponseURL()));
									ExchangeCredentials credentials = new WebCredentials(loConfig.getExchangeResponseUser(), loConfig.getExchangeResponsePassword());
									service.setCredentials(credentials);

									JPOGanttProject loProc = JPOInterface.getInstance().getProject(new PDProcessTypeID(poID.longValue(), 2));

									// do not sync templates
									if (loProc.isTemplate()) {
										continue;
									}

									Vector<PO2Task> childs = new Vector<>();
									// Flattens the whole task tree of the project into one list,
									// parents before their children.
									getChildsRecursive(loProc, null, childs);

									Iterator<PO2Task> tskIt = childs.iterator();

									while (tskIt.hasNext()) {
										PO2Task tsk = tskIt.next();
										// skip finished tasks
										if (tsk.getStatus() == 300L) {
											continue;
										}

										Vector<JPOInterfaceResource> resources = new Vector<>();
										Iterator<Long> loIt = tsk.getProcessResources().keySet().iterator();
										while (loIt.hasNext()) {
											resources.add(JPOInterface.getInstance().getResource(loIt.next()));
										}

										Iterator<JPOInterfaceResource> resIt = resources.iterator();

										while (resIt.hasNext()) {
											JPOInterfaceResource loRes = resIt.next();

											// Resources without a mail address have no calendar to
											// search and are skipped entirely.
											if ((loRes.getMailsTO()) != null && loRes.getMailsTO().length() != 0) {

												// Widens the search window by 50 days on each side
												// of the task, e.g. a task from day 100 to day 120
												// of the year is searched from day 50 to day 170.
												Calendar loCal = Calendar.getInstance();
												loCal.setTime(tsk.getStartDateAsDate());
												loCal.add(Calendar.DAY_OF_YEAR, -50);
												Date loStartTimeView = loCal.getTime();

												loCal.setTime(tsk.getEndDateAsDate());
												loCal.add(Calendar.DAY_OF_YEAR, 50);
												Date loEndTimeView = loCal.getTime();

												// The identifier joins task ID and resource ID, e.g.
												// task 42 and resource 7 give "POID#42.7", so each
												// resource's copy is found separately.
												Vector<Appointment> foundApp = getAppointmentWithName(loRes.getMailsTO(), "POID#" + tsk.getID() + "." + loRes.getID(), loStartTimeView.getTime(),
														loEndTimeView.getTime(), service);

												Iterator<Appointment> it = foundApp.iterator();
												while (it.hasNext()) {
													Appointment app = it.next();
													if (app != null) {
														new ServerReceiveOutlookAppointment(tsk, loRes, app).execute();
													}
												}

												// Runs for every resource with a mail address,
												// whether or not a matching appointment was found,
												// and always after the received appointments were
												// applied.
												new ServerCreateOutlookTask(tsk, loRes, service).execute();

											}
										}

									}
									// Saves once per project, after all of its tasks and resources
									// were processed.
									loProc.checkSaveChanges(true, true);
								}

							}
						}

					} catch (Exception e) {
						// A failure anywhere in a pass ends that pass, including the remaining
						// projects; the loop continues and retries after the next sleep.
						LOG.error("Unexpected error", e);
					}
				}
			}
		};
		// A daemon thread does not keep the JVM alive at shutdown.
		outlookSynchronize.setDaemon(true);
		outlookSynchronize.setName("PLANOUT-OutlookSynchronize");
		outlookSynchronize.start();
	}

	/**
	 * Collects tasks in pre-order: called with a project it adds its top-level tasks, called with
	 * a task it adds that task's children, recursing into each. E.g. a project with A (children
	 * A1, A2) and B yields A, A1, A2, B.
	 */
	private void getChildsRecursive(JPOGanttProject proj, PO2Task task, Vector<PO2Task> target) {

		if (proj != null) {
			Iterator<?> itProj = proj.getChilds().iterator();
			while (itProj.hasNext()) {
				PO2Task tsk = (PO2Task) itProj.next();
				target.add(tsk);
				getChildsRecursive(null, tsk, target);
			}
		}

		if (task != null) {
			Iterator<?> itProj = task.getChilds().iterator();
			while (itProj.hasNext()) {
				PO2Task tsk = (PO2Task) itProj.next();
				target.add(tsk);
				getChildsRecursive(null, tsk, target);
			}
		}
	}

	/**
	 * Queries the Calendar folder of the given mailbox for appointments within the start/end
	 * window, in epoch milliseconds, and returns those whose subject contains Name.
	 */
	private Vector<Appointment> getAppointmentWithName(String adress, String Name, Long start, Long end, ExchangeService service) throws Exception {

		Vector<Appointment> foundAppointments = new Vector<>();

		FindItemsResults<Appointment> appointments = service
				.findAppointments(new FolderId(WellKnownFolderName.Calendar, new Mailbox(adress)), new CalendarView(new Date(start), new Date(end)));

		for (Iterator iterator = appointments.iterator(); iterator.hasNext();) {

			Item i = (Item) iterator.next();

			if (i instanceof Appointment) {

				Appointment app = (Appointment) i;

				// A substring match, so the identifier may appear anywhere in the subject.
				if (i.getSubject() != null && i.getSubject().contains(Name)) {

					foundAppointments.add(app);

				}

			}

		}

		return foundAppointments;

	}

	@PreDestroy
	private void destroy() {

		// The flag is cleared first so that the loop stops even if the interrupt lands while a
		// pass is running rather than sleeping.
		bRunning = false;
		if (outlookSynchronize != null) {
			outlookSynchronize.interrupt();
		}
	}
}
