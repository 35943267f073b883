/*
 * Provides one lazily created window per process that shows a title label and one content
 * component. showContent swaps the content on the Swing thread and moves the window onto the
 * requested screen when needed. Closing the window exits the application.
 */
package de.eltevio.planout.visualizer.gui;

import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.common.Visualisierung.JPOInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Das Fenster des Visualizers (eines je Anwendung): oben der Name dessen, was gezeigt wird,
 * darunter die Anzeige; ohne Konfiguration bleibt es leer.
 */
public class PO2VisualizerFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Created on the first getInstance call.
     */
    private static PO2VisualizerFrame moInstance = null;

    private final JLabel moTitle = new JLabel("", SwingConstants.CENTER);
    private Component moContent = null;

    /**
     * Synchronized so concurrent first calls create only one window.
     */
    public static synchronized PO2VisualizerFrame getInstance() {
        if (null == moInstance) {
            moInstance = new PO2VisualizerFrame();
        }
        return moInstance;
    }

    private PO2VisualizerFrame() {
        super(OCApplicationType.PO2_VISUALIZER.getVisibleName());
        moTitle.setFont(moTitle.getFont().deriveFont(28f));
        getContentPane().add(moTitle, BorderLayout.NORTH);
        setSize(1024, 768);
        // Closing does nothing by itself, so the window listener below decides and exits the
        // application.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent poEvent) {
                JPOInterface.getInstance().exitApp();
            }
        });
    }

    /**
     * Zeigt die Anzeige mit ihrem Titel auf dem Bildschirm piScreen (falls vorhanden); null leert
     * das Fenster.
     */
    public void showContent(String pstrTitle, JComponent poContent, int piScreen) {
        // Callers may run off the Swing thread, so the change is queued with invokeLater.
        SwingUtilities.invokeLater(() -> {
            // The previous content is removed first, so only one component occupies the centre.
            if (null != moContent) {
                getContentPane().remove(moContent);
            }
            moContent = poContent;
            moTitle.setText(null == pstrTitle ? "" : pstrTitle);
            if (null != poContent) {
                getContentPane().add(poContent, BorderLayout.CENTER);
                GraphicsDevice[] loScreens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
                // Moves only if the screen index exists and the window is not already inside that
                // screen: with a second screen at x = 1920, a window at 0,0 moves to 1920,0.
                if (piScreen < loScreens.length && !loScreens[piScreen].getDefaultConfiguration().getBounds().contains(getBounds())) {
                    setLocation(loScreens[piScreen].getDefaultConfiguration().getBounds().getLocation());
                }
            }
            // The content pane's children changed, so layout and painting are redone.
            getContentPane().revalidate();
            getContentPane().repaint();
        });
    }
}
