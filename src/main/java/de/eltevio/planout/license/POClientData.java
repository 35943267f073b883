package de.eltevio.planout.license;

import de.eltevio.common.util.OCSWVersion;

import java.io.Serializable;
import java.util.Properties;

/**
 * Antwort des Servers auf die Anmeldung eines Clients: seine Client-ID (0 = nicht angemeldet,
 * negativ = interner Fehler), die Lizenzdaten, die Versionen von Server und Datenbank und die
 * Verbindungsdaten des Messaging (JNDI-Properties).
 */
public class POClientData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlClientID;
    private POLicenseData moLicenseData;
    private OCSWVersion moServerVersion;
    private OCSWVersion moDBVersion;

    /** JNDI-Properties des Messaging-Brokers (java.naming.provider.url …) */
    public Properties moContextProperties;

    public long getClientID() {
        return mlClientID;
    }

    public void setClientID(long plClientID) {
        mlClientID = plClientID;
    }

    public POLicenseData getLicenseData() {
        return moLicenseData;
    }

    public void setLicenseData(POLicenseData poLicenseData) {
        moLicenseData = poLicenseData;
    }

    public OCSWVersion getServerVersion() {
        return moServerVersion;
    }

    public void setServerVersion(OCSWVersion poServerVersion) {
        moServerVersion = poServerVersion;
    }

    public OCSWVersion getDBVersion() {
        return moDBVersion;
    }

    public void setDBVersion(OCSWVersion poDBVersion) {
        moDBVersion = poDBVersion;
    }
}
