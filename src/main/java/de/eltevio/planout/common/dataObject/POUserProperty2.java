/*
 * JPA entity for one user's value of an application setting, stored in T_USER_PROPERTY and mapped
 * through annotated getters, so the provider uses property access. Each row links a user and a
 * setting by their long keys and stores the value as a string.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Der Wert einer Anwendungs-Einstellung für einen Benutzer als JPA-Entität (Tabelle
 * T_USER_PROPERTY): USER_FK zeigt auf T_USER, PROPERTY_FK auf die Anwendungs-Einstellung
 * ({@link POAppProperty2}).
 */
@Entity
@Table(name = "T_USER_PROPERTY")
public class POUserProperty2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private long mlUserFK;
    private long mlPropertyFK;
    private String mstrValue;

    /**
     * IDs come from the T_ID row keyed T_USER_PROPERTY, advanced by one per insert, and are stored
     * in column USER_PROPERTY_ID. A new entity holds 0 until the provider assigns an ID.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_USER_PROPERTY",
        name = "next_id_user_property")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_user_property")
    @Column(name = "USER_PROPERTY_ID")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    /**
     * Both foreign keys are primitive longs in non-nullable columns, so a key that was never set
     * is written as 0 rather than NULL.
     */
    @Column(name = "USER_FK", nullable = false)
    public long getUserFK() {
        return mlUserFK;
    }

    public void setUserFK(long plUserFK) {
        mlUserFK = plUserFK;
    }

    @Column(name = "PROPERTY_FK", nullable = false)
    public long getPropertyFK() {
        return mlPropertyFK;
    }

    public void setPropertyFK(long plPropertyFK) {
        mlPropertyFK = plPropertyFK;
    }

    /**
     * The value may be null, and the column holds at most 1000 characters.
     */
    @Column(name = "VALUE", length = 1000)
    public String getValue() {
        return mstrValue;
    }

    public void setValue(String pstrValue) {
        mstrValue = pstrValue;
    }
}
