package de.eltevio.common.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Startbild der Clients: das Bild (Klassenpfad-Ressource), darunter der Titel und eine Zeile für
 * den Stand des Starts. Es wird beim Anlegen mittig angezeigt und mit {@link #closesplash()}
 * geschlossen.
 */
public class Splash extends JWindow {

    private static final long serialVersionUID = 1L;

    private final JLabel moStatus = new JLabel(" ");

    /**
     * @param pstrImage Pfad des Bildes im Klassenpfad (z.B. "/de/eltevio/planout/image/planung-splash.png");
     *                  fehlt es, bleibt nur der Titel
     * @param pstrTitle Titel unter dem Bild
     */
    public Splash(String pstrImage, String pstrTitle) {
        JPanel loPanel = new JPanel(new BorderLayout());
        loPanel.setBackground(Color.white);
        loPanel.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        URL loUrl = null == pstrImage ? null : Splash.class.getResource(pstrImage);
        if (null != loUrl) {
            loPanel.add(new JLabel(new ImageIcon(loUrl)), BorderLayout.CENTER);
        }
        JLabel loTitle = new JLabel(pstrTitle, SwingConstants.CENTER);
        loTitle.setFont(loTitle.getFont().deriveFont(Font.BOLD, 16f));
        JPanel loText = new JPanel(new BorderLayout());
        loText.setOpaque(false);
        loText.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        loText.add(loTitle, BorderLayout.NORTH);
        loText.add(moStatus, BorderLayout.SOUTH);
        loPanel.add(loText, BorderLayout.SOUTH);
        setContentPane(loPanel);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Zeigt den Stand des Starts in der Statuszeile.
     */
    public void setStatusText(String pstrText) {
        SwingUtilities.invokeLater(() -> moStatus.setText(pstrText));
    }

    public void closesplash() {
        setVisible(false);
        dispose();
    }
}
