/*
 * Reads the scheduling rules attached to the tasks of a Gantt project, turns each rule into a
 * SchedulingOperation and applies them by moving and resizing tasks. check parses the
 * semicolon-separated rules of one process only to collect error messages. doIt parses the rules
 * of every sub-process and asks the user whether to go on if any rule fails. It then shows a
 * SchedulingDialog over the parsed operations, sorts them and, if confirmed, runs them in that
 * order with fixed tasks temporarily released.
 */
package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogVorgang;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.language.JPOMessages;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODirectorSchedulingTemplate {

	private static final Logger LOG  = LoggerFactory.getLogger(JPODialogVorgang.class);
	////////////////////////
	public List<String> check(
			final JPOInterfaceProcess poProc,
			final String pstrRules) {

		// Validation only: each non-blank rule between semicolons is parsed and the resulting
		// operation discarded, so the process itself is not changed. A rule string "a;;b" yields
		// two parse attempts, and an empty result list means every rule was understood. A null
		// pstrRules throws before the loop.
		String  loRules[] 		= pstrRules.split(";");
		List<String> loFaults = new Vector<String>();

		for(int i =0;i<loRules.length;++i) {
			final String lstrRule = loRules[i];
			if(lstrRule.trim().length()>0) {
				try {
					new SchedulingOperation(lstrRule, poProc);
				}
				catch(Exception ex) {
					// The message of each failing rule is collected in rule order, and exceptions
					// of any type are caught, not only parse errors.
					loFaults.add(ex.getMessage());
				}
			}

		}

		return loFaults;

	}
	////////////////////////
	public int doIt(final JPOGanttProject poProject) {

		// Returns 0 when the user declines to continue after parse faults and 2 when the dialog
		// was left via its standard option. It returns 1 in every other case, including a null
		// project, a confirmed run and a plain cancel.
		if(null != poProject) {
			Vector<SchedulingOperation> loSchedParams = new Vector<SchedulingOperation>();
			// Every element of this list is cast to JPOInterfaceProcess below, so an element of
			// another type raises ClassCastException here.
			Vector<?>  loTasks            		   = poProject.getSubProcessesRecursive(poProject.getID());
			Vector<String> loRuleParseFaults  = new Vector<String>();

			////////////////////
			// zuerst untersuchen, ob alle Regeln interpretiert werden können:
			for(Object loObj:loTasks) {
				final JPOInterfaceProcess loProc      = (JPOInterfaceProcess)loObj;
				final String lstrRules    = loProc.getTemplateSchedulingRules();
				// Tasks without rules contribute no operations.
				if(null == lstrRules || lstrRules.length() <=0) {
					continue; // Aufgabe IGNORIEREN
				}

				String  loRules[] = lstrRules.split(";");

				for(int i =0;i<loRules.length;++i) {
					final String lstrRule = loRules[i].trim();
					if(lstrRule.trim().length()>0) {
						try {
							// One operation per non-blank rule, so a task with three rules adds
							// three entries that all point at the same process.
							loSchedParams.add(new SchedulingOperation(lstrRule, loProc));
						}
						catch(Exception ex) {

							// Parse errors come from rule text and are only reported in the
							// dialog, while any other exception is also logged with its stack
							// trace.
							if(!(ex instanceof ParseException)) {
								LOG.error(ex.getMessage(), ex);
							}

							loRuleParseFaults.add(ex.getMessage());
						}
					}
				}
			}


			////////////////////////////
			// Wenn es Regeln gibt die nicht interpretiert werden konnten, nachfragen, ob trotzdem weitergeplant werden soll
			if(loRuleParseFaults.size() > 0) {
				String lstrString = "";
				for(String lstrOneFault : loRuleParseFaults) {
					// Joins all messages one per line between the localized intro and the
					// question.
					lstrString += (lstrOneFault+"\n");
				}
				final int liResult = JOptionPane.showConfirmDialog(JPOInterface.getInstance().getActiveFrame(),
						                                               JPOMessages.getString("norm_could_not_be_interpretaed")+lstrString+
						                                               JPOMessages.getString("terminate_anyway"),
						                                               JPOMessages.getString("error_in_ruletype"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				// Only an explicit No aborts. Yes, or closing the dialog, continues with the rules
				// that did parse.
				if(liResult == JOptionPane.NO_OPTION) {
					return 0;
				}
			}
			////////////////////////////
			// Jetzt Verschiebungs-Regeln anwenden....
			final SchedulingDialog loDialog = new SchedulingDialog(loSchedParams);
			// The operations are sorted only after the dialog is shown, so they run in the order
			// defined by SchedulingOperation's comparison rather than in the order the rules were
			// read.
			loDialog.setVisible(true);

			// Die Liste sortieren
			Collections.sort(loSchedParams);

			/////////////////////////////
			// Wenn der Benutzer alles ok findet, dann jetzt die PlanUnterlagen verschieben...
			if(loDialog.wasOK()) {
				// The task list is fetched again, and every fixed task is unfixed and remembered
				// so the moves below can shift it.
				Vector loAllProcs = poProject.getSubProcessesRecursive(poProject.getID());
				// erst fixierte Aufgaben bewegbar machen
				Set<JPOInterfaceProcess> loReFixProcs = new HashSet<JPOInterfaceProcess>();
				for(Object loOneObj : loAllProcs) {
					if(loOneObj instanceof JPOInterfaceProcess) {
						JPOInterfaceProcess loOneProcToFix = (JPOInterfaceProcess)loOneObj;
						if(loOneProcToFix.isFixed()) {
							loReFixProcs.add(loOneProcToFix);
							loOneProcToFix.setFixed(false);
						}

					}
				}

				final POWorkCalendar loCal = JPOInterface.getInstance().getAppExtension().getWorkCalendar();

				// die Planungsschritte abarbeiten
				for(SchedulingOperation loSchedOperation : loSchedParams) {
					final JPOInterfaceProcess   loProc      = loSchedOperation.getProcess();
					// A fresh parameter object per operation keeps flag changes made in one case
					// from carrying into the next.
					final POScheduleParameter loParms        = new POScheduleParameter(true, true, true, true);

					// Each operation runs in its own try block: a failure is logged and the
					// remaining operations still execute.
					try {
						switch(loSchedOperation.getType()) {

							// Types 1 and 2 re-anchor the task on its own end (moving backward) or
							// its own start (moving forward) with all default flags, which lets
							// dependent tasks follow.
							case 1 :
								loParms.mbMoveDirectionFwd = false;
								loProc.move(loProc.getEndDateS(), loParms);
								break;
							case 2 :
								loParms.mbMoveDirectionFwd = true;
								loProc.move(loProc.getStartDateS(), loParms);
								break;
							case 3 :

								// Types 3 to 7 move only the task itself. Types 3 and 7 keep its
								// duration and anchor on the operation's start (forward) or end
								// (backward).
								loParms.mbMoveDependentTasks = false;
								loParms.mbMoveDirectionFwd 	= true;
								loProc.move(loSchedOperation.getStartDate().getTime(), loParms);

								break;

							case 4 :

								loParms.mbMoveDependentTasks = false;
								loParms.mbMoveDirectionFwd 	= true;
								final long llDur = loCal.calcDuration(loSchedOperation.getStartDate().getTime(),
																				  loSchedOperation.getEndDate().getTime(),
																				  loProc.getDurationType());

								// A non-positive working duration between the two dates, for
								// example start equal to end, falls back to a fixed duration of
								// 480.
								if(llDur > 0) {
									loProc.setDuration(llDur);
								}
								else {
									loProc.setDuration(480L);
								}
								loProc.move(loSchedOperation.getStartDate().getTime(), loParms);

								break;

							case 5 :
								loParms.mbMoveDependentTasks = false;
								loParms.mbMoveDirectionFwd 	= true;
								// The duration is the operation's duration times 480, so a value
								// of 2 sets 960. Type 5 anchors forward on the start date and type
								// 6 backward on the end date.
								loProc.setDuration(480 * loSchedOperation.getDuration());
								loProc.move(loSchedOperation.getStartDate().getTime(), loParms);
								break;
							case 6 :
								loParms.mbMoveDependentTasks = false;
								loParms.mbMoveDirectionFwd 	= false; // nach hinten verschieben
								loProc.setDuration(480 * loSchedOperation.getDuration());
								loProc.move(loSchedOperation.getEndDate().getTime(), loParms);
								break;
							case 7 :
								loParms.mbMoveDependentTasks = false;
								loParms.mbMoveDirectionFwd 	= false; // nach hinten verschieben
								loProc.move(loSchedOperation.getEndDate().getTime(), loParms);
								break;
							case 8 :
								// Types 8 to 11 span the task between two reference tasks: 8 runs
								// start to start, 9 start to end, 10 end to start and 11 end to
								// end. Both dates go through shakeStartDate and the duration is
								// recomputed on the work calendar. The task is then moved forward
								// to its own start without moving dependents.
								loProc.setStartDate(loCal.shakeStartDate(loSchedOperation.getFitStart().getStartDate()));
								loProc.setEndDate(loCal.shakeStartDate(loSchedOperation.getFitEnd().getStartDate()));
								loProc.setDuration(loCal.calcDuration(loProc.getStartDate(), loProc.getEndDate(),loProc.getDurationType()));
								loParms.mbMoveDirectionFwd = true;
								loParms.mbMoveDependentTasks=false;
								loProc.move(loProc.getStartDate(), loParms);
								break;
							case 9 :
								loProc.setStartDate(loCal.shakeStartDate(loSchedOperation.getFitStart().getStartDate()));
								loProc.setEndDate(loCal.shakeStartDate(loSchedOperation.getFitEnd().getEndDate()));
								loProc.setDuration(loCal.calcDuration(loProc.getStartDate(), loProc.getEndDate(),loProc.getDurationType()));
								loParms.mbMoveDirectionFwd = true;
								loParms.mbMoveDependentTasks=false;
								loProc.move(loProc.getStartDate(), loParms);
								break;			
							case 10 :
								loProc.setStartDate(loCal.shakeStartDate(loSchedOperation.getFitStart().getEndDate()));
								loProc.setEndDate(loCal.shakeStartDate(loSchedOperation.getFitEnd().getStartDate()));
								loProc.setDuration(loCal.calcDuration(loProc.getStartDate(), loProc.getEndDate(),loProc.getDurationType()));
								loParms.mbMoveDirectionFwd = true;
								loParms.mbMoveDependentTasks=false;
								loProc.move(loProc.getStartDate(), loParms);
								break;					
							case 11 :
								loProc.setStartDate(loCal.shakeStartDate(loSchedOperation.getFitStart().getEndDate()));
								loProc.setEndDate(loCal.shakeStartDate(loSchedOperation.getFitEnd().getEndDate()));
								loProc.setDuration(loCal.calcDuration(loProc.getStartDate(), loProc.getEndDate(),loProc.getDurationType()));
								loParms.mbMoveDirectionFwd = true;
								loParms.mbMoveDependentTasks=false;
								loProc.move(loProc.getStartDate(), loParms);
								break;					
								
						}
					}
					catch(Exception ex) {
						LOG.error("Unexpected error", ex);
					}
				} // for


				// zum Schluss die Fixierung wieder setzen:
				for(JPOInterfaceProcess loProc : loReFixProcs) {
					// Restores fixation on exactly the tasks that were fixed before, even if some
					// operations failed.
					loProc.setFixed(true);
				}

			} // if(loDialog.wasOK())
			else if(loDialog.wasUseStandard()){
				return 2;
			}

		}

		//////////////
		return 1;
	}
}
