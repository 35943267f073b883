/*
 * Builds a modal info dialog with these parts: a title line with the application name and version,
 * and rows for user, login name and database version. Below them come a titled license block, a
 * scrollable read-only list of libraries, and an OK button that disposes the dialog. The
 * constructor lays everything out once with empty value labels. The public setters later only
 * replace label texts and repack the window, so it grows or shrinks to fit. Hiding the license
 * block goes through setLicensePanelVisible, which repacks the same way.
 */
package de.eltevio.planout.common.gui.dialog;

import de.eltevio.common.util.OCSWVersion;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Info-Dialog der Anwendung: Name und Version, angemeldeter Benutzer, Datenbankversion, die
 * Lizenzdaten (Firma, Anschrift, Kontakt, Gültigkeit) und die benutzten Bibliotheken. Die
 * Anwendung füllt ihn ({@code JPOInterface#factoryAboutBox}); ohne Lizenzdaten bleibt der
 * Lizenzteil verborgen.
 */
public class POAboutDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * The value labels start empty. The constructor only places them, and the setters fill them.
     */
    private final JLabel moUserName = new JLabel();
    private final JLabel moLoginName = new JLabel();
    private final JLabel moDBVersion = new JLabel();
    private final JLabel moLicenseName = new JLabel();
    private final JLabel moLicenseStreet = new JLabel();
    private final JLabel moLicensePLZCity = new JLabel();
    private final JLabel moLicenseEmail = new JLabel();
    private final JLabel moLicensePhone = new JLabel();
    private final JLabel moLicenseValidity = new JLabel();
    /**
     * A separate grid holds the license rows so the whole block can be hidden at once. It sits in
     * row 4 of the info grid, below the three user rows.
     */
    private final JPanel moLicensePanel = new JPanel(new GridBagLayout());

    /**
     * @param pstrApplication sichtbarer Name der Anwendung
     * @param poVersion Programmversion
     * @param pstrLibraries benutzte Bibliotheken, eine je Zeile
     */
    public POAboutDialog(Frame poParent, String pstrApplication, OCSWVersion poVersion, String pstrLibraries) {
        // The last argument true makes the dialog modal to its parent frame.
        super(poParent, "Info", true);
        JPanel loInfo = new JPanel(new GridBagLayout());
        loInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The HTML text shows the name in bold, followed by the version in normal weight through
        // its toString.
        JLabel loTitle = new JLabel("<html><b>" + pstrApplication + "</b> " + poVersion + "</html>");
        // The title spans both grid columns (width 2), with 10 pixels of space below it. The
        // label/value rows start at row 1.
        loInfo.add(loTitle, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 10, 0), 0, 0));
        addRow(loInfo, 1, "Benutzer", moUserName);
        addRow(loInfo, 2, "Anmeldename", moLoginName);
        addRow(loInfo, 3, "Datenbankversion", moDBVersion);

        moLicensePanel.setBorder(BorderFactory.createTitledBorder("Lizenz"));
        addRow(moLicensePanel, 0, "Firma", moLicenseName);
        addRow(moLicensePanel, 1, "Straße", moLicenseStreet);
        addRow(moLicensePanel, 2, "PLZ / Ort", moLicensePLZCity);
        addRow(moLicensePanel, 3, "E-Mail", moLicenseEmail);
        addRow(moLicensePanel, 4, "Telefon", moLicensePhone);
        addRow(moLicensePanel, 5, "Gültig bis", moLicenseValidity);
        loInfo.add(moLicensePanel, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));

        // The 6 rows by 30 columns only set the preferred size. A longer library list scrolls
        // inside the titled scroll pane.
        JTextArea loLibraries = new JTextArea(pstrLibraries, 6, 30);
        loLibraries.setEditable(false);
        JScrollPane loScroll = new JScrollPane(loLibraries);
        loScroll.setBorder(BorderFactory.createTitledBorder("Bibliotheken"));

        JButton loClose = new JButton("OK");
        // OK only disposes the dialog; no result goes back to the caller.
        loClose.addActionListener(e -> dispose());
        JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        loButtons.add(loClose);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(loInfo, BorderLayout.NORTH);
        getContentPane().add(loScroll, BorderLayout.CENTER);
        getContentPane().add(loButtons, BorderLayout.SOUTH);
        // This first pack sizes the dialog to the still empty labels. Each setter packs again
        // after changing a text.
        pack();
        setLocationRelativeTo(poParent);
    }

    /**
     * Adds one row to a GridBag panel: the caption plus a colon in column 0, and the value label
     * in column 1. Column 1 takes all extra width (weightx 1.0), and 10 pixels separate caption
     * and value.
     */
    private static void addRow(JPanel poPanel, int piRow, String pstrLabel, JLabel poValue) {
        poPanel.add(new JLabel(pstrLabel + ":"), new GridBagConstraints(0, piRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 0, 2, 10), 0, 0));
        poPanel.add(poValue, new GridBagConstraints(1, piRow, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
    }

    private void setText(JLabel poLabel, Object poValue) {
        // A null value becomes an empty text; any other value shows its toString, e.g. an
        // OCSWVersion for the database version. Packing after each change keeps the dialog fitted
        // to its longest text.
        poLabel.setText(null == poValue ? "" : poValue.toString());
        pack();
    }

    public void setUserName(String pstrName) {
        setText(moUserName, pstrName);
    }

    public void setLoginName(String pstrLogin) {
        setText(moLoginName, pstrLogin);
    }

    public void setDBVersion(OCSWVersion poVersion) {
        setText(moDBVersion, poVersion);
    }

    public void setLicenseName(String pstrName) {
        setText(moLicenseName, pstrName);
    }

    public void setLicenseSteet(String pstrStreet) {
        setText(moLicenseStreet, pstrStreet);
    }

    public void setLicensePLZCity(String pstrPLZCity) {
        setText(moLicensePLZCity, pstrPLZCity);
    }

    public void setLicenseEmail(String pstrEmail) {
        setText(moLicenseEmail, pstrEmail);
    }

    public void setLicensePhone(String pstrPhone) {
        setText(moLicensePhone, pstrPhone);
    }

    public void setLicenseValidity(String pstrValidity) {
        setText(moLicenseValidity, pstrValidity);
    }

    /**
     * Packing after the change lets the dialog shrink by the block's height when it is hidden and
     * grow back when it is shown.
     */
    public void setLicensePanelVisible(boolean pbVisible) {
        moLicensePanel.setVisible(pbVisible);
        pack();
    }
}
