/*
 * Six applications, each with an internal name, a visible name and a classpath image path;
 * getImage resolves that path against this class's resources on every call.
 */
package de.eltevio.common.util;

import javax.swing.ImageIcon;

/**
 * Die Anwendungen des Systems: interner Name, sichtbarer Name und Bild des Anmeldedialogs.
 */
public enum OCApplicationType {
    POSERVER("POServer", "Planout Server", "/images/server.png"),
    PO2("PO2", "Planout Planung", "/images/planning.png"),
    PO2_VIEWER("PO2Viewer", "Planout Viewer", "/images/viewer.png"),
    PO2_VISUALIZER("PO2Visualizer", "Planout Visualizer", "/images/visualizer.png"),
    RESOURCEMANAGER("ResourceManager", "Planout Ressourcenmanager", "/images/resourcemanager.png"),
    CBMANAGER("CBManager", "Planout Kennlinienmanager", "/images/cbmanager.png");

    private final String mstrName;
    private final String mstrVisibleName;
    private final String mstrImage;

    OCApplicationType(String pstrName, String pstrVisibleName, String pstrImage) {
        mstrName = pstrName;
        mstrVisibleName = pstrVisibleName;
        mstrImage = pstrImage;
    }

    /**
     * Differs from the constant's name(): for POSERVER this returns "POServer".
     */
    public String getName() {
        return mstrName;
    }

    public String getVisibleName() {
        return mstrVisibleName;
    }

    public ImageIcon getImage() {
        // Each path starts with a slash, so getResource looks it up from the classpath root; a
        // missing image gives an empty ImageIcon rather than null.
        java.net.URL loUrl = OCApplicationType.class.getResource(mstrImage);
        return loUrl != null ? new ImageIcon(loUrl) : new ImageIcon();
    }
}
