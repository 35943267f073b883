/*
 * Plain holder for the mail settings that the mail manager hands out and takes in: host, send
 * interval, sender and admin address, optional login, and an on/off switch for notifications.
 */
package de.eltevio.server.mail;

/**
 * SMTP-Einstellungen der Benachrichtigungs-Mails (Server-Einstellungen, Abschnitt smtp).
 */
public class POSMTPConfiguration {

    private String mstrSMTPHost;
    /**
     * Stays 0 until set.
     */
    private int miMinutes;
    private String mstrFromMail;
    private String mstrAdminMail;
    /**
     * The username and password only matter when this flag is true; the class itself does not link
     * them.
     */
    private boolean mbAuthenticationNeeded;
    private String mstrUsername;
    private String mstrPassword;
    /**
     * Like the other flag it starts as false, so a fresh object has notifications switched off.
     */
    private boolean mbNotificationActive;

    public String getSMTPHost() {
        return mstrSMTPHost;
    }

    public void setSMTPHost(String pstrSMTPHost) {
        mstrSMTPHost = pstrSMTPHost;
    }

    /**
     * Abstand der Versandläufe in Minuten.
     */
    public int getMinutes() {
        return miMinutes;
    }

    public void setMinutes(int piMinutes) {
        miMinutes = piMinutes;
    }

    public String getFromMail() {
        return mstrFromMail;
    }

    public void setFromMail(String pstrFromMail) {
        mstrFromMail = pstrFromMail;
    }

    public String getAdminMail() {
        return mstrAdminMail;
    }

    public void setAdminMail(String pstrAdminMail) {
        mstrAdminMail = pstrAdminMail;
    }

    public boolean getAuthenticationNeeded() {
        return mbAuthenticationNeeded;
    }

    public void setAuthenticationNeeded(boolean pbAuthenticationNeeded) {
        mbAuthenticationNeeded = pbAuthenticationNeeded;
    }

    public String getUsername() {
        return mstrUsername;
    }

    public void setUsername(String pstrUsername) {
        mstrUsername = pstrUsername;
    }

    public String getPassword() {
        return mstrPassword;
    }

    public void setPassword(String pstrPassword) {
        mstrPassword = pstrPassword;
    }

    public boolean getNotificationActive() {
        return mbNotificationActive;
    }

    public void setNotificationActive(boolean pbNotificationActive) {
        mbNotificationActive = pbNotificationActive;
    }
}
