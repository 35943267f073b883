/*
 * Accepts a demand entry in hours. Blank text passes and counts as zero; any other text, once
 * trimmed, must parse completely as a non-negative number. When the check fails, a localised error
 * dialog is shown.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCInputVerifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Prüft den Bedarf in Stunden, wie ihn {@link POTableInputDemand} liest: leer (= 0) oder eine
 * nicht negative Zahl, Punkt oder Komma als Dezimaltrenner.
 */
public class PODemandVerifier extends OCInputVerifier {

    @Override
    protected boolean verify(String pstrInput) {
        if (pstrInput == null || pstrInput.trim().isEmpty()) {
            return true;
        }
        // Dots become commas before parsing, so "1.5" and "1,5" give the same number under a
        // default locale that uses the comma as its decimal separator.
        String lstrText = pstrInput.trim().replace(".", ",");
        ParsePosition loPos = new ParsePosition(0);
        Number loValue = NumberFormat.getInstance().parse(lstrText, loPos);
        // The parse position must reach the end of the text, so input with trailing characters
        // such as "2h" is rejected rather than read as 2.
        return loValue != null && loPos.getIndex() == lstrText.length() && loValue.doubleValue() >= 0;
    }

    @Override
    protected void showErrorMessage(JComponent poParent) {
        JOCErrorHandler.showMessageDialog(poParent, JPOMessages.getString("Eingegebener_Bedarf"), JOptionPane.ERROR_MESSAGE);
    }
}
