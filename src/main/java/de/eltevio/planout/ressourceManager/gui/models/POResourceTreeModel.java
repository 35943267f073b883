package de.eltevio.planout.ressourceManager.gui.models;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POResourceCompany;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Baum des Ressourcenmanagers: unter der Wurzel die Ressourcen, jede unter ihrer übergeordneten
 * (PARENT_FK; ohne bekannte übergeordnete auf oberster Ebene), nach Kurzname sortiert, danach der
 * Knoten der Unternehmen mit allen Unternehmen. Die Knoten tragen die Ressource, das Unternehmen
 * oder den Text der Gruppe; eine Ressource zeigt ihr Unternehmen im Text ({@link #getText}).
 */
public class POResourceTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    /** Text des Unternehmensknotens */
    public static final String COMPANIES = "Unternehmen";

    private static POResourceTreeModel moInstance = null;

    private List<JPOInterfaceResource> moResources = new ArrayList<>();
    private Map<Long, POResourceCompany> moCompanies = new HashMap<>();
    private final DefaultMutableTreeNode moCompanyNode = new DefaultMutableTreeNode(COMPANIES);

    private POResourceTreeModel() {
        super(new DefaultMutableTreeNode("Ressourcen"));
    }

    public static synchronized POResourceTreeModel getInstance() {
        if (null == moInstance) {
            moInstance = new POResourceTreeModel();
        }
        return moInstance;
    }

    /**
     * Baut den Baum aus den Ressourcen und Unternehmen neu auf (im Thread der Oberfläche aufrufen).
     */
    public void setData(List<JPOInterfaceResource> poResources, List<POResourceCompany> poCompanies) {
        moResources = null == poResources ? new ArrayList<>() : new ArrayList<>(poResources);
        Collections.sort(moResources);
        moCompanies = new HashMap<>();
        if (null != poCompanies) {
            for (POResourceCompany loCompany : poCompanies) {
                moCompanies.put(loCompany.getID(), loCompany);
            }
        }
        DefaultMutableTreeNode loRoot = (DefaultMutableTreeNode) getRoot();
        loRoot.removeAllChildren();
        Map<Long, DefaultMutableTreeNode> loNodes = new HashMap<>();
        for (JPOInterfaceResource loRes : moResources) {
            loNodes.put(loRes.getID(), new DefaultMutableTreeNode(loRes));
        }
        for (JPOInterfaceResource loRes : moResources) {
            DefaultMutableTreeNode loParent = loNodes.get(loRes.getParentID());
            if (null == loParent || loRes.getParentID() == loRes.getID() || isAncestor(loNodes.get(loRes.getID()), loParent)) {
                loParent = loRoot;
            }
            loParent.add(loNodes.get(loRes.getID()));
        }
        moCompanyNode.removeAllChildren();
        List<POResourceCompany> loSorted = new ArrayList<>(moCompanies.values());
        loSorted.sort((a, b) -> String.valueOf(a.getShortName()).compareTo(String.valueOf(b.getShortName())));
        for (POResourceCompany loCompany : loSorted) {
            moCompanyNode.add(new DefaultMutableTreeNode(loCompany));
        }
        loRoot.add(moCompanyNode);
        reload();
    }

    private static boolean isAncestor(DefaultMutableTreeNode poNode, DefaultMutableTreeNode poOther) {
        return poNode == poOther || poNode.isNodeDescendant(poOther);
    }

    /**
     * Alle Ressourcen des Baums.
     */
    public JPOInterfaceResource[] getAllResources() {
        return moResources.toArray(new JPOInterfaceResource[0]);
    }

    public List<POResourceCompany> getCompanies() {
        return new ArrayList<>(moCompanies.values());
    }

    public POResourceCompany getCompany(long plCompanyID) {
        return moCompanies.get(plCompanyID);
    }

    public DefaultMutableTreeNode getCompanyNode() {
        return moCompanyNode;
    }

    /**
     * Text eines Knotens: Kurzname, bei einer Ressource mit Unternehmen dessen Kurzname in Klammern.
     */
    public String getText(Object poUserObject) {
        if (poUserObject instanceof JPOInterfaceResource) {
            JPOInterfaceResource loRes = (JPOInterfaceResource) poUserObject;
            POResourceCompany loCompany = moCompanies.get(loRes.getCompanyFK());
            return loRes.getShortName() + (null == loCompany ? "" : " (" + loCompany.getShortName() + ")");
        }
        if (poUserObject instanceof POResourceCompany) {
            return ((POResourceCompany) poUserObject).getShortName();
        }
        return String.valueOf(poUserObject);
    }

    /**
     * Schlüssel eines Knotens für den Aufklappzustand: die Ressourcen-ID, "C" für den
     * Unternehmensknoten, null sonst.
     */
    public static String getKey(Object poUserObject) {
        if (poUserObject instanceof JPOInterfaceResource) {
            return String.valueOf(((JPOInterfaceResource) poUserObject).getID());
        }
        return COMPANIES.equals(poUserObject) ? "C" : null;
    }

    /**
     * Die Pfade aller Knoten, deren Schlüssel in der Menge ist.
     */
    public List<TreePath> getPaths(Set<String> poKeys) {
        List<TreePath> loPaths = new ArrayList<>();
        collect((DefaultMutableTreeNode) getRoot(), new HashSet<>(poKeys), loPaths);
        return loPaths;
    }

    private static void collect(DefaultMutableTreeNode poNode, Set<String> poKeys, List<TreePath> poPaths) {
        if (poKeys.contains(getKey(poNode.getUserObject()))) {
            poPaths.add(new TreePath(poNode.getPath()));
        }
        for (int i = 0; i < poNode.getChildCount(); i++) {
            TreeNode loChild = poNode.getChildAt(i);
            collect((DefaultMutableTreeNode) loChild, poKeys, poPaths);
        }
    }
}
