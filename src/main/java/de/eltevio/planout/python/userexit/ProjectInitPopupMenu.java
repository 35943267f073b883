package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.Listeners.POProjectPopup;
import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed each time the project popup menu is shown for a
 * project; project and menu are in "userProject" and "userMenu".
 */
public class ProjectInitPopupMenu extends POUserExit {
	private final JPOGanttProject moProject;
	private final POProjectPopup moMenu;

	public ProjectInitPopupMenu(JPOGanttProject poProject, POProjectPopup poMenu) {
		moProject = poProject;
		moMenu = poMenu;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userProject", moProject);
		moInterpreter.set("userMenu", moMenu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userProject", null);
		moInterpreter.set("userMenu", null);
	}
}
