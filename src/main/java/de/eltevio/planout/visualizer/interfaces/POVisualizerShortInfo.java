/*
 * Holds a visualizer machine's configuration: an application name, its configuration properties
 * and the time of the last configuration, all set once in the constructor and returned by the
 * getters.
 */
package de.eltevio.planout.visualizer.interfaces;

import java.util.Properties;

/**
 * Konfiguration eines Visualizer-Rechners, wie der Server sie dem Visualizer liefert.
 */
public class POVisualizerShortInfo implements IPOVisualizerShortInfo {

    private static final long serialVersionUID = 1L;

    private final String mstrAppName;
    private final Properties moConfigProperties;
    private final long mlLastConfigTimestamp;

    /**
     * The Properties object is stored as passed and not copied, so later changes by the caller
     * show through getConfigProperties.
     */
    public POVisualizerShortInfo(String pstrAppName, Properties poConfigProperties, long plLastConfigTimestamp) {
        mstrAppName = pstrAppName;
        moConfigProperties = poConfigProperties;
        mlLastConfigTimestamp = plLastConfigTimestamp;
    }

    @Override
    public String getAppName() {
        return mstrAppName;
    }

    @Override
    public Properties getConfigProperties() {
        return moConfigProperties;
    }

    @Override
    public long getLastConfigTimestamp() {
        return mlLastConfigTimestamp;
    }
}
