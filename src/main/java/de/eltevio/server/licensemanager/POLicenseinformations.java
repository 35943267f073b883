/*
 * Carries a snapshot of the license state to the license page: source label, whether a license is
 * loaded, the count of granted licenses and four name lists. A fresh object stands for no license:
 * source "none", not loaded, zero clients, empty lists.
 */
package de.eltevio.server.licensemanager;

import java.io.Serializable;

/**
 * Stand der Lizenzverwaltung für die Lizenzseite: woher die Lizenz stammt (lizenz.txt,
 * lizenzd.txt (existing), none, load-error), ob eine geladen ist, wie viele Lizenzen vergeben sind,
 * und die vier Namenslisten (Rechner/Benutzer mit Voll- bzw. Viewer-Lizenz).
 */
public class POLicenseinformations implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Source label such as "lizenz.txt" or "load-error"; stays "none" until setSource changes it.
     */
    private String mstrSource = "none";
    private boolean mbLicenseLoaded = false;
    /**
     * The license manager fills this from the size of its active client map.
     */
    private int miActiveClients = 0;
    /**
     * Empty arrays rather than null, so readers can loop without a null check unless a setter
     * stores null.
     */
    private String[] mstrFullComputerLicense = new String[0];
    private String[] mstrFullUserLicense = new String[0];
    private String[] mstrViewerComputerLicense = new String[0];
    private String[] mstrViewerUserLicense = new String[0];

    public String getSource() {
        return mstrSource;
    }

    public void setSource(String pstrSource) {
        mstrSource = pstrSource;
    }

    public boolean isLicenseLoaded() {
        return mbLicenseLoaded;
    }

    public void setLicenseLoaded(boolean pbLicenseLoaded) {
        mbLicenseLoaded = pbLicenseLoaded;
    }

    public int getActiveClients() {
        return miActiveClients;
    }

    public void setActiveClients(int piActiveClients) {
        miActiveClients = piActiveClients;
    }

    /**
     * Returns the stored array itself, so the caller's changes to it show up in this object.
     */
    public String[] getFullComputerLicense() {
        return mstrFullComputerLicense;
    }

    /**
     * Stores the given array without copying; the license manager copies it again through its own
     * setters when it takes the lists over.
     */
    public void setFullComputerLicense(String[] pstrList) {
        mstrFullComputerLicense = pstrList;
    }

    public String[] getFullUserLicense() {
        return mstrFullUserLicense;
    }

    public void setFullUserLicense(String[] pstrList) {
        mstrFullUserLicense = pstrList;
    }

    public String[] getViewerComputerLicense() {
        return mstrViewerComputerLicense;
    }

    public void setViewerComputerLicense(String[] pstrList) {
        mstrViewerComputerLicense = pstrList;
    }

    public String[] getViewerUserLicense() {
        return mstrViewerUserLicense;
    }

    public void setViewerUserLicense(String[] pstrList) {
        mstrViewerUserLicense = pstrList;
    }
}
