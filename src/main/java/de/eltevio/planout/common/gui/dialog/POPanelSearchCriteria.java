/*
 * Base for search panels inside a table-selection dialog: it turns typed search text into LIKE
 * patterns, holds the parent dialog and an optional extended-search dialog, and supplies shared
 * key and focus listeners. The listeners only call getReloadButton().doClick(), so every search
 * runs through the subclass's reload button action. initPanel must run before any search so that
 * moParentDialog is set.
 */
package de.eltevio.planout.common.gui.dialog;

import de.eltevio.common.gui.OCButton;
import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogTableSelectDetails;
import de.eltevio.planout.common.Visualisierung.Dialog.PODialogExtSearchBase;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;


public abstract class POPanelSearchCriteria extends JPanel {
    protected JPODialogTableSelectDetails moParentDialog = null;
    protected PODialogExtSearchBase moExtSearchDialog = null;

    /**
     * Any input not ending in "+" is copied unchanged. Example: "ab+" gives "[Aa][Bb]*"; the "+"
     * itself is dropped because the loop stops one character short. "a*b+" gives "[Aa]*[Bb]*".
     */
    public static String getStringForSQLMatch(String psIn) {
        StringBuffer strb = new StringBuffer();
        // a trailing "+" turns every character into an upper/lower case class and appends a wildcard
        if (psIn.endsWith("+")) {
            String strLow = psIn.toLowerCase();
            String strUpp = psIn.toUpperCase();
            for (int i = 0; i < (psIn.length() - 1); i++) {
                if (String.valueOf(psIn.charAt(i)).equals("*")) {
                    strb.append("*");
                } else {
                    strb.append("[");
                    strb.append(strUpp.charAt(i));
                    strb.append(strLow.charAt(i));
                    strb.append("]");
                }
            }
            strb.append("*");

        } else {
            for (int i = 0; i < psIn.length(); i++) {
                strb.append(psIn.charAt(i));
            }
        }
        return strb.toString();
    }

	/**
	 * Trims the input, applies the "+" rule, maps "*" to "%" and "?" to "_", and makes sure the
	 * result ends in "%". Example: " ab " gives "ab%", "a?c" gives "a_c%", "ab+" gives
	 * "[Aa][Bb]%". Blank input returns "" with no "%" added.
	 */
	public static String getStringForSQLLike(String psIn) {
        if (psIn == null) return null;
        
        String pattern = getStringForSQLMatch(psIn.trim());
		if (pattern.length() == 0)
			return pattern;
        
		pattern = pattern.replace("*", "%").replace("?", "_");
        
		if (!pattern.endsWith("%"))
			pattern += "%";

		return pattern;
	}
    
    /**
     * The factory hook runs only after the parent is stored. Its default returns null, so
     * moExtSearchDialog stays null unless a subclass overrides it.
     */
    public void initPanel(JPODialogTableSelectDetails poParent) {
        moParentDialog = poParent;
        moExtSearchDialog = factoryExtendedSearchDialog(moParentDialog);
    }
    
    public void setSearchDefaultValues() {
    }

    protected PODialogExtSearchBase factoryExtendedSearchDialog(JDialog poParent) {
        return null;
    }

    public abstract void reloadTable();
    
    public abstract OCButton getReloadButton();
    
    public static class PODetailsKeyListener extends KeyAdapter {

        POPanelSearchCriteria moPanel;

        public PODetailsKeyListener(POPanelSearchCriteria poPanel) {
            moPanel = poPanel;
        }

        /**
         * Enter is consumed so it goes no further, and the search is started through the reload
         * button's action.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                e.consume();
                moPanel.getReloadButton().doClick();
            }
        }
    }
    
    public static class PODetailsFocusListener extends FocusAdapter {
        POPanelSearchCriteria moPanel;

        public PODetailsFocusListener(POPanelSearchCriteria poPanel) {
            moPanel = poPanel;
        }

        /**
         * Leaving a field reruns the search, with three exceptions: temporary focus loss, focus
         * with no known target, and focus moving onto the reload button, whose own click then runs
         * the search.
         */
        public void focusLost(FocusEvent e) {
            if (e.isTemporary())
                return;
            Component opposite = e.getOppositeComponent();
            if (opposite == null)
                return;
            if (opposite == moPanel.getReloadButton())
                return;
            moPanel.getReloadButton().doClick();
        }
    
    }

}
