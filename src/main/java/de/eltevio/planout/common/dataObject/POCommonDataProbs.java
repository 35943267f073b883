/*
 * Embeds the common data of a persisted object: the creation and change fields inherited from the
 * superclass plus five free category strings. JPA maps these strings to the columns FREE1_CAT to
 * FREE5_CAT. The mapping annotations sit on the getters, so the setters are plain assignments.
 * clone hands the copying to the superclass's clone.
 */
package de.eltevio.planout.common.dataObject;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allgemeine Angaben eines Datenobjekts: die Anlage- und Änderungsfelder der Oberklasse und seine
 * fünf freien Kategorien (FREE1_CAT..FREE5_CAT).
 */
@Embeddable
public class POCommonDataProbs extends POUpdateAndCreateFields implements Cloneable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(POCommonDataProbs.class);

    /**
     * All five categories start as null, and the class applies no default value, length limit or
     * other check to them.
     */
    private String mstrFree1Cat;
    private String mstrFree2Cat;
    private String mstrFree3Cat;
    private String mstrFree4Cat;
    private String mstrFree5Cat;

    @Column(name = "FREE1_CAT")
    public String getFree1Cat() {
        return mstrFree1Cat;
    }

    public void setFree1Cat(String pstrFree1Cat) {
        mstrFree1Cat = pstrFree1Cat;
    }

    @Column(name = "FREE2_CAT")
    public String getFree2Cat() {
        return mstrFree2Cat;
    }

    public void setFree2Cat(String pstrFree2Cat) {
        mstrFree2Cat = pstrFree2Cat;
    }

    @Column(name = "FREE3_CAT")
    public String getFree3Cat() {
        return mstrFree3Cat;
    }

    public void setFree3Cat(String pstrFree3Cat) {
        mstrFree3Cat = pstrFree3Cat;
    }

    @Column(name = "FREE4_CAT")
    public String getFree4Cat() {
        return mstrFree4Cat;
    }

    public void setFree4Cat(String pstrFree4Cat) {
        mstrFree4Cat = pstrFree4Cat;
    }

    @Column(name = "FREE5_CAT")
    public String getFree5Cat() {
        return mstrFree5Cat;
    }

    public void setFree5Cat(String pstrFree5Cat) {
        mstrFree5Cat = pstrFree5Cat;
    }

    @Override
    public Object clone() {
        try {
            // If the superclass chain throws CloneNotSupportedException, the error is logged and
            // null is returned instead of an exception, so a caller may receive null.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            LOG.error("Unexpected error", ex);
            return null;
        }
    }
}
