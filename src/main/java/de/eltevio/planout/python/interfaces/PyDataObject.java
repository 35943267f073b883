package de.eltevio.planout.python.interfaces;

/**
 * Ein Datenobjekt der Planung, wie es die Skripte der User Exits in der Hand halten (z.B. als
 * userProcess); das Objekt selbst erreichen sie über das Feld moDataObject des Wrappers.
 */
public interface PyDataObject {

    /**
     * ID des Datenobjekts (0 = noch nicht gespeichert).
     */
    long getID();
}
