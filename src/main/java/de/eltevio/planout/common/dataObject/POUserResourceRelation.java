/*
 * Links a resource to a user as a JPA entity with property access. IDs come from the T_ID row
 * POUSERRESOURCERELATION, one per insert.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;

/**
 * Zuordnung einer Ressource (RESOURCEFK) zu einem Benutzer (USERFK), Tabelle
 * POUSERRESOURCERELATION. USERFK schreibt die Sammlung des Benutzers
 * ({@link POSingleUser2#getUserResourceRelations()}); hier wird er nur gelesen.
 */
@Entity
public class POUserResourceRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    /**
     * The user key is a boxed Long, so it can be null. Its column is excluded from insert and
     * update, so setUserFK changes only the in-memory value and never what is written.
     */
    private Long mlUserFK;
    private long mlResourceFK;

    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "POUSERRESOURCERELATION",
        name = "next_id_userresource")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_userresource")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Column(name = "USERFK", insertable = false, updatable = false)
    public Long getUserFK() {
        return mlUserFK;
    }

    public void setUserFK(Long plUserFK) {
        mlUserFK = plUserFK;
    }

    /**
     * The resource key is a primitive long, so a relation whose resource was never set stores 0.
     */
    public long getResourceFK() {
        return mlResourceFK;
    }

    public void setResourceFK(long plResourceFK) {
        mlResourceFK = plResourceFK;
    }
}
