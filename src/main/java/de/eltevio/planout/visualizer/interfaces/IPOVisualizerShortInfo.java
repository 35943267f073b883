package de.eltevio.planout.visualizer.interfaces;

import java.io.Serializable;
import java.util.Properties;

/**
 * Die Konfiguration, die der Server für einen Visualizer-Rechner hält: was er zeigt
 * ({@link #getAppName()}), mit welchen Einstellungen (darunter REFRESHTYPE und REFRESHVALUE) und
 * seit wann (der Zeitstempel ändert sich mit jeder neuen Konfiguration).
 */
public interface IPOVisualizerShortInfo extends Serializable {

    String getAppName();

    Properties getConfigProperties();

    long getLastConfigTimestamp();
}
