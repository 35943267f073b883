/*
 * Links one single user to one group, one row per membership, so a user in three groups has three
 * rows. POSingleUser2.getGroups and POGroup2.getUsers map back to this class through mappedBy
 * "singleUser" and "userGroup", which makes the two many-to-one properties here the owners of the
 * SINGLEUSER and USERGROUP columns. Keys are drawn from the shared T_ID table.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.TableGenerator;

/**
 * Mitgliedschaft eines Benutzers in einer Gruppe (Tabelle POGROUPUSERRELATION2 mit SINGLEUSER und
 * USERGROUP auf T_USER) samt Anlage- und Änderungsfeldern.
 */
@Entity
public class POGroupUserRelation2 implements IPOHasUpdateAndCreateFields, Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private POSingleUser2 moSingleUser;
    private POGroup2 moUserGroup;
    /**
     * Starts as a fresh instance, so a new relation carries an empty fields object; the setter
     * stores whatever it gets, null included.
     */
    private POUpdateAndCreateFields moUpdateAndCreateFields = new POUpdateAndCreateFields();

    /**
     * The next key is read from the T_ID row whose TNAME_ID is POGROUPUSERRELATION2, with the
     * counter in ACT_ID; allocationSize 1 reserves one value per new row.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "POGROUPUSERRELATION2",
        name = "next_id_groupuser")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_groupuser")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    /**
     * Owning side of the user link: adding a relation only to the user's set without calling
     * setSingleUser leaves SINGLEUSER unwritten.
     */
    @ManyToOne
    @JoinColumn(name = "SINGLEUSER")
    public POSingleUser2 getSingleUser() {
        return moSingleUser;
    }

    public void setSingleUser(POSingleUser2 poSingleUser) {
        moSingleUser = poSingleUser;
    }

    /**
     * Owning side of the group link, likewise for USERGROUP and POGroup2.getUsers.
     */
    @ManyToOne
    @JoinColumn(name = "USERGROUP")
    public POGroup2 getUserGroup() {
        return moUserGroup;
    }

    public void setUserGroup(POGroup2 poUserGroup) {
        moUserGroup = poUserGroup;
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
