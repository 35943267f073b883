/*
 * Serializable bean a client gets back after login; it is filled through the setters, read through
 * the getters, and has no logic of its own. It carries, in one object: the client ID, the
 * application and version strings, the login user as a name and as a user object, the licensee's
 * contact data, the user properties, the server user ID, the license text and the set of custom
 * permissions.
 */
package de.eltevio.server.main;

import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.dataObject.POUserProperty2;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Alles, was ein Client nach dem Login vom Server erhält: Client-ID, Versionen, Benutzer,
 * Lizenznehmer, Benutzereinstellungen, Lizenztext und kundenspezifische Berechtigungen.
 */
public class POServerLoginInformations implements Serializable {

    /**
     * The fixed serialVersionUID lets client and server keep exchanging this object after fields
     * are added, as long as both sides keep the same value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The primitive IDs start as 0 until set, while the reference fields stay null.
     */
    private long mlClientID;
    private String mstrApplicationName;
    private String mstrBuildVersion;
    private String mstrServerVersion;
    private String mstrDatabaseVersion;
    /**
     * The login name is kept as a string, and the full user object is kept separately in
     * moLoginUserObject; the setters do not keep the two in step.
     */
    private String mstrLoginUser;
    private POSingleUser2 moLoginUserObject;
    private String mstrLicenseeName;
    private String mstrLicenseeStreet;
    private String mstrLicenseeCity;
    private String mstrLicenseePhone;
    private String mstrLicenseeMail;
    /**
     * Holds POUserProperty2 entries, the same type that getUserProperties in the server DAO
     * returns.
     */
    private List<POUserProperty2> moApplicationProperties;
    private long mlServerUserID;
    private String mstrLicenseText;
    /**
     * Permission names as strings. The field is null when never set, so readers must tell a
     * missing set apart from an empty one.
     */
    private Set<String> moCustomProperties;

    public long getClientID() {
        return mlClientID;
    }

    public void setClientID(long plClientID) {
        mlClientID = plClientID;
    }

    public String getApplicationName() {
        return mstrApplicationName;
    }

    public void setApplicationName(String pstrApplicationName) {
        mstrApplicationName = pstrApplicationName;
    }

    public String getBuildVersion() {
        return mstrBuildVersion;
    }

    public void setBuildVersion(String pstrBuildVersion) {
        mstrBuildVersion = pstrBuildVersion;
    }

    public String getServerVersion() {
        return mstrServerVersion;
    }

    public void setServerVersion(String pstrServerVersion) {
        mstrServerVersion = pstrServerVersion;
    }

    public String getDatabaseVersion() {
        return mstrDatabaseVersion;
    }

    public void setDatabaseVersion(String pstrDatabaseVersion) {
        mstrDatabaseVersion = pstrDatabaseVersion;
    }

    public String getLoginUser() {
        return mstrLoginUser;
    }

    public void setLoginUser(String pstrLoginUser) {
        mstrLoginUser = pstrLoginUser;
    }

    public POSingleUser2 getLoginUserObject() {
        return moLoginUserObject;
    }

    public void setLoginUserObject(POSingleUser2 poLoginUserObject) {
        moLoginUserObject = poLoginUserObject;
    }

    public String getLicenseeName() {
        return mstrLicenseeName;
    }

    public void setLicenseeName(String pstrLicenseeName) {
        mstrLicenseeName = pstrLicenseeName;
    }

    public String getLicenseeStreet() {
        return mstrLicenseeStreet;
    }

    public void setLicenseeStreet(String pstrLicenseeStreet) {
        mstrLicenseeStreet = pstrLicenseeStreet;
    }

    public String getLicenseeCity() {
        return mstrLicenseeCity;
    }

    public void setLicenseeCity(String pstrLicenseeCity) {
        mstrLicenseeCity = pstrLicenseeCity;
    }

    public String getLicenseePhone() {
        return mstrLicenseePhone;
    }

    public void setLicenseePhone(String pstrLicenseePhone) {
        mstrLicenseePhone = pstrLicenseePhone;
    }

    public String getLicenseeMail() {
        return mstrLicenseeMail;
    }

    public void setLicenseeMail(String pstrLicenseeMail) {
        mstrLicenseeMail = pstrLicenseeMail;
    }

    public List<POUserProperty2> getApplicationProperties() {
        return moApplicationProperties;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here and
     * in the serialized object.
     */
    public void setApplicationProperties(List<POUserProperty2> poApplicationProperties) {
        moApplicationProperties = poApplicationProperties;
    }

    public long getServerUserID() {
        return mlServerUserID;
    }

    public void setServerUserID(long plServerUserID) {
        mlServerUserID = plServerUserID;
    }

    public String getLicenseText() {
        return mstrLicenseText;
    }

    public void setLicenseText(String pstrLicenseText) {
        mstrLicenseText = pstrLicenseText;
    }

    public Set<String> getCustomProperties() {
        return moCustomProperties;
    }

    /**
     * Likewise keeps the caller's set without copying it.
     */
    public void setCustomProperties(Set<String> poCustomProperties) {
        moCustomProperties = poCustomProperties;
    }
}
