package de.eltevio.server.exchangemanager;

import de.eltevio.planout.common.Visualisierung.JPOInterface;

/**
 * Einstellungen des Exchange-Abgleichs, in den Server-Einstellungen (Abschnitt "exchange" von
 * T_SERVER_SETTING, auf dem Server die Ini-Map von {@link JPOInterface}): ob der Abgleich aktiv ist,
 * seine Art ("Table": Exchange-Objekte der Tabelle senden, "Auto": Outlook-Synchronisation der
 * Vorgänge), Verbindung (ExchangeVersion-Name, URL der EWS, Benutzer, Passwort), das Postfach für
 * "&lt;master&gt;" und die Ordner für Aufgaben und Termine (Namen von WellKnownFolderName, leer:
 * Tasks bzw. Calendar).
 */
public class POExchangeConfiguration {

    public static final String KEY_ACTIVE = "exchange_response_active";
    public static final String KEY_MODE = "exchange_mode";
    public static final String KEY_VERSION = "exchange_response_version";
    public static final String KEY_URL = "exchange_response_url";
    public static final String KEY_USER = "exchange_response_user";
    public static final String KEY_PASSWORD = "exchange_response_password";
    public static final String KEY_MAILBOX = "exchange_user";
    public static final String KEY_TASK_FOLDER = "exchange_task_folder";
    public static final String KEY_APPOINTMENT_FOLDER = "exchange_appointment_folder";

    private boolean mbExchangeResponseActive = false;
    private String mstrMode = "";
    private String mstrExchangeResponseVersion = "";
    private String mstrExchangeResponseURL = "";
    private String mstrExchangeResponseUser = "";
    private String mstrExchangeResponsePassword = "";
    private String mstrUser = "";
    private String mstrDefaultTaskFolder = "";
    private String mstrDefaultAppointmentFolder = "";

    /**
     * Liest die Werte aus den Server-Einstellungen (fehlende als leerer Text, inaktiv).
     */
    public void loadFromIniFile() {
        JPOInterface loIni = JPOInterface.getInstance();
        mbExchangeResponseActive = Boolean.parseBoolean(loIni.readIniMap(KEY_ACTIVE));
        mstrMode = loIni.readIniMap(KEY_MODE);
        mstrExchangeResponseVersion = loIni.readIniMap(KEY_VERSION);
        mstrExchangeResponseURL = loIni.readIniMap(KEY_URL);
        mstrExchangeResponseUser = loIni.readIniMap(KEY_USER);
        mstrExchangeResponsePassword = loIni.readIniMap(KEY_PASSWORD);
        mstrUser = loIni.readIniMap(KEY_MAILBOX);
        mstrDefaultTaskFolder = loIni.readIniMap(KEY_TASK_FOLDER);
        mstrDefaultAppointmentFolder = loIni.readIniMap(KEY_APPOINTMENT_FOLDER);
    }

    /**
     * Schreibt die Werte in die Server-Einstellungen und speichert sie.
     */
    public void saveToIniFile() {
        JPOInterface loIni = JPOInterface.getInstance();
        loIni.writeIniMap(KEY_ACTIVE, String.valueOf(mbExchangeResponseActive));
        loIni.writeIniMap(KEY_MODE, mstrMode);
        loIni.writeIniMap(KEY_VERSION, mstrExchangeResponseVersion);
        loIni.writeIniMap(KEY_URL, mstrExchangeResponseURL);
        loIni.writeIniMap(KEY_USER, mstrExchangeResponseUser);
        loIni.writeIniMap(KEY_PASSWORD, mstrExchangeResponsePassword);
        loIni.writeIniMap(KEY_MAILBOX, mstrUser);
        loIni.writeIniMap(KEY_TASK_FOLDER, mstrDefaultTaskFolder);
        loIni.writeIniMap(KEY_APPOINTMENT_FOLDER, mstrDefaultAppointmentFolder);
        loIni.writeAlwaysToIniFile();
    }

    public boolean getExchangeResponseActive() {
        return mbExchangeResponseActive;
    }

    /** "Table" oder "Auto". */
    public String getMode() {
        return mstrMode;
    }

    /** Name einer ExchangeVersion, z.B. "Exchange2010_SP2". */
    public String getExchangeResponseVersion() {
        return mstrExchangeResponseVersion;
    }

    /** URL der Exchange Web Services, z.B. https://mail.example.org/EWS/Exchange.asmx. */
    public String getExchangeResponseURL() {
        return mstrExchangeResponseURL;
    }

    public String getExchangeResponseUser() {
        return mstrExchangeResponseUser;
    }

    public String getExchangeResponsePassword() {
        return mstrExchangeResponsePassword;
    }

    /** Postfach des eingestellten Benutzers (für "&lt;master&gt;"). */
    public String getUser() {
        return mstrUser;
    }

    public String getDefaultTaskFolder() {
        return mstrDefaultTaskFolder;
    }

    public String getDefaultAppointmentFolder() {
        return mstrDefaultAppointmentFolder;
    }
}
