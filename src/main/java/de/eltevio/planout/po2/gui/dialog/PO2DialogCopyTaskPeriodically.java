/*
 * Modal dialog that asks for a date range and a rhythm for copying a task periodically; both date
 * fields start at the task's start date. OK parses both dates and rejects an end before the start.
 * Only then does it set the OK flag and close, so callers check isOK before reading the dates and
 * the copy type.
 */
package de.eltevio.planout.po2.gui.dialog;

import de.eltevio.planout.common.dialog.POBaseDialogOkCancel;
import de.eltevio.planout.po2.dataObject.PO2Task;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog zum periodischen Kopieren eines Vorgangs: Zeitraum (von, bis) und Rhythmus der Kopien.
 */
public class PO2DialogCopyTaskPeriodically extends POBaseDialogOkCancel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(PO2DialogCopyTaskPeriodically.class);

    /** Rhythmus der Kopien. */
    public enum CopyType {
        /** jeden (Arbeits-)Tag */
        DAY("Täglich"),
        /** jede Woche am Wochentag des Vorgangs */
        WEEEK("Wöchentlich"),
        /** jeden Monat am selben Datum */
        MONTH_SAME_DATE("Monatlich am selben Datum"),
        /** jeden Monat am Wochentag des Vorgangs */
        MONTH_SAME_DAY("Monatlich am selben Wochentag");

        /**
         * Text shown in the combo box, which displays its entries through toString.
         */
        private final String mstrText;

        CopyType(String pstrText) {
            mstrText = pstrText;
        }

        @Override
        public String toString() {
            return mstrText;
        }
    }

    /**
     * Per-instance formatter, set non-lenient in the constructor so impossible dates fail to
     * parse.
     */
    private final SimpleDateFormat moFormat = new SimpleDateFormat("dd.MM.yyyy");

    private final JTextField moStart = new JTextField(10);

    private final JTextField moEnd = new JTextField(10);

    private final JComboBox<CopyType> moType = new JComboBox<>(CopyType.values());

    private Date moStartDate;

    private Date moEndDate;

    private boolean mbOK = false;

    public PO2DialogCopyTaskPeriodically(Frame poParent, PO2Task poTask) {
        super(poParent, "Vorgang periodisch kopieren: " + poTask.getName(), true);
        moFormat.setLenient(false);
        // The task start is a millisecond value turned into a Date for display; both fields get
        // it, so the default range is a single day.
        moStart.setText(moFormat.format(new Date(poTask.getStartDate())));
        moEnd.setText(moFormat.format(new Date(poTask.getStartDate())));
        JPanel loPanel = new JPanel(new GridLayout(3, 2, 6, 6));
        loPanel.add(new JLabel("Von"));
        loPanel.add(moStart);
        loPanel.add(new JLabel("Bis"));
        loPanel.add(moEnd);
        loPanel.add(new JLabel("Rhythmus"));
        loPanel.add(moType);
        jPanelContent.add(loPanel);
        try {
            // A failure while building the base dialog is only logged; the dialog is still packed
            // and placed.
            jbInit();
        } catch (Exception ex) {
            LOG.error("Dialog konnte nicht aufgebaut werden", ex);
        }
        pack();
        setLocationRelativeTo(poParent);
    }

    /** Übernimmt die Eingaben; ein ungültiges Datum oder ein Ende vor dem Beginn wird gemeldet. */
    @Override
    protected void jButtonOk_actionPerformed(ActionEvent e) {
        try {
            // Trimmed so surrounding blanks don't fail the parse; on a parse error the OK flag
            // stays false and the dialog stays open.
            moStartDate = moFormat.parse(moStart.getText().trim());
            moEndDate = moFormat.parse(moEnd.getText().trim());
        } catch (ParseException ex) {
            JOptionPane.showMessageDialog(this, "Ungültiges Datum: " + ex.getMessage());
            return;
        }
        // Equal start and end are accepted; only an end strictly before the start is refused.
        if (moEndDate.before(moStartDate)) {
            JOptionPane.showMessageDialog(this, "Das Ende liegt vor dem Beginn.");
            return;
        }
        mbOK = true;
        dispose();
    }

    public boolean isOK() {
        return mbOK;
    }

    /**
     * Meaningful only after isOK returns true; a failed OK attempt may already have set it.
     */
    public Date getStartDate() {
        return moStartDate;
    }

    public Date getEndDate() {
        return moEndDate;
    }

    /**
     * Read live from the combo box, so it returns the current selection even after Cancel.
     */
    public CopyType getCopyType() {
        return (CopyType) moType.getSelectedItem();
    }
}
