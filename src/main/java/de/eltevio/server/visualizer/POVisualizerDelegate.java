/*
 * The state is two concurrent maps keyed by host name: the apps a host registered and its current
 * configuration. A host must register before setVisualizerConfig accepts an app for it, and
 * visualizers then poll getCurrentVisualizerConfig. Reads and registrations are not synchronized;
 * only setVisualizerConfig is, because it reads and advances the shared timestamp.
 */
package de.eltevio.server.visualizer;

import de.eltevio.planout.visualizer.interfaces.IPOVisualizerShortInfo;
import de.eltevio.planout.visualizer.interfaces.POVisualizerShortInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Hält die angemeldeten Visualizer (Rechner, Client-ID, zeigbare Anwendungen) und die
 * Konfiguration je Rechner im Speicher des Servers. Jede neue Konfiguration erhält einen neuen,
 * steigenden Zeitstempel, an dem der Visualizer sie als neu erkennt.
 */
@Service("POVisualizerDelegate")
public class POVisualizerDelegate implements IPOVisualizerDelegate {

    private static final Logger LOG = LoggerFactory.getLogger(POVisualizerDelegate.class);

    private final Map<String, List<String>> moClientApps = new ConcurrentHashMap<>();
    private final Map<String, IPOVisualizerShortInfo> moConfigs = new ConcurrentHashMap<>();
    private long mlLastTimestamp = 0;

    @Override
    public void registerVisualizerClient(long plClientID, String pstrHostName, List<String> poAppNames) {
        LOG.info("Visualizer {} (Client {}) angemeldet: {}", pstrHostName, plClientID, poAppNames);
        // Copying the list keeps later changes by the caller out of the stored app list. A new
        // registration replaces the host's earlier list but leaves its configuration as it was.
        moClientApps.put(pstrHostName, new ArrayList<>(poAppNames));
    }

    @Override
    public IPOVisualizerShortInfo getCurrentVisualizerConfig(String pstrHostName) {
        return moConfigs.get(pstrHostName);
    }

    @Override
    public synchronized void setVisualizerConfig(String pstrHostName, String pstrAppName, Properties poConfigProperties) {
        if (null == pstrAppName) {
            // After removal getCurrentVisualizerConfig returns null for this host.
            moConfigs.remove(pstrHostName);
            return;
        }
        List<String> loApps = moClientApps.get(pstrHostName);
        if (null == loApps || !loApps.contains(pstrAppName)) {
            throw new IllegalArgumentException("Visualizer " + pstrHostName + " zeigt nicht: " + pstrAppName);
        }
        // The max keeps timestamps strictly increasing even if the clock stands still or goes
        // back: with a last value of 1000 and a clock of 1000 the new value is 1001, and with a
        // clock of 5000 it is 5000.
        mlLastTimestamp = Math.max(mlLastTimestamp + 1, System.currentTimeMillis());
        // The properties are cloned so that later edits by the caller do not change the
        // configuration already published.
        moConfigs.put(pstrHostName, new POVisualizerShortInfo(pstrAppName, (Properties) poConfigProperties.clone(), mlLastTimestamp));
    }
}
