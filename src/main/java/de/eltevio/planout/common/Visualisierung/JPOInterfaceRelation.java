package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.util.POLinkType;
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

    /**
     * Setzt die Beziehung auf die Vorgabe einer neuen: Ende-Anfang ohne Mindestabstand, ohne
     * Vorgänger und Nachfolger.
     */
    public void initSetDefaultValues() {
        clear();
        setBeziehung(POLinkType.END_START.getType());
    }

    /**
     * Der Balken des Objekts (Vorgang oder Projekt) auf dem Blatt; null, wenn das Blatt es nicht
     * zeigt.
     */
    public static DjtDiagramEntry getEntryForInterfaceObject(JPODjtSheet poSheet, JPOInterfaceObject poObject) {
        JPODjtDataDiagram loDiag = poSheet == null ? null : poSheet.getDiagram(poObject);
        return loDiag == null ? null : loDiag.getEntry();
    }

    /** Der Linktyp (Wert von {@link POLinkType}). */
    public int getRelationType() {
        return getBeziehung();
    }

    @Override
    public PyRelation getPyWrapper() {
        return new PyRelation(this);
    }
}
