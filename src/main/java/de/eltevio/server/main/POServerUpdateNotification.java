/*
 * Serializable pair of version strings: the lowest version an update may start from and the
 * version it leads to.
 */
package de.eltevio.server.main;

import java.io.Serializable;

/**
 * Versionsangaben des Update-Servers: ab welcher Version auf welche aktualisiert werden kann.
 */
public class POServerUpdateNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both stay null until set; the class does not compare versions itself.
     */
    private String mstrMinVersionFrom;
    private String mstrVersionTo;

    public String getMinVersionFrom() {
        return mstrMinVersionFrom;
    }

    public void setMinVersionFrom(String pstrMinVersionFrom) {
        mstrMinVersionFrom = pstrMinVersionFrom;
    }

    public String getVersionTo() {
        return mstrVersionTo;
    }

    public void setVersionTo(String pstrVersionTo) {
        mstrVersionTo = pstrVersionTo;
    }
}
