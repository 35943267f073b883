/*
 * Plain serializable holder for one row of a project's structure overview, with no logic of its
 * own: every field is written and read only through its accessor pair. The numeric fields start at
 * 0, and the names, label and dates start at null until a setter runs. An element that was created
 * but never filled therefore reads as ID 0 with parent 0.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Ein Element der Strukturübersicht eines Projekts (Projekt oder Vorgang): Elternprozess (0 beim
 * Projekt), Sortiernummer unter den Geschwistern, Gliederungsnummer und Solltermine.
 */
public class POStructureOverviewElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private long mlParentID;
    private int miSortNumber;
    private String mstrShortName;
    private String mstrLongName;
    private String mstrStructureLabel;
    /**
     * Both target dates keep the caller's Date objects. The getters return the same instances, so
     * changing a returned Date also changes this element.
     */
    private Date moStartDateTarget;
    private Date moEndDateTarget;

    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    public long getParentID() {
        return mlParentID;
    }

    public void setParentID(long plParentID) {
        mlParentID = plParentID;
    }

    public int getSortNumber() {
        return miSortNumber;
    }

    public void setSortNumber(int piSortNumber) {
        miSortNumber = piSortNumber;
    }

    public String getShortName() {
        return mstrShortName;
    }

    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }

    public String getLongName() {
        return mstrLongName;
    }

    public void setLongName(String pstrLongName) {
        mstrLongName = pstrLongName;
    }

    /**
     * Gliederungsnummer, z.B. "1.2"; leer oder null ohne Gliederung.
     */
    public String getStructureLabel() {
        return mstrStructureLabel;
    }

    public void setStructureLabel(String pstrStructureLabel) {
        mstrStructureLabel = pstrStructureLabel;
    }

    public Date getStartDateTarget() {
        return moStartDateTarget;
    }

    public void setStartDateTarget(Date poStartDateTarget) {
        moStartDateTarget = poStartDateTarget;
    }

    public Date getEndDateTargt() {
        return moEndDateTarget;
    }

    public void setEndDateTargt(Date poEndDateTarget) {
        moEndDateTarget = poEndDateTarget;
    }
}
