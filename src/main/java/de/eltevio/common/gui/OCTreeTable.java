package de.eltevio.common.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Tabelle mit einem Baum in der ersten Spalte (JXTreeTable von swingx). getTree liefert den Baum,
 * der die erste Spalte zeichnet; Auf- und Zuklappen und die Auswahl darin gelten für die Tabelle.
 * Listener der Zeilenauswahl (getSelectionModel) werden erst gerufen, wenn die Auswahl des Baums
 * schon nachgezogen ist, so dass sie dort den gewählten Pfad lesen können.
 */
public class OCTreeTable extends JXTreeTable {

    private static final long serialVersionUID = 1L;

    /**
     * Die Listener, mit denen swingx die Auswahl des Baums der Tabelle nachführt.
     */
    private final List<ListSelectionListener> moSyncListeners = new ArrayList<>();

    private ListSelectionModel moSelectionModel;

    /**
     * Wie bei einem JTree ist die Wurzel zunächst sichtbar.
     */
    public OCTreeTable(OCTreeTableModel poModel) {
        super(poModel);
        setRootVisible(true);
        ListSelectionModel loModel = super.getSelectionModel();
        if (loModel instanceof DefaultListSelectionModel) {
            for (ListSelectionListener loListener : ((DefaultListSelectionModel) loModel).getListSelectionListeners()) {
                if (loListener != this) {
                    moSyncListeners.add(loListener);
                }
            }
        }
        moSelectionModel = new POSyncedSelectionModel(loModel);
    }

    /**
     * Der Baum der Baumspalte.
     */
    public JTree getTree() {
        return (JTree) getCellRenderer(0, getHierarchicalColumn());
    }

    @Override
    public ListSelectionModel getSelectionModel() {
        ListSelectionModel loModel = super.getSelectionModel();
        return moSelectionModel == null || loModel != ((POSyncedSelectionModel) moSelectionModel).moModel ? loModel
                : moSelectionModel;
    }

    /**
     * Die Auswahl der Tabelle; neue Listener kommen in der Reihenfolge hinter die von swingx
     * (ein DefaultListSelectionModel ruft den zuletzt angemeldeten zuerst).
     */
    private final class POSyncedSelectionModel implements ListSelectionModel {

        private final ListSelectionModel moModel;

        POSyncedSelectionModel(ListSelectionModel poModel) {
            moModel = poModel;
        }

        @Override
        public void addListSelectionListener(ListSelectionListener poListener) {
            moModel.addListSelectionListener(poListener);
            for (ListSelectionListener loSync : moSyncListeners) {
                moModel.removeListSelectionListener(loSync);
                moModel.addListSelectionListener(loSync);
            }
        }

        @Override
        public void removeListSelectionListener(ListSelectionListener poListener) {
            moModel.removeListSelectionListener(poListener);
        }

        @Override
        public void setSelectionInterval(int piIndex0, int piIndex1) {
            moModel.setSelectionInterval(piIndex0, piIndex1);
        }

        @Override
        public void addSelectionInterval(int piIndex0, int piIndex1) {
            moModel.addSelectionInterval(piIndex0, piIndex1);
        }

        @Override
        public void removeSelectionInterval(int piIndex0, int piIndex1) {
            moModel.removeSelectionInterval(piIndex0, piIndex1);
        }

        @Override
        public int getMinSelectionIndex() {
            return moModel.getMinSelectionIndex();
        }

        @Override
        public int getMaxSelectionIndex() {
            return moModel.getMaxSelectionIndex();
        }

        @Override
        public boolean isSelectedIndex(int piIndex) {
            return moModel.isSelectedIndex(piIndex);
        }

        @Override
        public int getAnchorSelectionIndex() {
            return moModel.getAnchorSelectionIndex();
        }

        @Override
        public void setAnchorSelectionIndex(int piIndex) {
            moModel.setAnchorSelectionIndex(piIndex);
        }

        @Override
        public int getLeadSelectionIndex() {
            return moModel.getLeadSelectionIndex();
        }

        @Override
        public void setLeadSelectionIndex(int piIndex) {
            moModel.setLeadSelectionIndex(piIndex);
        }

        @Override
        public void clearSelection() {
            moModel.clearSelection();
        }

        @Override
        public boolean isSelectionEmpty() {
            return moModel.isSelectionEmpty();
        }

        @Override
        public void insertIndexInterval(int piIndex, int piLength, boolean pbBefore) {
            moModel.insertIndexInterval(piIndex, piLength, pbBefore);
        }

        @Override
        public void removeIndexInterval(int piIndex0, int piIndex1) {
            moModel.removeIndexInterval(piIndex0, piIndex1);
        }

        @Override
        public void setValueIsAdjusting(boolean pbAdjusting) {
            moModel.setValueIsAdjusting(pbAdjusting);
        }

        @Override
        public boolean getValueIsAdjusting() {
            return moModel.getValueIsAdjusting();
        }

        @Override
        public void setSelectionMode(int piMode) {
            moModel.setSelectionMode(piMode);
        }

        @Override
        public int getSelectionMode() {
            return moModel.getSelectionMode();
        }
    }
}
