package de.eltevio.planout.common.Visualisierung;

/**
 * Belastungselement (Einsatz einer Ressource in einem Vorgang); die Anwendungserweiterung erzeugt die
 * konkrete Klasse (z.B. PO2BurdonElement).
 */
public abstract class JPOInterfaceBurdonElement extends JPOInterfaceObject {
}
