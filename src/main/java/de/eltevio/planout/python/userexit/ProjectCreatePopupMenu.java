package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.Listeners.POProjectPopup;
import de.eltevio.planout.python.POUserExit;

/**
 * Super User Python script which is executed once when the project popup menu has been built; the
 * menu is in "userMenu".
 */
public class ProjectCreatePopupMenu extends POUserExit {
	private final POProjectPopup moMenu;

	public ProjectCreatePopupMenu(POProjectPopup poMenu) {
		moMenu = poMenu;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startup() {
		moInterpreter.set("userMenu", moMenu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void cleanup() {
		moInterpreter.set("userMenu", null);
	}
}
