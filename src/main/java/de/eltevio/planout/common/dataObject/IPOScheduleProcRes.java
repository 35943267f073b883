package de.eltevio.planout.common.dataObject;

/**
 * Zuordnung einer Ressource zu einem Vorgang, wie sie die Terminierung liest: die Ressource und
 * ihr Bedarf in Minuten.
 */
public interface IPOScheduleProcRes {

    /**
     * Bedarf in Minuten.
     */
    long getDemand();

    void setDemand(long plDemand);

    /**
     * ID der Ressource (RES_FK).
     */
    long getResource_id_fk();

    /**
     * Die Ressource, wie sie die Tabelle zeigt: ihr Kurzname, ohne bekannte Ressource die ID.
     */
    String getResourceID();
}
