/*
 * Maps one DBMS's connection settings to keys of the form db_<name>_<suffix> in the ini section
 * db_<suffix>, with the suffix supplied by the subclass. initIniMap fills the given map from the
 * sink. The getters and setters then read and write the ini map of the JPOInterface instance.
 * exportIniMap writes the plain keys back, while the password leaves only encrypted, through
 * exportIniPwd. A missing entry reads as an empty string, and the completeness checks treat that
 * as unset.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.common.util.OCCrypto;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.JPOCryptoObject;

import java.util.Dictionary;

/**
 * Gemeinsame Ini-Behandlung der PODBData-Klassen, deren Einstellungen im Abschnitt
 * db_&lt;suffix&gt; unter den Schlüsseln db_user_&lt;suffix&gt;, db_pwd_&lt;suffix&gt;,
 * db_host_&lt;suffix&gt; ... stehen (wie bei {@link PODBDataOracle}). Die Schlüssel werden aus
 * {@link #getIniSuffix()} gebildet; weil der Konstruktor von PODBData schon initIniMap ruft, liefern
 * diese Methoden nur Konstanten.
 */
public abstract class PODBDataIniSection extends PODBData {

    protected PODBDataIniSection(JPOInterface poInterface, JPOIniInterface poIniSink) {
        super(poInterface, poIniSink);
    }

    /**
     * Suffix der Schlüssel, z.B. "derby".
     */
    protected abstract String getIniSuffix();

    /**
     * Schlüssel des Datenbanknamens; Vorgabe db_db_&lt;suffix&gt;.
     */
    protected String getDatabaseKey() {
        return key("db");
    }

    /**
     * Weitere Schlüssel des Abschnitts (z.B. db_url_&lt;suffix&gt;).
     */
    protected String[] getExtraKeys() {
        return new String[0];
    }

    protected final String key(String pstrName) {
        // For suffix postgresql, key("host") gives db_host_postgresql and getSection() gives
        // db_postgresql.
        return "db_" + pstrName + "_" + getIniSuffix();
    }

    protected final String getSection() {
        return "db_" + getIniSuffix();
    }

    protected final String readIni(String pstrKey) {
        final String lstrValue = JPOInterface.getInstance().readIniMap(pstrKey);
        // A missing key reads as an empty string, so callers can test isEmpty without a null
        // check.
        return lstrValue == null ? "" : lstrValue;
    }

    private String[] getPlainKeys() {
        final String[] lstrExtra = getExtraKeys();
        // The four common keys come first, then the subclass's extra keys. For MSSQL Server, with
        // two extras, that makes six keys.
        final String[] lstrKeys = new String[4 + lstrExtra.length];
        lstrKeys[0] = key("user");
        lstrKeys[1] = key("host");
        lstrKeys[2] = key("port");
        lstrKeys[3] = getDatabaseKey();
        System.arraycopy(lstrExtra, 0, lstrKeys, 4, lstrExtra.length);
        return lstrKeys;
    }

    /**
     * Liest den Abschnitt; das Passwort nur, wenn db_pwdsv_&lt;suffix&gt; "1" ist (wie Oracle).
     */
    @Override
    public void initIniMap(JPOIniInterface poIniSink, Dictionary<String, String> poMap) {
        for (String lstrKey : getPlainKeys()) {
            // Each plain key defaults to an empty string when the section lacks it.
            poMap.put(lstrKey, poIniSink.getSetting(getSection(), lstrKey, ""));
        }
        poMap.put(key("password"), poIniSink.getSetting(getSection(), key("password"), ""));
        // The save flag defaults to 0, so a section without it loads no password.
        poMap.put(key("pwdsv"), poIniSink.getSetting(getSection(), key("pwdsv"), "0"));

        // The password used for connecting is db_pwd_<suffix>. With saving off it is blanked, so
        // getPassword returns an empty string until one is entered.
        if (!"1".equals(poMap.get(key("pwdsv")))) {
            poMap.put(key("pwd"), "");
        } else {
            final String lstrPwd = poMap.get(key("password"));
            // A non-empty db_password_<suffix> is used first. Only when it is empty and the sink
            // is not an ini file is db_pwd_<suffix> read from the sink. If neither applies, the
            // map's db_pwd_<suffix> entry is left untouched.
            if (lstrPwd != null && !lstrPwd.isEmpty()) {
                poMap.put(key("pwd"), lstrPwd);
            } else if (!poIniSink.isIniFile()) {
                poMap.put(key("pwd"), poIniSink.getSetting(getSection(), key("pwd"), ""));
            }
        }
    }

    /**
     * Schreibt den Abschnitt zurück, ohne Passwort (das geht über {@link #exportIniPwd()}).
     */
    @Override
    public void exportIniMap(JPOIniInterface poIniSink) {
        for (String lstrKey : getPlainKeys()) {
            poIniSink.setSetting(getSection(), lstrKey, readIni(lstrKey));
        }
        // The flag is written back so that the next initIniMap knows whether to load a password.
        // Neither password key is written here.
        poIniSink.setSetting(getSection(), key("pwdsv"), readIni(key("pwdsv")));
    }

    @Override
    public JPOCryptoObject exportIniPwd() {
        // With saving off, no encrypted password is produced. Otherwise the plain db_pwd_<suffix>
        // value is encrypted with the OCCrypto instance's key and tagged with that key name.
        if ("1".equals(readIni(key("pwdsv")))) {
            final OCCrypto loCrypto = OCCrypto.getInstance();
            final JPOCryptoObject loObj = new JPOCryptoObject();
            loObj.m_pwdCrypto = loCrypto.encrypt(readIni(key("pwd")), loCrypto.getKey());
            loObj.m_strPwdKey = key("pwd");
            return loObj;
        }
        return null;
    }

    @Override
    public boolean isConnectDataComplete() {
        // All five values must be non-empty. The embedded Derby, ODBC and URL variants override
        // this with fewer conditions.
        return !getHost().isEmpty() && !getPort().isEmpty() && !getDatabase().isEmpty() && !getUsername().isEmpty() && !getPassword().isEmpty();
    }

    @Override
    public void clearConnectData() {
        // Only the password is blanked; host, port, database and user stay for the next login.
        JPOInterface.getInstance().writeIniMap(key("pwd"), "");
    }

    @Override
    public String getDBInfoShortString() {
        return getDatabase() + "@" + getHost();
    }

    @Override
    public void setUsername(String pstrValue) {
        JPOInterface.getInstance().writeIniMap(key("user"), pstrValue);
    }

    @Override
    public String getUsername() {
        return readIni(key("user"));
    }

    @Override
    public String getPassword() {
        return readIni(key("pwd"));
    }

    @Override
    public void setPassword(String pstrValue) {
        JPOInterface.getInstance().writeIniMap(key("pwd"), pstrValue);
    }

    @Override
    public String getHost() {
        return readIni(key("host"));
    }

    @Override
    public void setHost(String pstrValue) {
        JPOInterface.getInstance().writeIniMap(key("host"), pstrValue);
    }

    @Override
    public String getDatabase() {
        return readIni(getDatabaseKey());
    }

    @Override
    public void setDatabase(String pstrValue) {
        JPOInterface.getInstance().writeIniMap(getDatabaseKey(), pstrValue);
    }

    @Override
    public String getPort() {
        return readIni(key("port"));
    }

    @Override
    public void setPort(String pstrValue) {
        JPOInterface.getInstance().writeIniMap(key("port"), pstrValue);
    }

    @Override
    public void setSavePwd(boolean pbSave) {
        // Changes only the flag in the map. The password itself reaches the ini through
        // exportIniPwd, and only while this flag is 1.
        JPOInterface.getInstance().writeIniMap(key("pwdsv"), pbSave ? "1" : "0");
    }
}
