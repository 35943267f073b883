package de.eltevio.common.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Auswahlfeld für Listenelemente ({@link OCComboBoxElement}) mit optionaler Beschriftung und
 * Info-Knopf. Die Liste zeigt die Elemente im Listenformat, das Feld selbst im alternativen
 * Format ({@link OCListElementFormatter}); im Feld kann auch eine ID oder ein Name getippt werden.
 * Tasten- und Fokus-Listener des Panels hängen am Eingabefeld.
 */
public class OCComboPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected JComboBox<Object> moCombo = new JComboBox<>();

    protected JLabel moLabel = new JLabel();

    protected JButton moInfoButt = new JButton("i");

    protected OCListElementFormatter moListFormatter = OCListElementFormatter.getDefaultFormatter();

    protected OCListElementFormatter moAlternateFormatter = OCListElementFormatter.getDefaultFormatter();

    public OCComboPanel() {
        super(new BorderLayout(4, 0));
        moCombo.setEditable(true);
        moCombo.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> poList, Object poValue, int piIndex,
                    boolean pbSelected, boolean pbFocus) {
                return super.getListCellRendererComponent(poList, moListFormatter.format(poValue), piIndex,
                        pbSelected, pbFocus);
            }
        });
        moCombo.setEditor(new BasicComboBoxEditor() {
            private Object moItem;

            @Override
            public void setItem(Object poItem) {
                moItem = poItem;
                editor.setText(moAlternateFormatter.format(poItem));
            }

            @Override
            public Object getItem() {
                // unveränderter Text: das Element selbst, sonst der getippte Text
                if (moItem != null && moAlternateFormatter.format(moItem).equals(editor.getText())) {
                    return moItem;
                }
                return editor.getText();
            }
        });
        moInfoButt.setMargin(new java.awt.Insets(0, 4, 0, 4));
        moInfoButt.addActionListener(e -> JOptionPane.showMessageDialog(this,
                new OCListElementFormatter(OCListElementFormatter.FORMAT_ID_NAME).format(getSelection())));
        add(moCombo, BorderLayout.CENTER);
        add(moInfoButt, BorderLayout.EAST);
    }

    /**
     * Füllt die Auswahl mit poData (Reihenfolge bleibt), piListFormat und piAlternateFormat sind
     * Formate des {@link OCListElementFormatter}; piLabelPos 1 setzt die Beschriftung links, 0
     * darüber; eine leere Beschriftung wird nicht gezeigt.
     */
    public void init(Vector poData, int piListFormat, int piAlternateFormat, int piLabelPos, String pstrLabel) {
        moListFormatter = new OCListElementFormatter(piListFormat);
        moAlternateFormatter = new OCListElementFormatter(piAlternateFormat);
        moCombo.setModel(new DefaultComboBoxModel<>(poData == null ? new Vector<>() : new Vector<Object>(poData)));
        moCombo.setSelectedItem(null);
        remove(moLabel);
        if (pstrLabel != null && !pstrLabel.isEmpty()) {
            moLabel.setText(pstrLabel);
            add(moLabel, piLabelPos == 0 ? BorderLayout.NORTH : BorderLayout.WEST);
        }
    }

    /**
     * Format, in dem das Feld das gewählte Element zeigt.
     */
    public void setAlternateFormatter(int piFormat) {
        moAlternateFormatter = new OCListElementFormatter(piFormat);
        moCombo.getEditor().setItem(moCombo.getSelectedItem());
    }

    public void setInfoButtonVisible(boolean pbVisible) {
        moInfoButt.setVisible(pbVisible);
    }

    /**
     * Das gewählte Element; ein getippter Text wählt das Element mit dieser ID oder diesem Text.
     * null, wenn nichts passt.
     */
    public OCComboBoxElement getSelection() {
        Object loItem = moCombo.isEditable() ? moCombo.getEditor().getItem() : moCombo.getSelectedItem();
        if (loItem instanceof OCComboBoxElement) {
            return (OCComboBoxElement) loItem;
        }
        if (loItem == null || loItem.toString().trim().isEmpty()) {
            return null;
        }
        String lstrText = loItem.toString().trim();
        for (int i = 0; i < moCombo.getItemCount(); i++) {
            Object loElem = moCombo.getItemAt(i);
            if (lstrText.equals(moAlternateFormatter.format(loElem)) || lstrText.equals(moListFormatter.format(loElem))
                    || lstrText.equals(String.valueOf(((OCComboBoxElement) loElem).getID()))) {
                return (OCComboBoxElement) loElem;
            }
        }
        return null;
    }

    /**
     * Wählt das Element mit der ID; gibt es keines, ist nichts gewählt.
     */
    public void setSelectedID(long plID) {
        for (int i = 0; i < moCombo.getItemCount(); i++) {
            Object loElem = moCombo.getItemAt(i);
            if (loElem instanceof OCComboBoxElement && ((OCComboBoxElement) loElem).getID() == plID) {
                moCombo.setSelectedItem(loElem);
                return;
            }
        }
        moCombo.setSelectedItem(null);
    }

    @Override
    public void setEnabled(boolean pbEnabled) {
        super.setEnabled(pbEnabled);
        moCombo.setEnabled(pbEnabled);
        moInfoButt.setEnabled(pbEnabled);
    }

    @Override
    public synchronized void addKeyListener(KeyListener poListener) {
        moCombo.getEditor().getEditorComponent().addKeyListener(poListener);
    }

    @Override
    public synchronized void addFocusListener(FocusListener poListener) {
        if (moCombo == null) {
            // Aufruf aus dem Konstruktor von JPanel
            super.addFocusListener(poListener);
            return;
        }
        moCombo.getEditor().getEditorComponent().addFocusListener(poListener);
    }

    @Override
    public void requestFocus() {
        moCombo.getEditor().getEditorComponent().requestFocus();
    }
}
