package de.eltevio.common.gui;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Eingabe einer Uhrzeit (HH:mm:ss) mit Pfeilen. Die Zeit liegt am 1.1.1970 (lokale Zeit);
 * Änderungen melden sich über addChangeListener.
 */
public class OCTimePicker extends JSpinner {

    private static final long serialVersionUID = 1L;

    public OCTimePicker(int piHour, int piMinute, int piSecond) {
        super(new SpinnerDateModel(toDate(piHour, piMinute, piSecond), null, null, Calendar.SECOND));
        setEditor(new JSpinner.DateEditor(this, "HH:mm:ss"));
    }

    public Date getTime() {
        return (Date) getValue();
    }

    /**
     * Übernimmt die Uhrzeit von poTime (das Datum zählt nicht).
     */
    public void setTime(Date poTime) {
        Calendar loCal = Calendar.getInstance();
        loCal.setTime(poTime);
        setTime(loCal.get(Calendar.HOUR_OF_DAY), loCal.get(Calendar.MINUTE), loCal.get(Calendar.SECOND));
    }

    public void setTime(int piHour, int piMinute, int piSecond) {
        setValue(toDate(piHour, piMinute, piSecond));
    }

    private static Date toDate(int piHour, int piMinute, int piSecond) {
        Calendar loCal = Calendar.getInstance();
        loCal.clear();
        loCal.set(1970, Calendar.JANUARY, 1, piHour, piMinute, piSecond);
        return loCal.getTime();
    }
}
