/*
 * Immutable, serializable value object that carries the URL, user, password, driver and DBMS name
 * of a database connection; the constructor sets each final field once and each getter returns it
 * unchanged.
 */
package de.eltevio.planout.common.DB;

import java.io.Serializable;

/**
 * Verbindungsparameter, die der Server den Clients übergibt (IPODbConfigService).
 */
public class PODbConnectionParams implements Serializable {
    /**
     * Java serialization compares this value, so changing it makes instances serialized with the
     * old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final String mstrUrl;
    private final String mstrUser;
    private final String mstrPassword;
    private final String mstrDriver;
    private final String mstrDbmsName;

    /**
     * No null checks: a null argument is stored and later returned as null by its getter.
     */
    public PODbConnectionParams(String pstrUrl, String pstrUser, String pstrPassword, String pstrDriver, String pstrDbmsName) {
        mstrUrl = pstrUrl;
        mstrUser = pstrUser;
        mstrPassword = pstrPassword;
        mstrDriver = pstrDriver;
        mstrDbmsName = pstrDbmsName;
    }

    public String getUrl() {
        return mstrUrl;
    }

    public String getUser() {
        return mstrUser;
    }

    public String getPassword() {
        return mstrPassword;
    }

    public String getDriver() {
        return mstrDriver;
    }

    public String getDbmsName() {
        return mstrDbmsName;
    }

    /**
     * Ohne Passwort, damit es nicht ins Log gelangt.
     */
    @Override
    public String toString() {
        // A null field appears as the text "null" here.
        return "PODbConnectionParams[url=" + mstrUrl + ", user=" + mstrUser + ", driver=" + mstrDriver + ", dbms=" + mstrDbmsName + "]";
    }
}
