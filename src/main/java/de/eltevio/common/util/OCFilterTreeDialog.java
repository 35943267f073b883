package de.eltevio.common.util;

import java.awt.BorderLayout;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Dialog mit einem Baum, in dem Filterobjekte (z.B. Firmen und Ressourcen) ausgewählt werden. Die
 * Wurzel trägt einen Text; darunter hängen Knoten, deren Objekte eine ID haben (getID()).
 */
public class OCFilterTreeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    protected DefaultMutableTreeNode moRootNode;

    protected OCFilterTree moTree;

    public OCFilterTreeDialog(Window poOwner, String pstrTitle, String pstrRootText) {
        super(poOwner, pstrTitle);
        moRootNode = new DefaultMutableTreeNode(pstrRootText);
        moTree = new OCFilterTree(new DefaultTreeModel(moRootNode));
        getContentPane().add(new JScrollPane(moTree), BorderLayout.CENTER);
        setSize(300, 400);
    }

    public OCFilterTree getTree() {
        return moTree;
    }

    public DefaultMutableTreeNode getRootNode() {
        return moRootNode;
    }

    /**
     * Baum des Dialogs, der Knoten auch über die ID ihres Objekts findet.
     */
    public static class OCFilterTree extends JTree {

        private static final long serialVersionUID = 1L;

        public OCFilterTree(DefaultTreeModel poModel) {
            super(poModel);
        }

        /**
         * Pfad zum ersten Knoten, dessen Objekt die ID plID hat (eine ID mit getID()); null, wenn
         * es keinen gibt.
         */
        public TreePath getPathForID(long plID) {
            DefaultMutableTreeNode loRoot = (DefaultMutableTreeNode) getModel().getRoot();
            for (Enumeration<?> loEnum = loRoot.preorderEnumeration(); loEnum.hasMoreElements();) {
                DefaultMutableTreeNode loNode = (DefaultMutableTreeNode) loEnum.nextElement();
                Long loID = getID(loNode.getUserObject());
                if (loID != null && loID.longValue() == plID) {
                    return new TreePath(loNode.getPath());
                }
            }
            return null;
        }

        private static Long getID(Object poObject) {
            if (poObject instanceof OCComboBoxElement) {
                return ((OCComboBoxElement) poObject).getID();
            }
            if (poObject == null || poObject instanceof String) {
                return null;
            }
            try {
                Method loGetter = poObject.getClass().getMethod("getID");
                Object loValue = loGetter.invoke(poObject);
                return loValue instanceof Number ? Long.valueOf(((Number) loValue).longValue()) : null;
            } catch (ReflectiveOperationException ex) {
                return null;
            }
        }
    }
}
