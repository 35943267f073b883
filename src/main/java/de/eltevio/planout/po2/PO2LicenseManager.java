/*
 * Decides whether program components are licensed and loads the action license configuration.
 * Actions are judged by one bit field of their license info; every class-based query is accepted.
 */
package de.eltevio.planout.po2;

import de.eltevio.common.util.OCCrypto;
import de.eltevio.planout.common.JPOLicenseManager;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;
import de.eltevio.planout.common.gui.action.POAbstractAction;

import java.io.InputStream;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verwaltet die Lizenzinformationen
 * 
 * @see de.eltevio.planout.po2.IPO2Modules
 */
public class PO2LicenseManager extends JPOLicenseManager implements IPO2Modules {

	private static final Logger LOG = LoggerFactory.getLogger(PO2LicenseManager.class);

	/**
	 * Liefert ein Flag, ob die angefragte Komponente lizenziert ist.
	 * 
	 * @param poObject
	 *            Die Komponente, die geprueft werden soll.
	 */
	@Override
	public boolean isLicensed(Object poObject) {

		// Anfrage speziell von Aktionen
		if (poObject instanceof POAbstractAction) {
			// Only element 4 of both arrays is compared. For example, action bits 6 and licensed
			// bits 4 give 6 & 4 = 4 > 0, so true; licensed bits 1 give 0, so false.
			long[] nLic = ((POAbstractAction) poObject).getLicenseInfo();

			if ((nLic[4] & m_License[4]) > 0) {
				return true;
			} else {
				return false;
			}

		}

		// Any object that is not a POAbstractAction is reported as unlicensed.
		return false;
	}

	/**
	 * Liefert immer ein true. Fuer Planout Ganz Gleich, entscheidend ist das POActions Objekt
	 * 
	 * @param poClass
	 *            Die Klasse der Komponente, die geprueft werden soll.
	 */
	@Override
	public boolean isLicensed(Class poClass) {
		return true;
	}

	/**
	 * Liest die Modul Konfiguration.
	 */
	@Override
	public void readModuleConfiguration() {
		try {
			InputStream loInStream = null;

			OCCrypto loCrypt = OCCrypto.getInstance();
			Cipher loCipher = loCrypt.getCipher();
			loCipher.init(Cipher.DECRYPT_MODE, loCrypt.getKey());

			// The bundled resource is handed to JPODjtAction with index 4; any failure in the
			// steps of this block is logged and swallowed, so the method always returns normally.
			InputStream loIn = getClass().getResourceAsStream("/de/eltevio/planout/po2/rzpo2.txt");
			JPODjtAction.loadActionConfig(4, loIn);
			loIn.close();
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
		}
	}
}
