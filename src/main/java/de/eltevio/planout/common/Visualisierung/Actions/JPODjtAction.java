package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.gui.action.POAbstractAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Basis der Aktionen der Planungsoberfläche. Die Aktionskonfiguration eines Lizenzmoduls (welche
 * Lizenz-Bits eine Aktion braucht) wird einmal je Modul mit {@link #loadActionConfig(int, InputStream)}
 * geladen.
 */
public abstract class JPODjtAction extends POAbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Geladene Aktionskonfiguration je Modul: Aktionskennung → Lizenz-Bits (als Text).
     */
    private static final Map<Integer, Properties> moActionConfig = new ConcurrentHashMap<>();

    /**
     * Liest die Aktionskonfiguration des Moduls aus dem Strom (Schlüssel = Aktionskennung, Wert =
     * Lizenz-Bits) und ersetzt eine früher geladene. Der Strom wird nicht geschlossen.
     *
     * @throws IllegalArgumentException wenn kein Strom übergeben wird (Konfiguration fehlt)
     * @throws IOException wenn der Strom nicht lesbar ist
     */
    public static void loadActionConfig(int piModule, InputStream poIn) throws IOException {
        if (null == poIn) {
            throw new IllegalArgumentException("Keine Aktionskonfiguration für Modul " + piModule + " vorhanden");
        }
        Properties loConfig = new Properties();
        loConfig.load(poIn);
        moActionConfig.put(Integer.valueOf(piModule), loConfig);
    }
}
