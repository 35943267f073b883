package de.eltevio.server.visualizer;

import de.eltevio.planout.visualizer.interfaces.IPOVisualizerShortInfo;

import java.util.List;
import java.util.Properties;

/**
 * Dienst des Servers für die Visualizer: sie melden ihren Rechner mit dem, was sie zeigen können,
 * an und fragen regelmäßig die Konfiguration für ihren Rechner ab.
 */
public interface IPOVisualizerDelegate {

    /**
     * Meldet den Visualizer des Rechners mit seiner Client-ID und den Anwendungen an, die er zeigen
     * kann.
     */
    void registerVisualizerClient(long plClientID, String pstrHostName, List<String> poAppNames) throws Exception;

    /**
     * Die aktuelle Konfiguration des Rechners, null wenn er nichts zeigen soll.
     */
    IPOVisualizerShortInfo getCurrentVisualizerConfig(String pstrHostName) throws Exception;

    /**
     * Setzt, was der Visualizer des Rechners zeigt und mit welchen Einstellungen (mit neuem
     * Zeitstempel); pstrAppName null nimmt die Konfiguration zurück, der Visualizer hält an.
     *
     * @throws IllegalArgumentException wenn der Rechner die Anwendung nicht angemeldet hat
     */
    void setVisualizerConfig(String pstrHostName, String pstrAppName, Properties poConfigProperties) throws Exception;
}
