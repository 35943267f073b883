package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Ressource der PO2-Anwendungen: ihre untergeordneten Ressourcen, die Ressourcenrollen, denen sie
 * angehört (IDs), und der Faktor, mit dem sie in ihre Gruppe eingeht.
 *
 * @see de.eltevio.planout.po2.PO2AppExtension
 */
public class PO2Resource extends JPOInterfaceResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<PO2Resource> moChildren = new ArrayList<>();
    private final Set<Long> moResourceRoles = new LinkedHashSet<>();
    private int miHierarchyFactor = 1;

    /**
     * Die direkt untergeordneten Ressourcen (die Liste selbst, leer bei einer Ressource der
     * untersten Ebene).
     */
    public List<PO2Resource> getChildren() {
        return moChildren;
    }

    /**
     * Hängt alle untergeordneten Ressourcen (jede Ebene, Tiefe zuerst) an die Liste an.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void getChildrenRecursiv(List poList) {
        for (PO2Resource loChild : moChildren) {
            poList.add(loChild);
            loChild.getChildrenRecursiv(poList);
        }
    }

    /**
     * Die Blätter unter der Ressource (jede Ebene); die Ressource selbst, wenn sie keine
     * untergeordneten hat.
     */
    public Collection<PO2Resource> getLeafResources() {
        List<PO2Resource> loLeafs = new ArrayList<>();
        if (moChildren.isEmpty()) {
            loLeafs.add(this);
        }
        for (PO2Resource loChild : moChildren) {
            loLeafs.addAll(loChild.getLeafResources());
        }
        return loLeafs;
    }

    /**
     * Die IDs der Ressourcenrollen ({@link PO2ResourceRole}) der Ressource (die Menge selbst).
     */
    public Set<Long> getResourceRoles() {
        return moResourceRoles;
    }

    public int getHierarchyFactor() {
        return miHierarchyFactor;
    }

    public void setHierarchyFactor(int piHierarchyFactor) {
        miHierarchyFactor = piHierarchyFactor;
    }
}
