/*
 * Maps one role row of T_ROLE with short and long name, a comment, common data and the set of GUI
 * restrictions. The restriction set is read-only: its join column ROLEFK is neither insertable nor
 * updatable, so adding a PORoleGUI2 to the set writes nothing, and each entry must carry the role
 * key itself and be saved on its own. The set is loaded eagerly along with the role.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Eine Benutzerrolle als JPA-Entität (Tabelle T_ROLE), auf die ein Benutzer über ROLE_FK zeigt.
 * Ihre GUI-Einschränkungen ({@link PORoleGUI2}) tragen selbst den Schlüssel der Rolle (ROLEFK);
 * die Sammlung hier liest sie nur.
 */
@Entity
@Table(name = "T_ROLE")
public class PORole2 implements IPOHasCommonDataProbs, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 on a new role, before the generator assigns a key.
     */
    private long mlID;
    private String mstrShortName;
    private String mstrLongName;
    private String mstrUserComment;
    private POCommonDataProbs moCommonDataProps = new POCommonDataProbs();
    /**
     * Empty on a new role, so a role without restrictions yields an empty set rather than null.
     */
    private Set<PORoleGUI2> moRoleGUIs = new HashSet<>();

    /**
     * Schlüssel aus der T_ID-Zeile mit TNAME_ID = T_ROLE, wie bei den Benutzern.
     */
    @Id()
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_ROLE",
        name = "next_id_role")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_role")
    @Column(name = "ROLE_ID")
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

    /**
     * The mapping declares 4000 characters for this column.
     */
    @Column(name = "USER_COMMENT", length = 4000)
    public String getUserComment() {
        return mstrUserComment;
    }

    public void setUserComment(String pstrUserComment) {
        mstrUserComment = pstrUserComment;
    }

    /**
     * Common data starts as an empty instance, so it can be read without a null check.
     */
    @Override
    public POCommonDataProbs getCommonDataProps() {
        return moCommonDataProps;
    }

    @Override
    public void setCommonDataProps(POCommonDataProbs poProbs) {
        moCommonDataProps = poProbs;
    }

    /**
     * Die GUI-Einschränkungen; Einträge, die das DAO vor dem merge gelöscht hat, werden beim
     * Zusammenführen übergangen (NotFound IGNORE).
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "ROLEFK", insertable = false, updatable = false)
    @NotFound(action = NotFoundAction.IGNORE)
    public Set<PORoleGUI2> getRoleGUIs() {
        return moRoleGUIs;
    }

    /**
     * Replacing the set does not change ROLEFK on any entry, because the join column is read-only.
     */
    public void setRoleGUIs(Set<PORoleGUI2> poRoleGUIs) {
        moRoleGUIs = poRoleGUIs;
    }

    /**
     * Example: short name "ADM", long name "Admin", ID 7 gives "ADM  -  Admin  7"; unset names
     * print as "null".
     */
    @Override
    public String toString() {
        return mstrShortName + "  -  " + mstrLongName + "  " + mlID;
    }
}
