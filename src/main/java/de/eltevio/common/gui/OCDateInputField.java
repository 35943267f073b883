package de.eltevio.common.gui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFormattedTextField;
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

    public OCDateInputField() {
        useUserFormat(false);
        addPropertyChangeListener("value", e -> fireDateValueChanged());
    }

    /**
     * true: kurzes Datumsformat der Sprache; false: dd.MM.yyyy. Der Wert bleibt erhalten.
     */
    public void useUserFormat(boolean pbUserFormat) {
        DateFormat loFormat = pbUserFormat ? DateFormat.getDateInstance(DateFormat.SHORT) : new SimpleDateFormat("dd.MM.yyyy");
        loFormat.setLenient(false);
        Object loValue = getValue();
        setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(loFormat)));
        setValue(loValue);
    }

    public void addDateValueChangedListener(DateValueChangedListener poListener) {
        moListeners.add(poListener);
    }

    /**
     * Das Datum des eingegebenen Texts; null, wenn er kein gültiges Datum ist.
     */
    public Date getDate() {
        try {
            Object loValue = getFormatter().stringToValue(getText());
            return loValue instanceof Date ? (Date) loValue : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private void fireDateValueChanged() {
        for (DateValueChangedListener loListener : new ArrayList<>(moListeners)) {
            loListener.dateValueChanged();
        }
    }
}
