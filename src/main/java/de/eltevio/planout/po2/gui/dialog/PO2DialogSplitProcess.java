/*
 * Modal dialog that chooses how a task is split: at one date, at each period start picked in the
 * combo box, or by percentage shares. It also asks whether the parts are linked and whether a
 * summary task is created. The three radio buttons share a group, so one mode is selected at a
 * time. OK validates only the selected mode's input, stores the parsed date or shares and sets the
 * OK flag before closing. Callers check isDialogOK, then read the getters of the chosen mode.
 */
package de.eltevio.planout.po2.gui.dialog;

import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispSplitProcess;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.dialog.POBaseDialogOkCancel;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog zum Splitten eines Vorgangs: an einem Datum, an jedem Tages-, Wochen- oder
 * Monatsanfang, oder nach Prozentanteilen (z.B. "30;70"); dazu, ob die Teile verknüpft werden und
 * ob der Vorgang Sammelvorgang der Teile wird.
 */
public class PO2DialogSplitProcess extends POBaseDialogOkCancel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(PO2DialogSplitProcess.class);

    /**
     * Includes hours and minutes, so a split date must be typed with a time.
     */
    private final SimpleDateFormat moFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private final JRadioButton moAtDate = new JRadioButton("An einem Datum", true);

    private final JRadioButton moByDate = new JRadioButton("An jedem");

    private final JRadioButton moPercent = new JRadioButton("Nach Anteilen in % (durch ; getrennt)");

    private final JTextField moDate = new JTextField(14);

    private final JComboBox<PODispSplitProcess.SplitByDate> moType = new JComboBox<>(PODispSplitProcess.SplitByDate.values());

    /**
     * The default shares cut the task into two halves.
     */
    private final JTextField moPercentText = new JTextField("50;50", 14);

    private final JCheckBox moLink = new JCheckBox("Teile verknüpfen", true);

    private final JCheckBox moSum = new JCheckBox("Sammelvorgang anlegen", false);

    private Date moSplitDate;

    private double[] mdPercent;

    private boolean mbOK = false;

    public PO2DialogSplitProcess(PO2Task poTask, JPODjtSheet poSheet) {
        // The owner is the frame that contains the sheet, or null when there is no sheet or it
        // sits in no frame.
        super(poSheet == null ? null : (java.awt.Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, poSheet),
                "Vorgang splitten: " + poTask.getName(), true);
        moFormat.setLenient(false);
        // The default split point is the midpoint of start and end in milliseconds; for example, a
        // task from day 0 00:00 to day 2 00:00 gets day 1 00:00.
        moDate.setText(moFormat.format(new Date((poTask.getStartDate() + poTask.getEndDate()) / 2)));
        ButtonGroup loGroup = new ButtonGroup();
        loGroup.add(moAtDate);
        loGroup.add(moByDate);
        loGroup.add(moPercent);
        JPanel loPanel = new JPanel(new GridLayout(5, 2, 6, 6));
        loPanel.add(moAtDate);
        loPanel.add(moDate);
        loPanel.add(moByDate);
        loPanel.add(moType);
        loPanel.add(moPercent);
        loPanel.add(moPercentText);
        loPanel.add(moLink);
        loPanel.add(moSum);
        jPanelContent.add(loPanel);
        try {
            jbInit();
        } catch (Exception ex) {
            LOG.error("Dialog konnte nicht aufgebaut werden", ex);
        }
        pack();
        Window loOwner = getOwner();
        // With a null owner, setLocationRelativeTo centres the dialog on the screen.
        setLocationRelativeTo(loOwner);
    }

    /** Prüft die Eingabe der gewählten Art; ein Fehler wird gemeldet und der Dialog bleibt offen. */
    @Override
    protected void jButtonOk_actionPerformed(ActionEvent e) {
        try {
            // Only the at-date and percent modes are checked; the by-date mode has no text to
            // parse, since its combo box always holds an enum value.
            if (moAtDate.isSelected()) {
                moSplitDate = moFormat.parse(moDate.getText().trim());
            } else if (moPercent.isSelected()) {
                // Splits at semicolons and drops the blanks around them, so "30 ; 70" gives "30"
                // and "70".
                String[] lstrParts = moPercentText.getText().trim().split("\\s*;\\s*");
                mdPercent = new double[lstrParts.length];
                double ldSum = 0;
                for (int i = 0; i < lstrParts.length; i++) {
                    // A decimal comma is accepted, so "33,5" reads as 33.5; a part that isn't a
                    // number throws NumberFormatException, which the catch below reports.
                    mdPercent[i] = Double.parseDouble(lstrParts[i].replace(',', '.'));
                    ldSum += mdPercent[i];
                }
                // Needs at least two parts summing to 100 within 0.001: "30;70" passes, while
                // "100" (one part) and "30;60" fail.
                if (lstrParts.length < 2 || Math.abs(ldSum - 100.0) > 0.001) {
                    JOptionPane.showMessageDialog(this, "Die Anteile müssen zusammen 100 % ergeben.");
                    return;
                }
            }
        } catch (ParseException | NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Ungültige Eingabe: " + ex.getMessage());
            return;
        }
        // Also reached in the by-date mode, which needs no check.
        mbOK = true;
        dispose();
    }

    public boolean isDialogOK() {
        return mbOK;
    }

    public boolean isSplitByDate() {
        return moByDate.isSelected();
    }

    public boolean isSplitPercent() {
        return moPercent.isSelected();
    }

    public PODispSplitProcess.SplitByDate getByDateSplitType() {
        return (PODispSplitProcess.SplitByDate) moType.getSelectedItem();
    }

    /** Die Prozentanteile der Teile. */
    public double[] getData() {
        // Holds the shares of the last parsed percent input; meaningful after OK in percent mode.
        return mdPercent;
    }

    public Date getSplitAtDateValue() {
        // Holds the last parsed split date; meaningful after OK in the at-date mode.
        return moSplitDate;
    }

    public boolean getLinkProcs() {
        return moLink.isSelected();
    }

    public boolean getCreateSumProcess() {
        return moSum.isSelected();
    }
}
