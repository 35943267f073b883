package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.python.POPythonInterpreter;
import de.eltevio.planout.python.POUserExit;

import javax.swing.JDialog;

/**
 * Super User Python script which may build its own dialog for the multi-project links of a
 * task: project, task and frame are in "userProject", "userTask" and "userFrame"; a script puts
 * its dialog into "userDialog". Without one, getDialog returns null and the built-in dialog is
 * used.
 */
public class PlanningFactoryMPLinkDialog extends POUserExit {
	private final POProjectAdapter moProject;
	private final JPOGanttProcess moTask;
	private final JPODjtFrame moFrame;
	private JDialog moDialog;

	public PlanningFactoryMPLinkDialog(POProjectAdapter poProject, JPOGanttProcess poTask, JPODjtFrame poFrame) {
		moProject = poProject;
		moTask = poTask;
		moFrame = poFrame;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userProject", moProject);
		moInterpreter.set("userTask", moTask);
		moInterpreter.set("userFrame", moFrame);
		moInterpreter.set("userDialog", null);
	}

	/**
	 * Takes over the dialog a script has built.
	 */
	@Override
	protected void postExecution(POPythonInterpreter poInterpreter) {
		JDialog loDialog = (JDialog) poInterpreter.get("userDialog", JDialog.class);
		if (null != loDialog) {
			moDialog = loDialog;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userProject", null);
		moInterpreter.set("userTask", null);
		moInterpreter.set("userFrame", null);
		moInterpreter.set("userDialog", null);
	}

	/**
	 * The dialog built by a script, or null.
	 */
	public JDialog getDialog() {
		return moDialog;
	}
}
