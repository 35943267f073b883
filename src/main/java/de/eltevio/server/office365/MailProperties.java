package de.eltevio.server.office365;

/**
 * Die Einstellungen des Office-365-Mailversands (Abschnitt office365 der Serverkonfiguration):
 * Absender, App-Registrierung (client-id, client-secret, tenant-id) und die Adressen von Microsoft
 * Graph (office365.graph-url) und der Anmeldung (office365.login-url, Token-Endpunkt
 * &lt;login-url&gt;/&lt;tenant-id&gt;/oauth2/v2.0/token). Ohne diese beiden Einträge gelten die Adressen
 * von Microsoft.
 */
public class MailProperties {

    public static final String DEFAULT_GRAPH_URL = "https://graph.microsoft.com/v1.0";
    public static final String DEFAULT_LOGIN_URL = "https://login.microsoftonline.com";

    private String mstrFrom;
    private String mstrClientId;
    private String mstrClientSecret;
    private String mstrTenantId;
    private String mstrGraphUrl = DEFAULT_GRAPH_URL;
    private String mstrLoginUrl = DEFAULT_LOGIN_URL;

    /**
     * Die Adresse ohne abschließenden Schrägstrich; leer oder null ergibt die Vorgabe.
     */
    private static String urlOrDefault(String pstrUrl, String pstrDefault) {
        if (pstrUrl == null || pstrUrl.trim().isEmpty()) {
            return pstrDefault;
        }
        String lstrUrl = pstrUrl.trim();
        return lstrUrl.endsWith("/") ? lstrUrl.substring(0, lstrUrl.length() - 1) : lstrUrl;
    }

    public String getFrom() {
        return mstrFrom;
    }

    public void setFrom(String pstrFrom) {
        mstrFrom = pstrFrom;
    }

    public String getClientId() {
        return mstrClientId;
    }

    public void setClientId(String pstrClientId) {
        mstrClientId = pstrClientId;
    }

    public String getClientSecret() {
        return mstrClientSecret;
    }

    public void setClientSecret(String pstrClientSecret) {
        mstrClientSecret = pstrClientSecret;
    }

    public String getTenantId() {
        return mstrTenantId;
    }

    public void setTenantId(String pstrTenantId) {
        mstrTenantId = pstrTenantId;
    }

    /**
     * Basisadresse von Microsoft Graph ohne abschließenden Schrägstrich, z.B.
     * https://graph.microsoft.com/v1.0.
     */
    public String getGraphUrl() {
        return mstrGraphUrl;
    }

    public void setGraphUrl(String pstrGraphUrl) {
        mstrGraphUrl = urlOrDefault(pstrGraphUrl, DEFAULT_GRAPH_URL);
    }

    /**
     * Basisadresse der Anmeldung (Token-Endpunkte der Tenants), z.B. https://login.microsoftonline.com.
     */
    public void setLoginUrl(String pstrLoginUrl) {
        mstrLoginUrl = urlOrDefault(pstrLoginUrl, DEFAULT_LOGIN_URL);
    }

    /**
     * Adresse des Token-Endpunkts der App (Client-Credentials).
     */
    public String getTokenUrl() {
        return mstrLoginUrl + "/" + mstrTenantId + "/oauth2/v2.0/token";
    }
}
