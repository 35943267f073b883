/*
 * JPA entity holding only a generated key; with no @Table, its table name is the default derived
 * from the entity.
 */
package de.eltevio.planout.po2.dataObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;

/**
 * Ein Element der PO2-Anwendungen, wie es der Server an die Clients liefert (Tabelle PO2ELEMENT).
 */
@Entity
public class PO2Element implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;

    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "PO2ELEMENT",
        name = "next_id_element")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_element")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }
}
