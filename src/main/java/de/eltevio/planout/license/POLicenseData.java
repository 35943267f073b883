package de.eltevio.planout.license;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Sicht auf die Daten einer Lizenz, die als Properties vorliegen.
 * <p>
 * Schlüssel: Firma, Strasse, Ort, Telefon, Email, Kontaktperson, Lizenztyp, Version, Ablaufdatum
 * (TT.MM.JJJJ), ZweiteDemo (1 = ja); Anzahlen FullUser, FullComputer, FloatingFull, ViewerUser,
 * ViewerComputer, FloatingViewer, Visualizer, ExchangeClients, AcknowledgmentClients, Bueroware;
 * je Anwendung "Lizenz.&lt;Anwendung&gt;" mit der Anzahl; je Zusatzmodul sein interner Name
 * (1 = lizenziert). Ein fehlender Schlüssel gilt als leer bzw. 0.
 * </p>
 */
public class POLicenseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String APP_PREFIX = "Lizenz.";
    private static final String VALUE_YES = "1";

    private final Properties moProperties;

    public POLicenseData(Properties poProperties) {
        moProperties = (null == poProperties) ? new Properties() : poProperties;
    }

    public Properties getLicenseProperties() {
        return moProperties;
    }

    public String getFirma() {
        return moProperties.getProperty("Firma");
    }

    public String getStrasse() {
        return moProperties.getProperty("Strasse");
    }

    public String getOrt() {
        return moProperties.getProperty("Ort");
    }

    public String getTelefon() {
        return moProperties.getProperty("Telefon");
    }

    public String getEmail() {
        return moProperties.getProperty("Email");
    }

    public String getLicenseType() {
        return moProperties.getProperty("Lizenztyp");
    }

    public String getVersion() {
        return moProperties.getProperty("Version");
    }

    /**
     * Ablaufdatum in Millisekunden, 0 wenn keines eingetragen ist.
     *
     * @throws ParseException wenn das Datum nicht TT.MM.JJJJ ist
     */
    public long getAblauf() throws ParseException {
        String lstrDate = moProperties.getProperty("Ablaufdatum");
        if (null == lstrDate || lstrDate.trim().isEmpty()) {
            return 0;
        }
        SimpleDateFormat loFormat = new SimpleDateFormat("dd.MM.yyyy");
        loFormat.setLenient(false);
        return loFormat.parse(lstrDate.trim()).getTime();
    }

    public boolean isSecondDemoLicense() {
        return VALUE_YES.equals(trimmed("ZweiteDemo"));
    }

    public int getFullUserLicenses() {
        return getInt("FullUser");
    }

    public int getFullComputerLicenses() {
        return getInt("FullComputer");
    }

    public int getFloatingFull() {
        return getInt("FloatingFull");
    }

    public int getViewerUserLicenses() {
        return getInt("ViewerUser");
    }

    public int getViewerComputerLicenses() {
        return getInt("ViewerComputer");
    }

    public int getFloatingViewer() {
        return getInt("FloatingViewer");
    }

    public int getVisualizerLicenses() {
        return getInt("Visualizer");
    }

    public int getExchangeClients() {
        return getInt("ExchangeClients");
    }

    public int getAcknowledgmentClients() {
        return getInt("AcknowledgmentClients");
    }

    public int getBueroware() {
        return getInt("Bueroware");
    }

    /**
     * Namen der lizenzierten Anwendungen (Schlüssel "Lizenz.&lt;Anwendung&gt;").
     */
    public Enumeration<String> getApplikationsListe() {
        Vector<String> loApps = new Vector<>();
        for (String lstrKey : moProperties.stringPropertyNames()) {
            if (lstrKey.startsWith(APP_PREFIX)) {
                loApps.add(lstrKey.substring(APP_PREFIX.length()));
            }
        }
        return loApps.elements();
    }

    /**
     * Anzahl der Lizenzen einer Anwendung, 0 wenn sie nicht lizenziert ist.
     */
    public int getLizenzAnzahl(String pstrApplication) {
        return getInt(APP_PREFIX + pstrApplication);
    }

    /**
     * true, wenn das Zusatzmodul mit diesem internen Namen lizenziert ist.
     */
    public boolean getToolLicense(String pstrInternalName) {
        return VALUE_YES.equals(trimmed(pstrInternalName));
    }

    private String trimmed(String pstrKey) {
        String lstrValue = moProperties.getProperty(pstrKey);
        return (null == lstrValue) ? null : lstrValue.trim();
    }

    private int getInt(String pstrKey) {
        String lstrValue = trimmed(pstrKey);
        return (null == lstrValue || lstrValue.isEmpty()) ? 0 : Integer.parseInt(lstrValue);
    }
}
