package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed when a task is fixed or released; the task is in
 * "userTask", the flag in "userFix".
 */
public class PlanningFixProcess extends POUserExit {
	private final JPOGanttProcess moProcess;
	private final boolean mbFix;

	public PlanningFixProcess(JPOGanttProcess poProcess, boolean pbFix) {
		moProcess = poProcess;
		mbFix = pbFix;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userTask", moProcess);
		moInterpreter.set("userFix", mbFix);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userTask", null);
	}
}
