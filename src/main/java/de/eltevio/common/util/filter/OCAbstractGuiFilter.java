package de.eltevio.common.util.filter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Filter mit eigener Eingabekomponente: er nimmt Objekte an oder weist sie ab (accept), zeigt
 * seine Komponente mit Beschriftung, hält seinen Wert als Text (zum Speichern) und meldet jede
 * Änderung des Werts an seine Listener.
 */
public abstract class OCAbstractGuiFilter {

    private final List<ChangeListener> moListeners = new ArrayList<>();

    public OCAbstractGuiFilter() {
        super();
    }

    /**
     * true, wenn poValue den Filter passiert.
     */
    public abstract boolean accept(Object poValue);

    public abstract JComponent getGUIComponent();

    /**
     * Der Wert als Text, wie ihn setValue wieder liest.
     */
    public abstract String getValue();

    public abstract void setValue(String pstrValue);

    public abstract String getLabel();

    /**
     * Setzt den Filter zurück, so dass er alles annimmt.
     */
    public abstract void resetFilter();

    /**
     * true, wenn der Filter gesetzt ist.
     */
    public abstract boolean isFilterInUse();

    public void addChangeListener(ChangeListener poListener) {
        moListeners.add(poListener);
    }

    public void removeChangeListener(ChangeListener poListener) {
        moListeners.remove(poListener);
    }

    /**
     * Meldet den Listenern, dass sich der Filterwert geändert hat.
     */
    protected void fireFilterValueChanged() {
        ChangeEvent loEvent = new ChangeEvent(this);
        for (ChangeListener loListener : new ArrayList<>(moListeners)) {
            loListener.stateChanged(loEvent);
        }
    }
}
