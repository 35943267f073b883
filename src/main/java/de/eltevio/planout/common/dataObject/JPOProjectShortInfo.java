package de.eltevio.planout.common.dataObject;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;

import java.util.Date;

/**
 * Kurzinfo eines Projekts, wie sie die Projektliste der Datenbankschnittstelle liefert: ID,
 * Solltermine, Vorgangsart und ob es eine Vorlage ist.
 */
public class JPOProjectShortInfo extends JPOInterfaceObject {

    /** Sollbeginn */
    public Date moStartTarget;

    /** Sollende */
    public Date moEndTarget;

    /** Vorgangsart als Text */
    public String mVorgArt;

    /** true bei einer Projektvorlage */
    public boolean mbTemplate;

    /** Kurzname (Bezeichnung) des Projekts */
    public String mstrShortName;
}
