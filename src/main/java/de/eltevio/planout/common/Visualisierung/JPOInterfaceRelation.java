package de.eltevio.planout.common.Visualisierung;

/**
 * Beziehung zwischen zwei Vorgängen; die Anwendungserweiterung erzeugt die konkrete Klasse
 * (z.B. PO2Relation).
 */
public abstract class JPOInterfaceRelation extends JPOInterfaceObject {
}
