package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.Listeners.POProjectSheetMenu;
import de.eltevio.planout.python.POUserExit;

import java.util.Map;

/**
 * Super User Python script which is executed when the sheet menu of a planning frame has been
 * built; menu and frame are in "userMenu" and "userFrame". The Groovy script of the same name gets
 * both too, e.g. to add label modes with a closure (POActionChangeFrameLabel2).
 */
public class PlanningCreateProjectSheetMenu extends POUserExit implements GroovyScriptSupport {
	private final POProjectSheetMenu moMenu;
	private final JPODjtFrame moFrame;

	public PlanningCreateProjectSheetMenu(POProjectSheetMenu poMenu, JPODjtFrame poFrame) {
		moMenu = poMenu;
		moFrame = poFrame;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userMenu", moMenu);
		moInterpreter.set("userFrame", moFrame);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userMenu", null);
		moInterpreter.set("userFrame", null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> getBindings() {
		return crateGroovyBinding(new String[] { "userMenu", "userFrame" }, new Object[] { moMenu, moFrame });
	}
}
