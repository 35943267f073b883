package de.eltevio.planout.po2;

/**
 * Kennzeichnet die Lizenzverwaltung der PO2-Anwendungen (Planung, Ressourcenmanager, Server), deren
 * Aktionen über das Lizenz-Bitfeld 4 freigeschaltet werden.
 *
 * @see de.eltevio.planout.po2.PO2LicenseManager
 */
public interface IPO2Modules {
}
