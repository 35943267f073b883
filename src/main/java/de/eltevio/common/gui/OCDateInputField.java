package de.eltevio.common.gui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Eingabefeld für ein Datum. Ohne Benutzerformat gilt dd.MM.yyyy, mit Benutzerformat das kurze
 * Datumsformat der Sprache. Jede neue Eingabe (übernommen mit Enter oder beim Verlassen des Felds)
 * und jedes setValue melden sich bei den {@link DateValueChangedListener}n.
 */
public class OCDateInputField extends JFormattedTextField {

    private static final long serialVersionUID = 1L;

    /**
     * Wird nach jeder Änderung des Datums gerufen.
     */
    public interface DateValueChangedListener {
        void dateValueChanged();
    }

    private final List<DateValueChangedListener> moListeners = new ArrayList<>();

    /**
     * Das Textfeld der Eingabe (das Feld selbst); Tasten-Listener der Tabellenzellen hängen hier.
     */
    protected JFormattedTextField mtfData = this;

    /**
     * Info-Knopf: zeigt das Datum im langen Format; wer das Feld mit Knopf zeigt, legt ihn daneben.
     */
    protected JButton moInfoButt = new JButton("i");

    /**
     * Datumsformat der Oberfläche (dd.MM.yyyy), für alle Felder gleich.
     */
    protected static final DateFormat moGUIFormat = createGUIFormat();

    /**
     * Format, in dem das Feld zeigt und getippten Text liest.
     */
    protected DateFormat moUserDateFormat;

    private static DateFormat createGUIFormat() {
        DateFormat loFormat = new SimpleDateFormat("dd.MM.yyyy");
        loFormat.setLenient(false);
        return loFormat;
    }

    /**
     * Das Datumsformat der Oberfläche (eine Kopie).
     */
    public static DateFormat getGUIFormat() {
        return (DateFormat) moGUIFormat.clone();
    }

    /**
     * true, sobald der Text nach dem letzten setValue geändert wurde.
     */
    protected boolean mbInputChanged = false;

    /**
     * false: ein leeres Feld gilt nicht als Eingabe (getDate bleibt beim letzten Wert).
     */
    protected boolean mbAllowEmpty = true;

    protected boolean mbWithUI = true;

    public OCDateInputField() {
        this(true, true);
    }

    /**
     * pbWithUI: Info-Knopf meldet sich mit einem Dialog; pbAllowEmpty: ein leeres Feld ergibt
     * das Datum null.
     */
    public OCDateInputField(boolean pbWithUI, boolean pbAllowEmpty) {
        mbWithUI = pbWithUI;
        mbAllowEmpty = pbAllowEmpty;
        useUserFormat(false);
        addPropertyChangeListener("value", e -> fireDateValueChanged());
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                mbInputChanged = true;
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                mbInputChanged = true;
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                mbInputChanged = true;
            }
        });
        moInfoButt.addActionListener(e -> {
            Date loDate = getDate();
            if (mbWithUI && loDate != null) {
                JOptionPane.showMessageDialog(this, DateFormat.getDateInstance(DateFormat.FULL).format(loDate));
            }
        });
    }

    /**
     * Setzt den Wert (ein Datum oder null) und gilt danach als ungeändert.
     */
    @Override
    public void setValue(Object poValue) {
        super.setValue(poValue);
        mbInputChanged = false;
    }

    /**
     * true: kurzes Datumsformat der Sprache; false: dd.MM.yyyy. Der Wert bleibt erhalten.
     */
    public void useUserFormat(boolean pbUserFormat) {
        DateFormat loFormat = pbUserFormat ? DateFormat.getDateInstance(DateFormat.SHORT) : getGUIFormat();
        loFormat.setLenient(false);
        moUserDateFormat = loFormat;
        Object loValue = getValue();
        setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(loFormat) {
            private static final long serialVersionUID = 1L;

            @Override
            public Object stringToValue(String pstrText) throws ParseException {
                if (mbAllowEmpty && (pstrText == null || pstrText.trim().isEmpty())) {
                    return null;
                }
                return super.stringToValue(pstrText);
            }
        }));
        setValue(loValue);
    }

    public void addDateValueChangedListener(DateValueChangedListener poListener) {
        moListeners.add(poListener);
    }

    /**
     * Das Datum des eingegebenen Texts; null, wenn er kein gültiges Datum ist.
     */
    public Date getDate() {
        String lstrText = getText() == null ? "" : getText().trim();
        if (lstrText.isEmpty()) {
            return mbAllowEmpty ? null : (getValue() instanceof Date ? (Date) getValue() : null);
        }
        ParsePosition loPos = new ParsePosition(0);
        Date loDate = moUserDateFormat.parse(lstrText, loPos);
        return loPos.getIndex() == lstrText.length() ? loDate : null;
    }

    private void fireDateValueChanged() {
        for (DateValueChangedListener loListener : new ArrayList<>(moListeners)) {
            loListener.dateValueChanged();
        }
    }
}
