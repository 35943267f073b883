/*
 * Shows the characteristic bars in a left list and the attribute definitions of the selected bar
 * in a right list, each with New, Rename and Delete buttons. The button actions change the bar or
 * attribute objects in place and then hand the whole bar to the POCBManager, which this frame
 * registers with itself during construction. Any settled selection change in the bar list reloads
 * the attribute list. Window bounds and the divider position are read from the "window" section of
 * the ini settings, and closing the window saves the ini and exits the whole application.
 */
package de.eltevio.planout.cbManager.gui;

import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.cbManager.POCBManager;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POCharacteristicBar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2CharacteristicAttributeDef;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Hauptfenster des Merkmalleisteneditors: links die Merkmalleisten, rechts die Merkmale der
 * gewählten Leiste, je mit Neu, Umbenennen und Löschen. Jede Änderung geht an den
 * {@link POCBManager}, der sie speichert und danach {@link #refreshCBData(Hashtable)} bzw.
 * {@link #refreshCBAttData(POCharacteristicBar)} aufruft. Position, Größe und Teilung stehen im
 * Abschnitt "window" der Einstellungen (CB_...), die PO2CBMApplication beim Beenden schreibt.
 */
public class POCBManagerFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    private final POCBManager moManager;
    private final DefaultListModel<POCharacteristicBar> moCBModel = new DefaultListModel<>();
    private final JList<POCharacteristicBar> moCBList = new JList<>(moCBModel);
    private final DefaultListModel<PO2CharacteristicAttributeDef> moAttModel = new DefaultListModel<>();
    private final JList<PO2CharacteristicAttributeDef> moAttList = new JList<>(moAttModel);
    private final JSplitPane moSplitPane;

    public POCBManagerFrame(POCBManager poManager) {
        super(OCApplicationType.CBMANAGER.getVisibleName());
        moManager = poManager;
        // The manager gets a reference to this frame before the lists are filled or the frame is
        // shown.
        moManager.setFrame(this);

        moCBList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        moCBList.addListSelectionListener(loEvent -> {
            // Intermediate events, such as those fired while the mouse drags over the list, are
            // skipped, so the attributes reload once per final selection.
            if (!loEvent.getValueIsAdjusting()) {
                refreshCBAttData(moCBList.getSelectedValue());
            }
        });
        moAttList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        DefaultListCellRenderer loRenderer = new DefaultListCellRenderer();
        // Each cell shows the attribute's short name instead of its toString. One shared
        // DefaultListCellRenderer draws every cell, and only its text and selection state change
        // per call.
        moAttList.setCellRenderer((loList, loAtt, liIndex, lbSelected, lbFocus) -> loRenderer
                .getListCellRendererComponent(loList, loAtt.getShortName(), liIndex, lbSelected, lbFocus));

        // The three method references are passed in the button order New, Rename, Delete, so each
        // pair of arguments must stay in that order.
        moSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                listPanel(JPOMessages.getString("p_cbman_frame_Leisten"), moCBList, this::newCB, this::renameCB, this::deleteCB),
                listPanel(JPOMessages.getString("p_cbman_frame_Merkmale"), moAttList, this::newAtt, this::renameAtt, this::deleteAtt));
        getContentPane().add(moSplitPane, BorderLayout.CENTER);

        // With DO_NOTHING_ON_CLOSE the window listener is the only close path, so closing always
        // writes the ini file and then ends the application rather than just disposing the frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent poEvent) {
                JPOInterface.getInstance().writeAlwaysToIniFile();
                JPOInterface.getInstance().exitApp();
            }
        });

        // The lists are filled before the bounds are set and the frame is shown, so the first
        // paint already contains the data.
        refreshCBData(moManager.getCBDefs());

        JPOIniInterface loIni = JPOInterface.getInstance().getIni();
        setBounds(setting(loIni, "CB_X-Position", 100), setting(loIni, "CB_Y-Position", 100), setting(loIni, "CB_Width", 800),
                setting(loIni, "CB_Height", 450));
        moSplitPane.setDividerLocation(setting(loIni, "CB_Split_Position", 400));
        setVisible(true);
    }

    /**
     * A missing or non-integer value falls back to the default. For example, "abc" stored for
     * CB_Width yields 800, and a null result also ends in NumberFormatException inside parseInt.
     */
    private static int setting(JPOIniInterface poIni, String pstrKey, int piDefault) {
        try {
            return Integer.parseInt(poIni.getSetting("window", pstrKey, String.valueOf(piDefault)));
        } catch (NumberFormatException ex) {
            return piDefault;
        }
    }

    private static JPanel listPanel(String pstrTitle, JList<?> poList, Runnable poNew, Runnable poRename, Runnable poDelete) {
        // Three equal-width buttons sit in one row with a 4-pixel horizontal gap, and the empty
        // top border added below separates them from the list.
        JPanel loButtons = new JPanel(new GridLayout(1, 3, 4, 0));
        loButtons.add(button(JPOMessages.getString("p_cbman_frame_Neu"), poNew));
        loButtons.add(button(JPOMessages.getString("p_cbman_frame_Umbenennen"), poRename));
        loButtons.add(button(JPOMessages.getString("b_delete"), poDelete));
        JPanel loPanel = new JPanel(new BorderLayout());
        loPanel.setBorder(BorderFactory.createTitledBorder(pstrTitle));
        loPanel.add(new JScrollPane(poList), BorderLayout.CENTER);
        loButtons.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
        loPanel.add(loButtons, BorderLayout.SOUTH);
        return loPanel;
    }

    private static JButton button(String pstrText, Runnable poAction) {
        JButton loButton = new JButton(pstrText);
        loButton.setMargin(new Insets(2, 4, 2, 4));
        loButton.addActionListener(loEvent -> poAction.run());
        return loButton;
    }

    public JSplitPane getSplitPane() {
        return moSplitPane;
    }

    /**
     * Zeigt die Merkmalleisten nach Namen sortiert; die gewählte bleibt gewählt, solange es sie
     * gibt.
     */
    @SuppressWarnings("rawtypes")
    public void refreshCBData(Hashtable poCBDefs) {
        // The current selection is saved first, because clearing the model below drops it.
        POCharacteristicBar loSelected = moCBList.getSelectedValue();
        List<POCharacteristicBar> loBars = new ArrayList<>();
        // The Hashtable is raw: its keys are ignored and each value is cast, so any value that is
        // not a POCharacteristicBar throws ClassCastException.
        for (Object loCB : poCBDefs.values()) {
            loBars.add((POCharacteristicBar) loCB);
        }
        // String.valueOf turns a null name into "null" instead of throwing. The case-insensitive
        // order places "abc" before "Bcd".
        loBars.sort(Comparator.comparing(loCB -> String.valueOf(loCB.getName()), String.CASE_INSENSITIVE_ORDER));
        moCBModel.clear();
        loBars.forEach(moCBModel::addElement);
        // contains compares with equals, so the selection is restored only if the new data holds
        // that bar or an equal one; otherwise nothing stays selected.
        if (null != loSelected && moCBModel.contains(loSelected)) {
            moCBList.setSelectedValue(loSelected, true);
        }
        // Reloads the attributes for whatever is selected now, and with no selection this clears
        // the right list.
        refreshCBAttData(moCBList.getSelectedValue());
    }

    /**
     * Zeigt die Merkmale der Leiste, wenn sie die gewählte ist (null: keine).
     */
    public void refreshCBAttData(POCharacteristicBar poCB) {
        // The comparison is by identity, so an update for any bar other than the one shown,
        // including an equal copy, leaves the right list as it is. A null passes only while
        // nothing is selected, and then the list is cleared.
        if (poCB != moCBList.getSelectedValue()) {
            return;
        }
        moAttModel.clear();
        if (null != poCB) {
            poCB.getAttributeDefs().forEach(moAttModel::addElement);
        }
    }

    private String askName(String pstrOld) {
        String lstrName = (String) JOptionPane.showInputDialog(this, JPOMessages.getString("p_cbman_frame_Name"), getTitle(),
                JOptionPane.QUESTION_MESSAGE, null, null, pstrOld);
        // Cancel and blank input both return null, which every caller treats as abort; otherwise
        // the trimmed text is returned, so "  Foo " becomes "Foo".
        return (null == lstrName || lstrName.trim().isEmpty()) ? null : lstrName.trim();
    }

    private void newCB() {
        String lstrName = askName("");
        if (null != lstrName) {
            POCharacteristicBar loCB = new POCharacteristicBar();
            loCB.setName(lstrName);
            moManager.newCB(loCB);
            // If the manager did not put this very object or an equal one into the model,
            // setSelectedValue finds nothing and the selection stays as it was.
            moCBList.setSelectedValue(loCB, true);
        }
    }

    private void renameCB() {
        POCharacteristicBar loCB = moCBList.getSelectedValue();
        String lstrName = null == loCB ? null : askName(loCB.getName());
        if (null != lstrName) {
            // The name is changed on the selected object itself, and the list is re-sorted only
            // when the manager calls refreshCBData.
            loCB.setName(lstrName);
            moManager.changeCB(loCB);
        }
    }

    private void deleteCB() {
        POCharacteristicBar loCB = moCBList.getSelectedValue();
        // Only an explicit Yes deletes the bar, while No or closing the dialog keeps it.
        if (null != loCB && JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                JPOMessages.getString("p_cbman_frame_Loeschen_frage") + loCB.getName(), getTitle(), JOptionPane.YES_NO_OPTION)) {
            moManager.deleteCB(loCB);
        }
    }

    private void newAtt() {
        POCharacteristicBar loCB = moCBList.getSelectedValue();
        // Without a selected bar no name is asked for, and nothing is added.
        String lstrName = null == loCB ? null : askName("");
        if (null != lstrName) {
            PO2CharacteristicAttributeDef loAtt = new PO2CharacteristicAttributeDef();
            loAtt.setShortName(lstrName);
            // The new attribute is appended to the bar's own list, and the manager then receives
            // the whole bar, not just the attribute.
            loCB.getAttributeDefs().add(loAtt);
            moManager.addCBAtt(loCB);
        }
    }

    private void renameAtt() {
        POCharacteristicBar loCB = moCBList.getSelectedValue();
        PO2CharacteristicAttributeDef loAtt = moAttList.getSelectedValue();
        // Both a bar and one of its attributes must be selected, or the rename is skipped without
        // a prompt.
        String lstrName = (null == loCB || null == loAtt) ? null : askName(loAtt.getShortName());
        if (null != lstrName) {
            loAtt.setShortName(lstrName);
            moManager.changeCBAtt(loCB);
        }
    }

    private void deleteAtt() {
        POCharacteristicBar loCB = moCBList.getSelectedValue();
        PO2CharacteristicAttributeDef loAtt = moAttList.getSelectedValue();
        // Unlike deleting a bar, removing an attribute asks for no confirmation.
        if (null != loCB && null != loAtt) {
            loCB.getAttributeDefs().remove(loAtt);
            moManager.removeCBAtt(loCB);
        }
    }
}
