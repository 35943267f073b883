package de.eltevio.planout.common.Visualisierung;

import de.eltevio.planout.python.dataObjects.PyRelation;

/**
 * Beziehung zwischen zwei Vorgängen; die Anwendungserweiterung erzeugt die konkrete Klasse
 * (z.B. PO2Relation).
 */
public abstract class JPOInterfaceRelation extends JPOGanttRelation {

    private static final long serialVersionUID = 1L;

    /**
     * Name des Skripts, das den Puffer der Beziehung berechnet, und sein Faktor.
     */
    protected String mstrBufferScriptName = null;

    protected double mdBufferScriptFactor = 1.0;

    public String getBufferScriptName() {
        return mstrBufferScriptName;
    }

    public void setBufferScriptName(String pstrName) {
        mstrBufferScriptName = pstrName;
    }

    public double getBufferScriptFactor() {
        return mdBufferScriptFactor;
    }

    public void setBufferScriptFactor(double pdFactor) {
        mdBufferScriptFactor = pdFactor;
    }

    @Override
    public PyRelation getPyWrapper() {
        return new PyRelation(this);
    }
}
