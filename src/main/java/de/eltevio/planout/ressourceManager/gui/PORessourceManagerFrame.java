/*
 * A singleton Swing window that edits resources and companies. The constructor builds the toolbar,
 * the resource tree and the tabs for capacities and work calendars, reads window geometry and the
 * expanded tree keys from the ini section "window", and queues a first refresh. refresh runs a
 * PORefreshDispatchAction, and on success showData rebuilds the shared tree model on the Swing
 * thread and restores the expanded and selected nodes. Each edit and delete goes through dispatch,
 * which shows failures and, when asked, refreshes again afterwards. Closing the window stores the
 * tree state, writes the ini file and exits the application.
 */
package de.eltevio.planout.ressourceManager.gui;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.ressourceManager.dispatcher.PORMDeleteResourceCompanyDispatchAction;
import de.eltevio.planout.ressourceManager.dispatcher.PORMDeleteResourceDispatchAction;
import de.eltevio.planout.ressourceManager.dispatcher.PORMReloadCapacityAction;
import de.eltevio.planout.ressourceManager.dispatcher.PORMSaveResourceAction;
import de.eltevio.planout.ressourceManager.dispatcher.PORMSaveResourceCompany;
import de.eltevio.planout.ressourceManager.dispatcher.PORefreshDispatchAction;
import de.eltevio.planout.ressourceManager.gui.models.PORMCapacityTableModel;
import de.eltevio.planout.ressourceManager.gui.models.POResourceTreeModel;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarManager;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hauptfenster des Ressourcenmanagers: oben die Werkzeugleiste für Ressourcen und Unternehmen,
 * links der Ressourcenbaum mit den Unternehmen, rechts die Kapazitäten der gewählten Ressource und die
 * Arbeitskalender. Lage, Größe und Teilung kommen aus dem Abschnitt "window" der Ini-Datei, dort
 * steht auch, welche Knoten des Baums aufgeklappt waren (TreeExpanded). Alle Änderungen laufen
 * als Aktionen über den Dispatcher; danach wird neu gelesen, Fehler zeigen ihre Meldung.
 */
public class PORessourceManagerFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(PORessourceManagerFrame.class);

    /** Ini-Schlüssel (Abschnitt window) der aufgeklappten Knoten */
    public static final String INI_TREE_EXPANDED = "TreeExpanded";

    /**
     * The single instance. It is read and written only under the class lock, in getInstance,
     * existsInstance and dispose.
     */
    private static PORessourceManagerFrame moInstance = null;

    /**
     * The model is a process-wide singleton, so any other holder of
     * POResourceTreeModel.getInstance sees the data that showData puts in through setData.
     */
    private final POResourceTreeModel moTreeModel = POResourceTreeModel.getInstance();
    private final JTree moTree = new JTree(moTreeModel);
    private final PORMCapacityTableModel moCapacityModel = new PORMCapacityTableModel();
    private final JSplitPane moSplitPane;
    private final POWorkcalendarManager moWorkCalendar;

    /** Aufgeklappte Knoten beim nächsten Neuaufbau; zu Beginn die aus der Ini-Datei */
    private Set<String> moExpanded;

    /** false bis zum ersten Aufbau des Baums durch dieses Fenster */
    private boolean mbDataShown = false;

    /**
     * Created lazily. Because the constructor already queues a refresh, the tree fills only after
     * the first call returns.
     */
    public static synchronized PORessourceManagerFrame getInstance() {
        if (null == moInstance) {
            moInstance = new PORessourceManagerFrame();
        }
        return moInstance;
    }

    public static synchronized boolean existsInstance() {
        return null != moInstance;
    }

    /**
     * The title comes from the running application and falls back to the resource manager's
     * visible name when none is set. The frame becomes the default parent of option dialogs.
     */
    protected PORessourceManagerFrame() {
        super(null == JPOInterface.mstrApplication ? OCApplicationType.RESOURCEMANAGER.getVisibleName()
                : JPOInterface.mstrApplication.getVisibleName());
        JOptionPane.setRootFrame(this);
        // With this, closing runs only the window listener below. Without it the frame could close
        // without saving the tree state or the ini file.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        moTree.setRootVisible(false);
        moTree.setShowsRootHandles(true);
        // The node's user object is replaced by the model's text, so a resource shows its company
        // in parentheses. The cast relies on every node being a DefaultMutableTreeNode, which
        // setData guarantees.
        moTree.setCellRenderer(new DefaultTreeCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTreeCellRendererComponent(JTree poTree, Object poValue, boolean pbSel, boolean pbExpanded,
                    boolean pbLeaf, int piRow, boolean pbFocus) {
                return super.getTreeCellRendererComponent(poTree, moTreeModel.getText(((DefaultMutableTreeNode) poValue).getUserObject()),
                        pbSel, pbExpanded, pbLeaf, piRow, pbFocus);
            }
        });
        // Selecting a company, the group node or nothing passes null to the table, which then
        // shows zero rows.
        moTree.addTreeSelectionListener(e -> {
            Object loSelected = getSelectedObject();
            moCapacityModel.setResource(loSelected instanceof JPOInterfaceResource ? (JPOInterfaceResource) loSelected : null);
        });

        JToolBar loBar = new JToolBar();
        loBar.setFloatable(false);
        loBar.add(action("Neue Ressource", e -> editResource(null)));
        loBar.add(action("Bearbeiten", e -> editSelected()));
        loBar.add(action("Löschen", e -> deleteSelected()));
        loBar.addSeparator();
        loBar.add(action("Neues Unternehmen", e -> editCompany(null)));
        loBar.addSeparator();
        // Reloads the capacities of the selected resource only. Other selections do nothing, and
        // the tree is not refreshed (false).
        loBar.add(action("Kapazitäten neu laden", e -> {
            if (getSelectedObject() instanceof JPOInterfaceResource) {
                dispatch(new PORMReloadCapacityAction((JPOInterfaceResource) getSelectedObject()), false);
            }
        }));
        loBar.add(action("Aktualisieren", e -> refresh()));

        getContentPane().add(loBar, BorderLayout.NORTH);

        // The calendar manager must exist before editResource runs, because editResource reads its
        // calendar tree to fill the calendar choice.
        moWorkCalendar = new POWorkcalendarManager(this);
        JTabbedPane loTabs = new JTabbedPane();
        loTabs.addTab("Kapazitäten", new JScrollPane(new JTable(moCapacityModel)));
        loTabs.addTab("Arbeitskalender", moWorkCalendar);

        moSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(moTree), loTabs);
        getContentPane().add(moSplitPane, BorderLayout.CENTER);

        // Missing or non-numeric values fall back to the defaults through iniInt: 50, 50, 1000 ×
        // 700, and a divider at 380.
        JPOIniInterface loIni = JPOInterface.getInstance().getIni();
        setBounds(iniInt(loIni, "X-Position", 50), iniInt(loIni, "Y-Position", 50), iniInt(loIni, "Width", 1000),
                iniInt(loIni, "Height", 700));
        moSplitPane.setDividerLocation(iniInt(loIni, "Splitsize", 380));
        moExpanded = new LinkedHashSet<>();
        // The setting is comma separated. For example, "12, C,,7" gives {"12","C","7"}. Blank
        // pieces are skipped, so an empty setting gives an empty set.
        for (String lstrKey : loIni.getSetting("window", INI_TREE_EXPANDED, "").split(",")) {
            if (!lstrKey.trim().isEmpty()) {
                moExpanded.add(lstrKey.trim());
            }
        }

        // The order matters: saveTreeState only puts the keys into the settings, so it must run
        // before writeAlwaysToIniFile for them to reach the file.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent poEvent) {
                saveTreeState();
                JPOInterface.getInstance().writeAlwaysToIniFile();
                JPOInterface.getInstance().exitApp();
            }
        });
        // The refresh is only queued; the tree stays empty until its success listener has run.
        refresh();
    }

    /**
     * The value is trimmed before parsing. For example, " 640 " gives 640, while "abc" or an empty
     * value gives piDefault.
     */
    private static int iniInt(JPOIniInterface poIni, String pstrKey, int piDefault) {
        try {
            return Integer.parseInt(poIni.getSetting("window", pstrKey, String.valueOf(piDefault)).trim());
        } catch (NumberFormatException ex) {
            return piDefault;
        }
    }

    /**
     * Wraps a lambda as a Swing action so the toolbar button shows pstrName as its label.
     */
    private static AbstractAction action(String pstrName, Consumer<ActionEvent> poDo) {
        return new AbstractAction(pstrName) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                poDo.accept(poEvent);
            }
        };
    }

    /**
     * Ein disposed Fenster ist kein Hauptfenster mehr; getInstance legt ein neues an.
     */
    @Override
    public void dispose() {
        // The singleton is cleared only if it is still this frame, so disposing an older frame
        // leaves a newer instance in place.
        super.dispose();
        synchronized (PORessourceManagerFrame.class) {
            if (moInstance == this) {
                moInstance = null;
            }
        }
    }

    public JSplitPane getSplitPane() {
        return moSplitPane;
    }

    public POWorkcalendarManager getWorkCalendarInstance() {
        return moWorkCalendar;
    }

    public JTree getResourceTree() {
        return moTree;
    }

    public PORMCapacityTableModel getCapacityModel() {
        return moCapacityModel;
    }

    /**
     * Das Objekt des gewählten Knotens (Ressource, Unternehmen, Text), null ohne Auswahl.
     */
    public Object getSelectedObject() {
        // The cast is valid because the model builds every node as a DefaultMutableTreeNode.
        TreePath loPath = moTree.getSelectionPath();
        return null == loPath ? null : ((DefaultMutableTreeNode) loPath.getLastPathComponent()).getUserObject();
    }

    /**
     * Die Schlüssel der aufgeklappten Knoten (siehe {@link POResourceTreeModel#getKey}).
     */
    public Set<String> getExpandedKeys() {
        Set<String> loKeys = new LinkedHashSet<>();
        // JTree returns null for a path that is not expanded, which is why the loop checks for
        // null before enumerating.
        Enumeration<TreePath> loPaths = moTree.getExpandedDescendants(new TreePath(moTreeModel.getRoot()));
        while (null != loPaths && loPaths.hasMoreElements()) {
            // Resources give their ID as a string and the company group gives "C". Company entries
            // and other nodes give null and are skipped. The LinkedHashSet keeps the tree's order
            // and drops duplicates.
            String lstrKey = POResourceTreeModel.getKey(((DefaultMutableTreeNode) loPaths.nextElement().getLastPathComponent()).getUserObject());
            if (null != lstrKey) {
                loKeys.add(lstrKey);
            }
        }
        return loKeys;
    }

    /**
     * Schreibt die aufgeklappten Knoten in die Ini-Einstellungen (gespeichert mit der Ini-Datei).
     */
    public void saveTreeState() {
        // Writes the same comma-separated format the constructor parses. The file itself is
        // written only by writeAlwaysToIniFile, on close.
        JPOInterface.getInstance().getIni().setSetting("window", INI_TREE_EXPANDED, String.join(",", getExpandedKeys()));
    }

    /**
     * Liest Ressourcen, Kapazitäten, Unternehmen und Kalender neu (über den Dispatcher) und baut
     * den Baum neu auf; aufgeklappte Knoten und die Auswahl bleiben.
     */
    public void refresh() {
        // The success listener hands off to the Swing thread through invokeLater because showData
        // changes Swing components. A failure is only logged and shows no dialog, unlike dispatch.
        final PORefreshDispatchAction loRefresh = new PORefreshDispatchAction();
        loRefresh.addSuccessListener(e -> SwingUtilities.invokeLater(() -> showData(loRefresh.getRoots(), loRefresh.getResourceCompanys())));
        loRefresh.addFailListener(e -> LOG.error("Ressourcenmanager konnte nicht aktualisiert werden: {}", e.getMessage()));
        JPOInterface.getInstance().addTodoAction(loRefresh, false);
    }

    private void showData(List<JPOInterfaceResource> poResources, List<POResourceCompany> poCompanies) {
        // beim ersten Mal gilt der Zustand aus der Ini-Datei, danach der des Baums
        if (mbDataShown) {
            moExpanded = getExpandedKeys();
        }
        mbDataShown = true;
        // The selection is captured as a key before setData. setData replaces every node, so the
        // old TreePath would no longer point into the tree.
        Object loSelected = getSelectedObject();
        String lstrSelected = POResourceTreeModel.getKey(loSelected);
        // setData ends with reload, which collapses the tree; that is why the expanded paths are
        // re-applied right after.
        moTreeModel.setData(poResources, poCompanies);
        // Keys whose node no longer exists, such as a deleted resource's ID, simply find no path.
        for (TreePath loPath : moTreeModel.getPaths(moExpanded)) {
            moTree.expandPath(loPath);
        }
        if (null != lstrSelected) {
            // A resource ID matches at most one node, because each resource is added to the tree
            // once. The company group ("C") is restored too, but a single company entry has no key
            // and loses its selection.
            List<TreePath> loPaths = moTreeModel.getPaths(new LinkedHashSet<>(Arrays.asList(lstrSelected)));
            if (!loPaths.isEmpty()) {
                moTree.setSelectionPath(loPaths.get(0));
            }
        }
        // Re-reads the selection so the table follows the tree. For example, if the selected
        // resource was deleted, the table gets null and shows no rows.
        Object loNow = getSelectedObject();
        moCapacityModel.setResource(loNow instanceof JPOInterfaceResource ? (JPOInterfaceResource) loNow : null);
    }

    /**
     * Stellt die Aktion in den Dispatcher; ein Fehler zeigt seine Meldung, pbRefresh liest nach
     * der Aktion neu.
     */
    public void dispatch(OCDispatchActionBase poAction, boolean pbRefresh) {
        // When the exception has no message, a localized fallback text is shown instead.
        poAction.addFailListener(e -> JOCErrorHandler.showMessageDialog(this,
                null == e.getMessage() ? JPOMessages.getString("PORessourceManagerFrame.Aktion_fehlgeschlagen") : e.getMessage(),
                JOCErrorHandler.ERROR_MESSAGE));
        if (pbRefresh) {
            // The refresh runs only after success; a failed action leaves the tree as it was.
            poAction.addSuccessListener(e -> refresh());
        }
        JPOInterface.getInstance().addTodoAction(poAction, false);
    }

    /**
     * The group node and an empty selection do nothing.
     */
    private void editSelected() {
        Object loSelected = getSelectedObject();
        if (loSelected instanceof JPOInterfaceResource) {
            editResource((JPOInterfaceResource) loSelected);
        } else if (loSelected instanceof POResourceCompany) {
            editCompany((POResourceCompany) loSelected);
        }
    }

    private void deleteSelected() {
        Object loSelected = getSelectedObject();
        // Only resources and companies can be deleted, each after a yes/no confirmation. The tree
        // is refreshed after success.
        if (!(loSelected instanceof JPOInterfaceResource) && !(loSelected instanceof POResourceCompany)) {
            return;
        }
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, moTreeModel.getText(loSelected) + " löschen?", getTitle(),
                JOptionPane.YES_NO_OPTION)) {
            return;
        }
        dispatch(loSelected instanceof JPOInterfaceResource ? new PORMDeleteResourceDispatchAction((JPOInterfaceResource) loSelected)
                : new PORMDeleteResourceCompanyDispatchAction((POResourceCompany) loSelected), true);
    }

    /**
     * Dialog einer Ressource (null: neue, unter der gewählten Ressource): Kurz- und Langname,
     * übergeordnete Ressource, Unternehmen, Arbeitskalender; OK speichert.
     */
    private void editResource(JPOInterfaceResource poResource) {
        // A new resource comes from the application's factory and gets the selected resource, if
        // any, as its parent.
        JPOInterfaceResource loRes = poResource;
        if (null == loRes) {
            loRes = JPOInterface.getAppExt().factoryResource();
            if (getSelectedObject() instanceof JPOInterfaceResource) {
                loRes.setParentID(((JPOInterfaceResource) getSelectedObject()).getID());
            }
        }
        JTextField loShort = new JTextField(null == loRes.getShortName() ? "" : loRes.getShortName());
        JTextField loLong = new JTextField(null == loRes.getLongName() ? "" : loRes.getLongName());
        List<Object> loParents = new ArrayList<>();
        loParents.add("-");
        Object loParent = "-";
        // The resource itself is left out by ID, but its descendants are not. If one of them is
        // chosen, setData's cycle check puts the resource at the top level.
        for (JPOInterfaceResource loOne : moTreeModel.getAllResources()) {
            if (loOne.getID() != loRes.getID()) {
                loParents.add(new Choice(loOne.getID(), moTreeModel.getText(loOne)));
                // Keeps the entry whose ID equals the current parent ID as the preselection. If
                // none matches, for example when the parent ID is 0, "-" stays selected.
                loParent = loOne.getID() == loRes.getParentID() ? loParents.get(loParents.size() - 1) : loParent;
            }
        }
        List<Object> loCompanies = new ArrayList<>();
        loCompanies.add("-");
        Object loCompany = "-";
        for (POResourceCompany loOne : moTreeModel.getCompanies()) {
            loCompanies.add(new Choice(loOne.getID(), loOne.getShortName()));
            // Same preselection rule for the company: the entry matching getCompanyFK, otherwise
            // "-".
            loCompany = loOne.getID() == loRes.getCompanyFK() ? loCompanies.get(loCompanies.size() - 1) : loCompany;
        }
        List<Object> loCalendars = new ArrayList<>();
        loCalendars.add("Systemkalender");
        Object loCalendar = "Systemkalender";
        // System calendars are not listed. The "Systemkalender" entry maps to ID 0, which
        // PORMCapacityTableModel.calendarDay resolves to the default calendar.
        for (PO2WorkCalendar2 loOne : moWorkCalendar.getTree().getCalendars()) {
            if (!loOne.isSystemCalendar()) {
                loCalendars.add(new Choice(loOne.getID(), POWorkcalendarTree.getText(loOne)));
                loCalendar = loOne.getID() == loRes.getCalendarFK() ? loCalendars.get(loCalendars.size() - 1) : loCalendar;
            }
        }
        JComboBox<Object> loParentBox = combo(loParents, loParent);
        JComboBox<Object> loCompanyBox = combo(loCompanies, loCompany);
        JComboBox<Object> loCalendarBox = combo(loCalendars, loCalendar);
        JPanel loPanel = new JPanel(new GridLayout(0, 2, 4, 4));
        loPanel.add(new JLabel("Kurzname"));
        loPanel.add(loShort);
        loPanel.add(new JLabel("Langname"));
        loPanel.add(loLong);
        loPanel.add(new JLabel("Übergeordnete Ressource"));
        loPanel.add(loParentBox);
        loPanel.add(new JLabel("Unternehmen"));
        loPanel.add(loCompanyBox);
        loPanel.add(new JLabel("Arbeitskalender"));
        loPanel.add(loCalendarBox);
        // Cancel or a blank short name returns without a message. Because the setters run only
        // after this check, an existing resource stays unchanged in that case.
        if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(this, loPanel, "Ressource", JOptionPane.OK_CANCEL_OPTION)
                || loShort.getText().trim().isEmpty()) {
            return;
        }
        loRes.setShortName(loShort.getText().trim());
        loRes.setLongName(loLong.getText().trim());
        // Choice.id turns "-" and "Systemkalender" into 0.
        loRes.setParentID(Choice.id(loParentBox.getSelectedItem()));
        loRes.setCompanyFK(Choice.id(loCompanyBox.getSelectedItem()));
        loRes.setCalendarFK(Choice.id(loCalendarBox.getSelectedItem()));
        // The catch covers exceptions thrown while building or queuing the action. Failures while
        // it runs reach the fail listener that dispatch attaches.
        try {
            dispatch(new PORMSaveResourceAction(loRes), true);
        } catch (Exception ex) {
            LOG.error("Ressource kann nicht gespeichert werden", ex);
            JOCErrorHandler.displayException(ex);
        }
    }

    /**
     * Dialog eines Unternehmens (null: neues): Kurz- und Langname; OK speichert.
     */
    private void editCompany(POResourceCompany poCompany) {
        // A null argument creates a new, empty company.
        POResourceCompany loCompany = null == poCompany ? new POResourceCompany() : poCompany;
        JTextField loShort = new JTextField(null == loCompany.getShortName() ? "" : loCompany.getShortName());
        JTextField loLong = new JTextField(null == loCompany.getLongName() ? "" : loCompany.getLongName());
        JPanel loPanel = new JPanel(new GridLayout(0, 2, 4, 4));
        loPanel.add(new JLabel("Kurzname"));
        loPanel.add(loShort);
        loPanel.add(new JLabel("Langname"));
        loPanel.add(loLong);
        if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(this, loPanel, "Unternehmen", JOptionPane.OK_CANCEL_OPTION)
                || loShort.getText().trim().isEmpty()) {
            return;
        }
        loCompany.setShortName(loShort.getText().trim());
        loCompany.setLongName(loLong.getText().trim());
        dispatch(new PORMSaveResourceCompany(loCompany), true);
    }

    /**
     * setSelectedItem is given the same object that is in the list, so the preselection matches
     * it.
     */
    private static JComboBox<Object> combo(List<Object> poItems, Object poSelected) {
        JComboBox<Object> loBox = new JComboBox<>(poItems.toArray());
        loBox.setSelectedItem(poSelected);
        return loBox;
    }

    /**
     * Eintrag einer Auswahlliste: ID und Text; alles andere steht für 0 (keine Auswahl).
     */
    private static final class Choice {
        /**
         * The combo box displays toString, which returns the text; the ID is read back only
         * through id.
         */
        private final long mlID;
        private final String mstrText;

        Choice(long plID, String pstrText) {
            mlID = plID;
            mstrText = pstrText;
        }

        /**
         * Any item that is not a Choice, such as "-" or "Systemkalender", counts as 0.
         */
        static long id(Object poItem) {
            return poItem instanceof Choice ? ((Choice) poItem).mlID : 0L;
        }

        @Override
        public String toString() {
            return mstrText;
        }
    }
}
