package de.eltevio.planout.common.gui;

import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.gui.action.POAbstractAction;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Aktion mit einer Kennung (Gruppe und Name), unter der Menüs und Werkzeugleisten sie finden; Name
 * und Symbol sind die der Swing-Aktion.
 */
public abstract class POIdentifiedAction extends POAbstractAction {

    private static final long serialVersionUID = 1L;

    private final POIdentifier moIdentifier;

    public POIdentifiedAction(POIdentifier poIdent, String pstrName, Icon poIcon) {
        super();
        moIdentifier = poIdent;
        putValue(Action.NAME, pstrName);
        if (null != poIcon) {
            putValue(Action.SMALL_ICON, poIcon);
        }
        if (null != poIdent) {
            putValue(Action.ACTION_COMMAND_KEY, poIdent.getFullIdentifier());
        }
    }

    public POIdentifier getIdentifier() {
        return moIdentifier;
    }
}
