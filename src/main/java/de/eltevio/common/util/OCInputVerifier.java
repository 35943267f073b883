package de.eltevio.common.util;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prüft den Text eines Eingabefelds, bevor es den Fokus abgibt. Unterklassen prüfen den Text in
 * {@link #verify(String)} und melden einen Fehler in {@link #showErrorMessage(JComponent)}; nach
 * gültiger Eingabe wird die Aktion moActionVerifyOK ausgeführt.
 */
public abstract class OCInputVerifier extends InputVerifier {

    private static final Logger LOG = LoggerFactory.getLogger(OCInputVerifier.class);

    /**
     * Wird nach einer gültigen Eingabe ausgeführt; null = keine Aktion.
     */
    protected OCAction moActionVerifyOK = null;

    public OCInputVerifier() {
        super();
    }

    public void setActionVerifyOK(OCAction poAction) {
        moActionVerifyOK = poAction;
    }

    /**
     * true, wenn der Text gültig ist.
     */
    protected abstract boolean verify(String pstrInput);

    /**
     * Zeigt dem Benutzer, dass die Eingabe ungültig ist.
     */
    protected abstract void showErrorMessage(JComponent poParent);

    @Override
    public boolean verify(JComponent poInput) {
        return verify(getText(poInput));
    }

    @Override
    public boolean shouldYieldFocus(JComponent poInput) {
        return shouldYieldFocus(poInput, true);
    }

    /**
     * Prüft die Eingabe; bei Fehler zeigt sie die Meldung nur mit pbUserInteraction, bei Erfolg
     * führt sie moActionVerifyOK aus.
     */
    public boolean shouldYieldFocus(JComponent poInput, boolean pbUserInteraction) {
        if (!verify(poInput)) {
            if (pbUserInteraction) {
                showErrorMessage(poInput);
            }
            return false;
        }
        if (moActionVerifyOK != null) {
            try {
                moActionVerifyOK.executeAction();
            } catch (Exception ex) {
                LOG.error("Unexpected error", ex); //$NON-NLS-1$
            }
        }
        return true;
    }

    /**
     * Der Text eines Text- oder (editierbaren) Kombifelds, sonst null.
     */
    protected static String getText(JComponent poInput) {
        if (poInput instanceof JTextComponent) {
            return ((JTextComponent) poInput).getText();
        }
        if (poInput instanceof JComboBox) {
            Object loItem = ((JComboBox<?>) poInput).getEditor().getItem();
            return loItem == null ? null : loItem.toString();
        }
        return null;
    }
}
