package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Was eine Rolle mit einer GUI-Komponente darf: bedienen (enabled) und sehen (visible).
 */
public class POGUIComponentProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean mbEnabled;
    private final boolean mbVisible;

    /**
     * Ohne Einschränkung: bedienbar und sichtbar.
     */
    public POGUIComponentProperties() {
        this(true, true);
    }

    public POGUIComponentProperties(boolean pbEnabled, boolean pbVisible) {
        mbEnabled = pbEnabled;
        mbVisible = pbVisible;
    }

    public boolean isEnabled() {
        return mbEnabled;
    }

    public boolean isVisible() {
        return mbVisible;
    }
}
