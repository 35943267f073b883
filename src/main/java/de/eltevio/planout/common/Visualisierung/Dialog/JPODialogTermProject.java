/*
 * Gathers the settings for rescheduling a project: the scheduling kind, a new start and end, a
 * middle process and a flag to skip existing loads. The constructor seeds the values from the
 * project, so the getters give usable results even if showit is never called. showit builds a new
 * modal window on each call and writes back into the fields only when OK passes date validation.
 * Callers read the outcome afterwards through the getters and getSchedueParameters.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.JPOTermOptions;
import de.eltevio.planout.common.dataObject.POScheduleParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang.mutable.MutableLong;

/**
 * Dialog der Projektterminierung: Art (vorwärts, rückwärts, beide Folgen, ab einem mittleren
 * Vorgang), neuer Beginn und neues Ende, der mittlere Vorgang und ob die bestehenden Belastungen
 * übergangen werden. Ohne Anzeige gelten Beginn und Ende des Projekts und sein erster Vorgang; das
 * Fenster entsteht erst in {@link #showit(MutableLong)}.
 */
public class JPODialogTermProject {

    /**
     * Order is significant: radio button i stands for scheduling kind i + 1, both when
     * preselecting and when reading the choice back.
     */
    private static final String[] MODE_NAMES = { "Vorwärts", "Rückwärts", "Vorwärts, dann rückwärts", "Rückwärts, dann vorwärts",
        "Ab einem Vorgang (Mitte)" };

    private final Frame moOwner;
    private final POProjectAdapter moProject;
    private long mlTermArt = JPOTermOptions.TERM_FORWARD;
    /**
     * Only stored and returned here; the dialog offers no control for it.
     */
    private long mlDispatchType = 0L;
    private long mlNewStart;
    private long mlNewEnd;
    /**
     * Stays -1 when the project has no processes, because the constructor only takes the first
     * process's ID if the list is non-empty.
     */
    private long mlMidProcess = -1L;
    private boolean mbIgnoreBurdons = false;

    public JPODialogTermProject(Frame poOwner, POProjectAdapter poProject) {
        moOwner = poOwner;
        moProject = poProject;
        mlNewStart = poProject.getStartDateS();
        mlNewEnd = poProject.getEndDateS();
        if (!poProject.getvProcesses().isEmpty()) {
            mlMidProcess = poProject.getvProcesses().get(0).getID();
        }
    }

    public void initTerminateArt(long plTermArt) {
        mlTermArt = plTermArt;
    }

    public void initDispatchType(long plDispatchType) {
        mlDispatchType = plDispatchType;
    }

    public long getDispatchType() {
        return mlDispatchType;
    }

    /**
     * Zeigt den Dialog modal. Gibt true zurück, wenn der Benutzer abbricht; sonst steht die gewählte
     * Art in poTermArt.
     */
    public boolean showit(MutableLong poTermArt) {
        SimpleDateFormat loFormat = new SimpleDateFormat("dd.MM.yyyy");
        // Non-lenient parsing rejects an out-of-range day or month instead of rolling it into the
        // next month.
        loFormat.setLenient(false);
        JDialog loDialog = new JDialog(moOwner, "Projekt terminieren: " + moProject.getName(), true);
        JPanel loModes = new JPanel(new GridLayout(0, 1));
        ButtonGroup loGroup = new ButtonGroup();
        JRadioButton[] loRadios = new JRadioButton[MODE_NAMES.length];
        for (int i = 0; i < MODE_NAMES.length; i++) {
            // Preselects the radio whose position matches the current kind; if the kind matches no
            // position, none is selected.
            loRadios[i] = new JRadioButton(MODE_NAMES[i], mlTermArt == i + 1);
            loGroup.add(loRadios[i]);
            loModes.add(loRadios[i]);
        }
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long
        // values can be shown directly.
        JTextField loStart = new JTextField(loFormat.format(mlNewStart), 10);
        JTextField loEnd = new JTextField(loFormat.format(mlNewEnd), 10);
        JComboBox<String> loMid = new JComboBox<>();
        // Combo index equals the index in the process list, which the OK handler relies on to look
        // up the chosen process's ID.
        for (JPOGanttProcess loProc : moProject.getvProcesses()) {
            loMid.addItem(loProc.getName());
        }
        JCheckBox loIgnore = new JCheckBox("Bestehende Belastungen nicht berücksichtigen", mbIgnoreBurdons);
        JPanel loFields = new JPanel(new GridLayout(0, 2));
        loFields.add(new JLabel("Neuer Beginn"));
        loFields.add(loStart);
        loFields.add(new JLabel("Neues Ende"));
        loFields.add(loEnd);
        loFields.add(new JLabel("Mittlerer Vorgang"));
        loFields.add(loMid);
        loFields.add(loIgnore);
        JLabel loError = new JLabel(" ");
        // Single-element array so the lambda can report OK back; a plain local boolean could not
        // be assigned inside it.
        boolean[] lbOK = { false };
        JButton loOK = new JButton("OK");
        loOK.addActionListener(e -> {
            try {
                // The start is stored before the end is parsed, so if only the end is invalid,
                // mlNewStart already holds the new value even though the dialog stays open.
                mlNewStart = parseStrict(loFormat, loStart.getText().trim());
                mlNewEnd = parseStrict(loFormat, loEnd.getText().trim());
            } catch (ParseException ex) {
                loError.setText("Datum TT.MM.JJJJ erwartet");
                // Returns without closing, so the user can correct the text; nothing after this
                // point is applied.
                return;
            }
            // If no radio is selected, the loop leaves mlTermArt unchanged.
            for (int i = 0; i < loRadios.length; i++) {
                if (loRadios[i].isSelected()) {
                    mlTermArt = i + 1;
                }
            }
            // getSelectedIndex is -1 for an empty combo, which keeps the previous middle process.
            if (loMid.getSelectedIndex() >= 0) {
                mlMidProcess = moProject.getvProcesses().get(loMid.getSelectedIndex()).getID();
            }
            mbIgnoreBurdons = loIgnore.isSelected();
            lbOK[0] = true;
            loDialog.dispose();
        });
        JButton loCancel = new JButton("Abbrechen");
        loCancel.addActionListener(e -> loDialog.dispose());
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loError);
        loButtons.add(loOK);
        loButtons.add(loCancel);
        loDialog.getContentPane().add(loModes, BorderLayout.NORTH);
        loDialog.getContentPane().add(loFields, BorderLayout.CENTER);
        loDialog.getContentPane().add(loButtons, BorderLayout.SOUTH);
        loDialog.pack();
        loDialog.setLocationRelativeTo(moOwner);
        // Blocks until OK or Cancel disposes the dialog, because the dialog is modal.
        loDialog.setVisible(true);
        if (lbOK[0]) {
            poTermArt.setValue(mlTermArt);
        }
        // Inverted result: true means cancelled, and poTermArt is left untouched in that case.
        return !lbOK[0];
    }

    /**
     * Unlike parse(String), this overload does not throw; it signals failure with null and reports
     * how far it read. Checking that the index reached the end also rejects text that has extra
     * characters after a valid date.
     */
    private static long parseStrict(SimpleDateFormat poFormat, String psText) throws ParseException {
        ParsePosition loPos = new ParsePosition(0);
        Date loDate = poFormat.parse(psText, loPos);
        if (loDate == null || loPos.getIndex() != psText.length()) {
            // Uses the error index when the parser set one, otherwise the position where the
            // leftover text begins.
            throw new ParseException(psText, loPos.getErrorIndex() >= 0 ? loPos.getErrorIndex() : loPos.getIndex());
        }
        return loDate.getTime();
    }

    /** ID des Vorgangs, ab dem bei der Art "Mitte" terminiert wird. */
    public long getMidProzess() {
        return mlMidProcess;
    }

    public long getNewStartDate() {
        return mlNewStart;
    }

    public long getNewEndDate() {
        return mlNewEnd;
    }

    /** Überträgt die Einstellungen des Dialogs in die Terminierungsparameter. */
    public void getSchedueParameters(POScheduleParameter poParams) {
        // Copies only the ignore-loads flag; dates, kind and middle process are read through their
        // own getters.
        poParams.mbIgnoreCurrentBurdons = mbIgnoreBurdons;
    }
}
