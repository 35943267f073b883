/*
 * Holds a project's ID and short name; toString returns only the short name, so any list that
 * renders it via toString shows that name.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Kurzinfo eines Projekts (z.B. einer Projektvorlage): ID und Kurzname.
 */
public class POProjectShortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so the ID stays null until setID is called.
     */
    private Long moID;
    private String mstrShortName;

    public Long getID() {
        return moID;
    }

    public void setID(Long poID) {
        moID = poID;
    }

    public String getShortName() {
        return mstrShortName;
    }

    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }

    @Override
    public String toString() {
        return mstrShortName;
    }
}
