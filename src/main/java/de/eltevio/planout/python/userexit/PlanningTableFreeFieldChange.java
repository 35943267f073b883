package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed after a free field of a task was changed in the
 * table; task, old value, new value and the field key (FREE1 .. FREE5) are in "userTask",
 * "userOldValue", "userNewValue" and "userField".
 */
public class PlanningTableFreeFieldChange extends POUserExit {
	private final JPOGanttProcess moProcess;
	private final String mstrOldValue;
	private final String mstrNewValue;
	private final String mstrField;

	public PlanningTableFreeFieldChange(JPOGanttProcess poProcess, String pstrOldValue, String pstrNewValue, String pstrField) {
		moProcess = poProcess;
		mstrOldValue = pstrOldValue;
		mstrNewValue = pstrNewValue;
		mstrField = pstrField;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userTask", moProcess);
		moInterpreter.set("userOldValue", mstrOldValue);
		moInterpreter.set("userNewValue", mstrNewValue);
		moInterpreter.set("userField", mstrField);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userTask", null);
		moInterpreter.set("userOldValue", null);
		moInterpreter.set("userNewValue", null);
		moInterpreter.set("userField", null);
	}
}
