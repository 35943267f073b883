/*
 * Maps one company row of T_RES_COMPANY with short and long name plus create and update fields.
 * Its key comes from the shared T_ID table, and toString yields the short name for display.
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
 * Ein Unternehmen der Ressourcenstruktur (Tabelle T_RES_COMPANY); Ressourcen zeigen mit ihrem
 * CompanyFK darauf.
 */
@Entity
@Table(name = "T_RES_COMPANY")
public class POResourceCompany implements IPOHasUpdateAndCreateFields, Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private String mstrShortName;
    private String mstrLongName;
    /**
     * Starts as a fresh instance, so a new company carries an empty fields object until the setter
     * replaces it.
     */
    private POUpdateAndCreateFields moUpdateAndCreateFields = new POUpdateAndCreateFields();

    /**
     * The next key is read from the T_ID row whose TNAME_ID is T_RES_COMPANY, counter in ACT_ID,
     * one value reserved per insert, and stored in COMPANY_ID.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_RES_COMPANY",
        name = "next_id_res_company")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_res_company")
    @Column(name = "COMPANY_ID")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Column(name = "SHORT_NAME")
    public String getShortName() {
        return mstrShortName;
    }

    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }

    @Column(name = "LONG_NAME")
    public String getLongName() {
        return mstrLongName;
    }

    public void setLongName(String pstrLongName) {
        mstrLongName = pstrLongName;
    }

    @Override
    public POUpdateAndCreateFields getUpdateAndCreateFields() {
        return moUpdateAndCreateFields;
    }

    @Override
    public void setUpdateAndCreateFields(POUpdateAndCreateFields poFields) {
        moUpdateAndCreateFields = poFields;
    }

    /**
     * Returns null while no short name is set.
     */
    @Override
    public String toString() {
        return mstrShortName;
    }
}
