package de.eltevio.server;

import de.eltevio.planout.common.Visualisierung.JPOInterface;

import flex.messaging.FactoryInstance;
import flex.messaging.FlexFactory;
import flex.messaging.MessageException;
import flex.messaging.config.ConfigMap;
import flex.messaging.io.BeanProxy;

import java.awt.Dimension;

import net.sf.jasperreports.engine.JRImageRenderer;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * Factory der BlazeDS-Remoting-Ziele (WEB-INF/flex/remoting-config.xml, factory "spring"): die
 * Instanz eines Ziels ist die Bean des Server-Kontexts, die &lt;source&gt; nennt (ohne source: die
 * ID des Ziels). Die Bean wird bei jedem Aufruf im aktuellen Kontext gesucht, so folgen die Ziele
 * einem neu gestarteten Server-Kontext.
 */
public class POFlexSpringFactory implements FlexFactory {

    @Override
    public void initialize(String pstrId, ConfigMap poConfigMap) {
        // keine Einstellungen. Der AMF-Kanal schickt auch Eigenschaften ohne Setter
        // (services-config.xml): vom Bild einer Reportseite (Wochenplan) die Bytes, nicht das
        // BufferedImage, und Dimension ohne getSize(), das jedes Mal eine neue Dimension liefert
        BeanProxy.addIgnoreProperty(JRImageRenderer.class, "image");
        BeanProxy.addIgnoreProperty(Dimension.class, "size");
    }

    @Override
    public FactoryInstance createFactoryInstance(String pstrId, ConfigMap poProperties) {
        FactoryInstance loInstance = new FactoryInstance(this, pstrId, poProperties);
        loInstance.setSource(poProperties.getPropertyAsString(SOURCE, pstrId));
        return loInstance;
    }

    @Override
    public Object lookup(FactoryInstance poInstance) {
        JPOInterface loApp = JPOInterface.getInstance();
        ConfigurableApplicationContext loContext = null == loApp ? null : loApp.getApplicationContext();
        if (null == loContext || !loContext.isActive()) {
            throw new MessageException("PLANOUT-Server nicht gestartet");
        }
        return loContext.getBean(poInstance.getSource());
    }
}
