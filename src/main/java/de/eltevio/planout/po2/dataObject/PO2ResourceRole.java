package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Eine Ressourcenrolle: eine Ressource der Planung, der Ressourcen mit einem Faktor zugeordnet
 * sind (je Ressource höchstens eine {@link PO2ResourceRoleRelation}).
 */
public class PO2ResourceRole extends JPOInterfaceResource implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Beziehungen nach der ID der Ressource */
    private final Map<Long, PO2ResourceRoleRelation> moRelations = new LinkedHashMap<>();

    /**
     * Die Beziehung zur Ressource, null wenn sie der Rolle nicht zugeordnet ist.
     */
    public PO2ResourceRoleRelation getResourceRoleRelation(long plResourceID) {
        return moRelations.get(plResourceID);
    }

    public Collection<PO2ResourceRoleRelation> getResourceRoleRelations() {
        return moRelations.values();
    }

    /**
     * Fügt die Beziehung hinzu; eine bestehende zur selben Ressource wird ersetzt.
     */
    public void addResourceRoleRelation(PO2ResourceRoleRelation poRelation) {
        moRelations.put(poRelation.getResourceID(), poRelation);
    }

    public void removeResourceRoleRelation(long plResourceID) {
        moRelations.remove(plResourceID);
    }
}
