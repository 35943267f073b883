/*
 * Shows the work calendars as leaf children of a single text root, sorted by ID, and renders each
 * calendar through getText. setCalendars rebuilds the children and restores the earlier selection
 * by ID. getCalendars, select and getSelectetUserObject read from the root's children and the
 * selection path, and the manager and the toolbar actions use them.
 */
package de.eltevio.planout.ressourceManager.workcalendar;

import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Baum der Arbeitskalender: unter der Wurzel ein Knoten je Kalender (nach ID), der Systemkalender
 * als solcher benannt.
 */
public class POWorkcalendarTree extends JTree {

    private static final long serialVersionUID = 1L;

    /**
     * The root's user object is a String, so callers check the selected object with instanceof
     * before treating it as a calendar.
     */
    private final DefaultMutableTreeNode moRoot = new DefaultMutableTreeNode("Arbeitskalender");

    public POWorkcalendarTree() {
        setModel(new DefaultTreeModel(moRoot));
        setCellRenderer(new DefaultTreeCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTreeCellRendererComponent(JTree poTree, Object poValue, boolean pbSel, boolean pbExpanded,
                    boolean pbLeaf, int piRow, boolean pbFocus) {
                // Every node comes from this class, so the cast to DefaultMutableTreeNode holds
                // for the root and for calendar nodes.
                Object loObject = ((DefaultMutableTreeNode) poValue).getUserObject();
                // Calendars are drawn as their getText label; the root's text is passed through
                // unchanged.
                return super.getTreeCellRendererComponent(poTree, loObject instanceof PO2WorkCalendar2
                        ? POWorkcalendarTree.getText((PO2WorkCalendar2) loObject) : loObject, pbSel, pbExpanded, pbLeaf, piRow, pbFocus);
            }
        });
    }

    /**
     * Text eines Kalenders: "Systemkalender (ID)" oder "Kalender ID".
     */
    public static String getText(PO2WorkCalendar2 poCalendar) {
        // A system calendar with ID 4 reads "Systemkalender (4)", any other calendar with ID 4
        // reads "Kalender 4".
        return poCalendar.isSystemCalendar() ? "Systemkalender (" + poCalendar.getID() + ")" : "Kalender " + poCalendar.getID();
    }

    /**
     * Zeigt die Kalender; ein vorher gewählter Kalender bleibt gewählt, wenn es ihn noch gibt.
     */
    public void setCalendars(List<PO2WorkCalendar2> poCalendars) {
        // The selection is remembered by ID, because the new list holds new objects; -1 stands for
        // no selection or the root.
        Object loSelected = getSelectetUserObject();
        long llSelected = loSelected instanceof PO2WorkCalendar2 ? ((PO2WorkCalendar2) loSelected).getID() : -1L;
        // Sorting a copy leaves the caller's list in its own order.
        List<PO2WorkCalendar2> loSorted = new ArrayList<>(poCalendars);
        loSorted.sort(Comparator.comparingLong(PO2WorkCalendar2::getID));
        moRoot.removeAllChildren();
        DefaultMutableTreeNode loSelect = null;
        for (PO2WorkCalendar2 loCalendar : loSorted) {
            // false marks the node as unable to take children, so each calendar shows as a leaf.
            DefaultMutableTreeNode loNode = new DefaultMutableTreeNode(loCalendar, false);
            moRoot.add(loNode);
            if (loCalendar.getID() == llSelected) {
                loSelect = loNode;
            }
        }
        ((DefaultTreeModel) getModel()).reload();
        // If the previously selected ID is no longer present, no selection is set.
        if (null != loSelect) {
            setSelectionPath(new TreePath(loSelect.getPath()));
        }
    }

    /**
     * Die Kalender des Baums.
     */
    public List<PO2WorkCalendar2> getCalendars() {
        List<PO2WorkCalendar2> loResult = new ArrayList<>();
        // Returns the calendars in tree order, that is by ascending ID after setCalendars.
        for (int i = 0; i < moRoot.getChildCount(); i++) {
            loResult.add((PO2WorkCalendar2) ((DefaultMutableTreeNode) moRoot.getChildAt(i)).getUserObject());
        }
        return loResult;
    }

    /**
     * Wählt den Kalender mit der ID (falls im Baum).
     */
    public void select(long plCalendarID) {
        // The loop does not stop at the first match, so with repeated IDs the last matching node
        // ends up selected.
        for (int i = 0; i < moRoot.getChildCount(); i++) {
            DefaultMutableTreeNode loNode = (DefaultMutableTreeNode) moRoot.getChildAt(i);
            if (((PO2WorkCalendar2) loNode.getUserObject()).getID() == plCalendarID) {
                setSelectionPath(new TreePath(loNode.getPath()));
            }
        }
    }

    /**
     * Das Objekt des gewählten Knotens (Kalender oder Text der Wurzel), null ohne Auswahl.
     */
    public Object getSelectetUserObject() {
        TreePath loPath = getSelectionPath();
        // Null without a selection, otherwise the node's user object: a calendar or the root's
        // text.
        return null == loPath ? null : ((DefaultMutableTreeNode) loPath.getLastPathComponent()).getUserObject();
    }
}
