/*
 * Shows the visible application properties as a two-column tree table of option name and value,
 * grouped under category rows, with a search field above that filters the tree and a read-only
 * text area below that shows the selected option's description. When a database connection exists,
 * the constructor collects the visible properties into moVec, records their categories in
 * moCategory, sorts them and builds the tree; every later search rebuilds the same root node from
 * those two fields. Cell edits go through POOptionTreeTableModel into POOptionNode, which writes
 * the new value into the node's POAppProperty. saveData then asks the database interface to write
 * the application properties. Without a connection the tree stays empty, and the table and search
 * field are disabled.
 */
package de.eltevio.planout.common.Visualisierung.Dialog;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.gui.OCAbstractTreeTableModel;
import de.eltevio.common.gui.OCTreeTable;
import de.eltevio.common.gui.OCTreeTableModel;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.PONewCellEditor;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POAppProperty;
import de.eltevio.planout.common.util.POApplicationProperties;
import de.eltevio.planout.common.util.POComboItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POOptionTable extends JPanel
{
    private static final Logger LOG = LoggerFactory.getLogger(POOptionTable.class);

    /**
     * Visible properties sorted by visible name; this order is kept for the option rows inside
     * each category, and the same Vector is handed to the value column's PONewCellEditor.
     */
    protected Vector               moVec          = new Vector();

    protected JTextArea            moInfoField;
    protected JTextField           moSearchField;
    protected JScrollPane          moScrollInfo;
    protected JScrollPane          moTreeTableScroll;

    /**
     * Used as a set of category names: only the keys matter and every value is an empty string.
     */
    protected Hashtable            moCategory     = new Hashtable();

    /**
     * The root is hidden after construction, so its children, the category nodes, appear as the
     * top-level rows.
     */
    protected POOptionNode         moRootNode     = new POOptionNode("Root");
    /**
     * Reused across rebuilds, so rebuildOptionTree clears its children before refilling it; it
     * receives properties whose category has no node.
     */
    protected POOptionNode         moDefaultNode  = new POOptionNode("Allgemein");

    protected POOptionTreeTableModel moTableTreeModel;

    protected OCTreeTable          moTreeTabel;

    public POOptionTable()
    {
        // Model and tree table are created before the connection check, so the later column, row
        // and expand calls work even when no data is loaded.
        moTableTreeModel = new POOptionTreeTableModel(moRootNode);
        moTreeTabel = new OCTreeTable(moTableTreeModel);
        //Get data
        if (JPOGetDBInterface.isConnected())
        {
            POApplicationProperties loPropHash = JPOInterface.getPropertyInstance();
            Collection loCollect = loPropHash.getAll();

            // Only properties with mbVisible set are shown; each one puts its category into
            // moCategory, so duplicate categories collapse into a single key, and a null category
            // would make Hashtable.put throw.
            for (Iterator loIter = loCollect.iterator(); loIter.hasNext();)
            {
                POAppProperty loAppProp = (POAppProperty)loIter.next();
                if (loAppProp.mbVisible)
                {
                    moVec.add(loAppProp);
                    moCategory.put(loAppProp.mstrVisibleCategory, "");
                }
            }// for

            // Case-insensitive by visible name, e.g. "alpha" sorts before "Beta"; a pair that is
            // not two POAppProperty objects compares as equal.
            Collections.sort(moVec, new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    if ((o1 instanceof POAppProperty) && (o2 instanceof POAppProperty))
                    {
                        String lstrName1 = ((POAppProperty)o1).mstrVisibleName;
                        String lstrName2 = ((POAppProperty)o2).mstrVisibleName;
                        return lstrName1.compareToIgnoreCase(lstrName2);
                    }

                    return 0;
                }
            });

            // An empty filter matches every property, so the first build shows the full tree.
            rebuildOptionTree("");
        }// if
        // Fill tree-table of class settings
        moInfoField = new JTextArea();
        // Same background as the panel and no editing, so the description reads like a label that
        // can still scroll.
        moInfoField.setBackground(this.getBackground());
        moInfoField.setEditable(false);
        moInfoField.setLineWrap(true);
        moInfoField.setWrapStyleWord(true);
        moInfoField.setRequestFocusEnabled(false);

        // Row 0 is the root; expanding it before hiding it makes its category children visible.
        moTreeTabel.getTree().expandRow(0);
        moTreeTabel.getTree().setRootVisible(false);
        // Only the value column gets the custom editor, which is built from the full property
        // list.
        moTreeTabel.getColumnModel().getColumn(1).setCellEditor(new PONewCellEditor(moVec));
        moTreeTabel.setRowHeight(18);
        moTreeTabel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        moTreeTabel.getTree().setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.darkGray));
        moTreeTabel.getTree().setAutoscrolls(true);
        moTreeTabel.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent x)
            {
                try
                {
                    // Without a selected path there is no node to describe, so the else branch
                    // clears the text.
                    if (
                        null != moTreeTabel.getTree().getSelectionRows() && null != moTreeTabel.getTree().getSelectionPath() &&
                        moTreeTabel.getTree().getSelectionRows().length >= 0)
                    {
                        // Ungewollte Exception fängt evtl. noch andere Szenarien ab und verhindert den Absturz
                        POOptionNode loNode = (POOptionNode) moTreeTabel.getTree().getSelectionPath().getLastPathComponent();
                        if (loNode.getUserObject() instanceof POAppProperty)
                        {
                            moInfoField.setText(((POAppProperty)loNode.getUserObject()).getDescription());
                        }
                        else
                        {
                            moInfoField.setText(""); // Bei einem Klick auf einen Knoten wird die Beschreibung gelöscht.
                        }
                        // Resetting the caret scrolls a long description back to its first line.
                        moInfoField.setCaretPosition(0);
                    }
                    else
                    {
                        moInfoField.setText("");// Bei einem Klick auf eine leere Zeile des Baumes
                    }
                } catch (Exception ex) {
                    // Any failure while reading the selection is logged and swallowed, so it never
                    // escapes the selection event.
                    LOG.error("Unexpected error", ex);
                }
            }
        });

        moTreeTableScroll = new JScrollPane(moTreeTabel);

        this.setLayout(new BorderLayout(1, 1));
        JPanel loSearchPanel = new JPanel(new BorderLayout(6, 0));
        loSearchPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        JLabel loSearchLabel = new JLabel(JPOMessages.getString("l_OptionSearch"));
        moSearchField = new JTextField();
        moSearchField.setToolTipText(JPOMessages.getString("l_OptionSearch_info"));
        // Insert, remove and attribute changes all trigger the same rebuild, so the tree follows
        // every keystroke.
        moSearchField.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                applySearchFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                applySearchFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                applySearchFilter();
            }
        });
        loSearchPanel.add(loSearchLabel, BorderLayout.WEST);
        loSearchPanel.add(moSearchField, BorderLayout.CENTER);
        this.add(loSearchPanel, BorderLayout.NORTH);
        this.add(moTreeTableScroll, BorderLayout.CENTER);
        moScrollInfo = new JScrollPane(moInfoField);
        moScrollInfo.setPreferredSize(new Dimension(200, 60));
        this.add(moScrollInfo, BorderLayout.SOUTH);

        // Column widths and table size are set only with data; otherwise the controls are disabled
        // and the panel tooltip gives the message for the missing connection.
        if (JPOGetDBInterface.isConnected())
        {
            moTreeTabel.getColumnModel().getColumn(0).setPreferredWidth(350);
            moTreeTabel.getColumnModel().getColumn(1).setPreferredWidth(90);
            moTreeTableScroll.setPreferredSize(new Dimension(410, 150));
        }
        else
        {
            moTreeTabel.setEnabled(false);
            moSearchField.setEnabled(false);
            setToolTipText(JPOMessages.getString("l_AktivBeiDBConnection"));
        }
    }// POOptionTable(...)

    /**
     * Skips the rebuild when there is no connection; after a rebuild the description field is
     * emptied.
     */
    private void applySearchFilter()
    {
        if (!JPOGetDBInterface.isConnected())
        {
            return;
        }
        rebuildOptionTree(moSearchField.getText());
        moInfoField.setText("");
    }

    /**
     * Rebuilds the whole tree from moVec and moCategory. The filter is trimmed and lowercased, so
     * "  Port " becomes "port" and a null filter becomes empty. Fresh category nodes are made on
     * every call and sorted with String.compareTo, which is case-sensitive ("Zeta" sorts before
     * "alpha"). Only categories that receive a matching property are attached, followed by the
     * default node when it has any children.
     */
    private void rebuildOptionTree(String pstrFilter)
    {
        String lstrNeedle = pstrFilter == null ? "" : pstrFilter.trim().toLowerCase(Locale.ROOT);
        moRootNode.removeAllChildren();
        moDefaultNode.removeAllChildren();

        Vector loCatKeys = new Vector();
        loCatKeys.addAll(moCategory.keySet());
        Collections.sort(loCatKeys, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return ((String)o1).compareTo((String)o2);
            }
        });

        Hashtable loCatNodes = new Hashtable();
        for (Iterator iter = loCatKeys.iterator(); iter.hasNext();)
        {
            String lstrCat = (String)iter.next();
            POOptionNode loCatNode = new POOptionNode(lstrCat);
            loCatNodes.put(lstrCat, loCatNode);
        }

        // Walking moVec in its sorted order keeps options alphabetical by visible name inside each
        // category node.
        for (int liI = 0; liI < moVec.size(); liI++)
        {
            POAppProperty loProp = (POAppProperty)moVec.get(liI);
            if (!matchesFilter(loProp, lstrNeedle))
            {
                continue;
            }
            POOptionNode loCatNode = (POOptionNode)loCatNodes.get(loProp.mstrVisibleCategory);
            if (loCatNode != null)
            {
                loCatNode.add(new POOptionNode(loProp));
            }
            else
            {
                moDefaultNode.add(new POOptionNode(loProp));
            }
        }

        // Categories left without a match are skipped, so an active filter also hides their
        // headers.
        for (Iterator iter = loCatKeys.iterator(); iter.hasNext();)
        {
            String lstrCat = (String)iter.next();
            POOptionNode loCatNode = (POOptionNode)loCatNodes.get(lstrCat);
            if (loCatNode.getChildCount() > 0)
            {
                moRootNode.add(loCatNode);
            }
        }

        if (moDefaultNode.getChildCount() > 0)
        {
            moRootNode.add(moDefaultNode);
        }

        // The structure event has to follow the node replacement so the tree re-reads the root's
        // new children.
        moTableTreeModel.notifyStructureChanged();
        // All categories are expanded only while a filter is active; with an empty filter just the
        // root row is expanded.
        expandTreeForFilter(!lstrNeedle.isEmpty());
    }

    /**
     * An empty or null needle matches everything. Otherwise the property matches when any of five
     * fields contains the needle, e.g. needle "port" matches the visible name "Server Port" or a
     * description that mentions "export".
     */
    private boolean matchesFilter(POAppProperty poProp, String pstrNeedle)
    {
        if (pstrNeedle == null || pstrNeedle.isEmpty())
        {
            return true;
        }
        return contains_ignore_case(poProp.mstrVisibleName, pstrNeedle)
                || contains_ignore_case(poProp.mstrName, pstrNeedle)
                || contains_ignore_case(poProp.mstrVisibleCategory, pstrNeedle)
                || contains_ignore_case(poProp.mstrCategory, pstrNeedle)
                || contains_ignore_case(poProp.getDescription(), pstrNeedle);
    }

    /**
     * A null field never matches; only the field is lowercased here, because the caller has
     * already lowercased the needle.
     */
    private static boolean contains_ignore_case(String pstrHaystack, String pstrNeedle)
    {
        return pstrHaystack != null && pstrHaystack.toLowerCase(Locale.ROOT).contains(pstrNeedle);
    }

    /**
     * Always expands row 0; when pbExpandAll is true it also opens every category attached to the
     * root.
     */
    private void expandTreeForFilter(boolean pbExpandAll)
    {
        moTreeTabel.getTree().expandRow(0);
        if (!pbExpandAll)
        {
            return;
        }
        for (int i = 0; i < moRootNode.getChildCount(); i++)
        {
            POOptionNode loCat = (POOptionNode)moRootNode.getChildAt(i);
            // The path runs root, then category, which opens that category and shows its matching
            // options.
            moTreeTabel.getTree().expandPath(new TreePath(new Object[] { moRootNode, loCat }));
        }
    }

    // --------------------------------------------------------------------------------------------------
    // Models

    class POOptionTreeTableModel extends OCAbstractTreeTableModel
    {
        // Names of the columns.
        String[] columnNamess = { JPOMessages.getString("l_OptionCol"), JPOMessages.getString("l_Wert") };

        /**
         * Holds the same two message strings as the column names.
         */
        public final Object[] longValues = { JPOMessages.getString("l_OptionCol"), JPOMessages.getString("l_Wert") };

        public POOptionTreeTableModel(Object root)
        {
            super(root);
        }

        /**
         * Fires a structure change for the root path with null child indices and children, so
         * listeners reload everything under the root.
         */
        public void notifyStructureChanged()
        {
            fireTreeStructureChanged(this, new Object[] { getRoot() }, null, null);
        }

        @Override
        public int getColumnCount()
        {
            return this.columnNamess.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return this.columnNamess[column];
        }

        @Override
        public Object getValueAt(Object node, int column)
        {
            return ((POOptionNode)node).getValueAt(column);
        }

        // The model knows how to return the children in the tree
        @Override
        public Object getChild(Object parent, int index)
        {
            return ((POOptionNode)parent).getChildAt(index);
        }

        @Override
        public int getChildCount(Object parent)
        {
            return ((POOptionNode)parent).getChildCount();
        }

        @Override
        public Class getColumnClass(int column)
        {
            // Column 0 is reported with the class OCTreeTableModel and every other column as
            // String.
            if (column == 0)
            {
                return OCTreeTableModel.class;
            }
            else
            {
                return String.class;
            }
        }

        @Override
        public boolean isCellEditable(Object node, int column)
        {
            // Every cell counts as editable here; POOptionNode.setValueAt then drops writes to
            // column 0 and to category rows.
            return true;
        }

        @Override
        public void setValueAt(Object aValue, Object node, int column)
        {
            // A null value leaves the property unchanged.
            if (null == aValue)
                return;
            ((POOptionNode)node).setValueAt(aValue, column);
        }
    }// class POOptionTreeTableModel

    // Dient als Wrapper um die Eigentlichen Daten
    class POOptionNode extends DefaultMutableTreeNode
    {
        /**
         * Wraps one property; rows built this way show a name and a value and take edits in column
         * 1.
         */
        public POOptionNode(POAppProperty poAppProperty)
        {
            super(poAppProperty);
        }

        /**
         * Wraps a plain label, used for the root, the default node and each category row.
         */
        public POOptionNode(String name)
        {
            super(name);
        }

        /**
         * Returns the value of a cell
         *
         */
        public Object getValueAt(int piColumn)
        {
            // Option rows show the visible name and visible value; category rows show their label
            // in column 0 and an empty string in column 1. Any other column yields null.
            if (this.getUserObject() instanceof POAppProperty)
            {
                switch (piColumn)
                {
                    case 0:
                        return ((POAppProperty)this.getUserObject()).mstrVisibleName;
                    case 1:
                        return ((POAppProperty)this.getUserObject()).mstrVisibleValue;
                    default:
                        return null;
                }
            }
            else
            {
                switch (piColumn)
                {
                    case 0:
                        return this.getUserObject();
                    case 1:
                        return "";
                    default:
                        return null;
                }
            }
        }// getValueAt

        /**
         * Sets the value of a cell
         *
         */
        public void setValueAt(Object poValue, int piColumn)
        {
            // Column 0 is never written. In column 1 a POComboItem stores its mstrName as the
            // value and its mstrVisibleName as the shown text; any other object stores its
            // toString in both fields, e.g. "8080" becomes both mstrValue and mstrVisibleValue.
            // Category rows ignore the write.
            switch (piColumn)
            {
                case 0:
                    return;

                case 1:
                    if (this.getUserObject() instanceof POAppProperty)
                    {
                        if (poValue instanceof POComboItem)
                        {
                            ((POAppProperty)this.getUserObject()).mstrValue = ((POComboItem)poValue).mstrName; // ID
                            ((POAppProperty)this.getUserObject()).mstrVisibleValue = ((POComboItem)poValue).mstrVisibleName; // Displayed value
                        }
                        else
                        {
                            ((POAppProperty)this.getUserObject()).mstrValue = poValue.toString();
                            ((POAppProperty)this.getUserObject()).mstrVisibleValue = poValue.toString();
                        }
                    }

                    break;
            }
        }


    }// class POOptionNode

    // --------------------------------------------------------------------------------------------------
    // Public

    public void deactivateEditors()
    {
        // Captures the selected cell first, because setValueAt below writes the editor's value to
        // that row and column.
        int row = moTreeTabel.getSelectedRow();
        int column = moTreeTabel.getSelectedColumn();

        if (null != moTreeTabel.getCellEditor())
        {
            // The editor value is read before the edit is cancelled, then written through the
            // table, so a value still being typed is kept rather than lost.
            Object loValue = moTreeTabel.getCellEditor().getCellEditorValue();
            moTreeTabel.getCellEditor().cancelCellEditing();
            moTreeTabel.setValueAt(loValue, row, column);
        }
    }

    /**
     * Writes only when connected and passes no table data along; edits have already been stored in
     * the POAppProperty objects. A failure is logged and shown in an error dialog instead of being
     * thrown to the caller.
     */
    public void saveData()
    {
        try
        {
            if (JPOGetDBInterface.isConnected())
            {
                JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
                loDB.writeApplicationProperties();
            }
        }
        catch (Exception ex)
        {
            String lstrTemp = JPOMessages.getString("e_FehlerSchreibenProps");
            LOG.error(lstrTemp, ex);
            JOCErrorHandler.showMessageDialog(this, lstrTemp, JOptionPane.ERROR_MESSAGE);
        }
    }// saveData

    /**
     * Replaces the preferred size the constructor sets for the scroll pane when connected.
     */
    public void setPreferredTableSize(Dimension poSize)
    {
        moTreeTableScroll.setPreferredSize(poSize);
    }// setPreferredTableSize
}// class POOptionTable
