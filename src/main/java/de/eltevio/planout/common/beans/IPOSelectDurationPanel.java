package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;

/**
 * Eingabe einer Dauer mit Einheit (Minuten, Stunden, Betriebstage, Kalendertage); die Dauer
 * selbst wird immer in Minuten gehalten.
 */
public interface IPOSelectDurationPanel {

    /**
     * Zeigt pl_duration (Minuten) in der Einheit aus Typ und Einheit; poProc liefert den Tag für
     * Betriebstage.
     */
    void init(int pi_durationType, int pi_durationUnit, long pl_duration, JPOInterfaceProcess poProc);

    /**
     * Die Dauer in Minuten.
     */
    double getDuration();

    void setDuration(double pl_duration);

    /**
     * Setzt die Dauer (Minuten) und prüft sie wie eine Eingabe; pbWithUI zeigt Fehler an.
     */
    void setAndValidateDuration(double plDuration, boolean pbWithUI);

    int getDurationUnit();

    int getDurationType();
}
