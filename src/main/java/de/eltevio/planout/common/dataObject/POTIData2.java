/*
 * Persists a task's actual-data record with only its ID and the audit fields from
 * POUpdateAndCreateFields; because the annotations sit on the getters, the provider uses property
 * access. The audit object is created together with the entity, so its getter returns an object
 * unless setUpdateAndCreateFields is given null.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;

/**
 * Ist-Daten (TI) eines Vorgangs als JPA-Entität (Tabelle POTIDATA2, TASKFK setzt der Vorgang
 * {@link de.eltevio.planout.po2.dataObject.PO2Task2#getTIData()}); ID 0 = noch nicht gespeichert.
 */
@Entity
public class POTIData2 implements IPOHasUpdateAndCreateFields, Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private POUpdateAndCreateFields moUpdateAndCreateFields = new POUpdateAndCreateFields();

    /**
     * IDs are drawn from table T_ID, row TNAME_ID = POTIDATA2, column ACT_ID. With allocationSize
     * 1, each insert advances that row by one and no block of IDs is held in memory.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "POTIDATA2",
        name = "next_id_tidata")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_tidata")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Override
    public POUpdateAndCreateFields getUpdateAndCreateFields() {
        return moUpdateAndCreateFields;
    }

    @Override
    public void setUpdateAndCreateFields(POUpdateAndCreateFields poFields) {
        moUpdateAndCreateFields = poFields;
    }
}
