/*
 * Modal password-change dialog owned by the logon dialog. The constructor builds a four-row form
 * with GridBagLayout, pre-fills the user field from the owner and makes OK the default button.
 * okPressed checks that the trimmed user is not empty, then that both new-password fields hold the
 * same characters. On failure it shows a warning and stays open. On success it sets mbOK and hides
 * the dialog. Abort goes through dialogClosing, which clears mbOK. The caller reads wasOK and the
 * getters after the dialog is hidden.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.common.gui.OCButton;
import de.eltevio.common.gui.OCEscapeDialog;
import de.eltevio.common.gui.OCPasswordField;
import de.eltevio.common.gui.OCTextfield;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modaler Dialog zum Ändern des Passworts: Benutzer (vorbelegt mit dem des Anmeldedialogs), altes
 * Passwort und zweimal das neue. OK schließt nur, wenn ein Benutzer angegeben ist und beide neuen
 * Passwörter gleich sind; danach liefert {@link #wasOK()} true und die Getter die Eingaben.
 */
public class DialogChangePassword extends OCEscapeDialog {

    private static final long serialVersionUID = 1L;

    /**
     * The user field is the only plain text field, and it is the one whose trimmed text must be
     * non-empty.
     */
    private final OCTextfield mjtfUser = new OCTextfield();
    private final OCPasswordField mjpfOld = new OCPasswordField();
    private final OCPasswordField mjpfNew = new OCPasswordField();
    private final OCPasswordField mjpfRepeat = new OCPasswordField();
    private final OCButton mjbOk = new OCButton();
    private final OCButton mjbAbort = new OCButton();

    /**
     * Starts false and is set to true only by a passed okPressed; dialogClosing resets it to
     * false.
     */
    private boolean mbOK = false;

    public DialogChangePassword(POServerLogOn poOwner) {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until OK or
        // Abort hides it.
        super(poOwner, JPOMessages.getString("POServerLogOn.changepwd"), true);
        // The user from the logon dialog is copied once, and later edits here do not flow back to
        // the owner.
        mjtfUser.setText(poOwner.getUser());
        // Fifteen columns give the preferred width that pack uses for the form.
        mjtfUser.setColumns(15);
        JPanel loFields = new JPanel(new GridBagLayout());
        // 10-pixel margins on the top, left and right, with none at the bottom, where the button
        // row follows.
        loFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        addRow(loFields, 0, JPOMessages.getString("l_User"), mjtfUser);
        addRow(loFields, 1, "Altes Passwort", mjpfOld);
        addRow(loFields, 2, "Neues Passwort", mjpfNew);
        addRow(loFields, 3, "Neues Passwort (Wiederholung)", mjpfRepeat);

        mjbOk.setText(JPOMessages.getString("b_OK"));
        // OK runs the validation rather than closing directly.
        mjbOk.addActionListener(e -> okPressed());
        mjbAbort.setText(JPOMessages.getString("b_Abbrechen"));
        // Abort shares the close path of dialogClosing, so cancelling always leaves wasOK false.
        mjbAbort.addActionListener(e -> dialogClosing());
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(mjbOk);
        loButtons.add(mjbAbort);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(loFields, BorderLayout.CENTER);
        getContentPane().add(loButtons, BorderLayout.SOUTH);
        // Enter in any field triggers OK and therefore the same validation.
        getRootPane().setDefaultButton(mjbOk);
        // pack runs first so the size is known when the dialog is centred over the owner.
        pack();
        setLocationRelativeTo(poOwner);
    }

    /**
     * Puts the label in column 0 with no weight and the field in column 1 with weight 1.0 and
     * horizontal fill. When the dialog widens, only the fields grow. Row 2, for example, places
     * "Neues Passwort" at (0,2) and the field at (1,2).
     */
    private static void addRow(JPanel poPanel, int piRow, String pstrLabel, java.awt.Component poField) {
        poPanel.add(new JLabel(pstrLabel), new GridBagConstraints(0, piRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 0, 3, 10), 0, 0));
        poPanel.add(poField, new GridBagConstraints(1, piRow, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 0), 0, 0));
    }

    /**
     * Prüft die Eingaben; bei Fehlern bleibt der Dialog mit einem Hinweis offen.
     */
    void okPressed() {
        String lstrError = null;
        // The user is checked first, so with an empty user the password comparison is not reached.
        if (mjtfUser.getText().trim().isEmpty()) {
            lstrError = JPOMessages.getString("e_Eingaben_noch_nicht_vollstaendig");
        } else if (!Arrays.equals(mjpfNew.getPassword(), mjpfRepeat.getPassword())) {
            lstrError = "Die beiden neuen Passwörter stimmen nicht überein.";
        }
        if (null != lstrError) {
            // The warning is modal to this dialog, and the return keeps the dialog open with the
            // inputs unchanged.
            JOptionPane.showMessageDialog(this, lstrError, JPOMessages.getString("l_Warnung"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Set before hiding, so the modal caller sees true when setVisible returns.
        mbOK = true;
        setVisible(false);
    }

    @Override
    public void dialogClosing() {
        mbOK = false;
        setVisible(false);
    }

    public boolean wasOK() {
        return mbOK;
    }

    public String getUsername() {
        // Trimmed like the emptiness check, so the returned name matches what was validated.
        return mjtfUser.getText().trim();
    }

    public String getOldPassword() {
        // A new String is built from the field's char array on each call.
        return new String(mjpfOld.getPassword());
    }

    public String getNewPassword() {
        return new String(mjpfNew.getPassword());
    }
}
