/*
 * One restriction row per role and GUI component, holding both as plain long keys instead of
 * entity references, plus the enabled and visible flags. Both flags default to true, so a new
 * entry restricts nothing until one is cleared.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Type;

/**
 * Einschränkung einer GUI-Komponente ({@link POGUIComponent2}, GUIFK) für eine Rolle (ROLEFK):
 * gesperrt und/oder ausgeblendet. Komponenten ohne Eintrag sind frei. Tabelle POROLEGUI2.
 */
@Entity
public class PORoleGUI2 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key from the T_ID row whose TNAME_ID is POROLEGUI2, one value per insert.
     */
    private long mlID;
    /**
     * Must be set here, since the role's collection never writes ROLEFK.
     */
    private long mlRoleFK;
    private long mlGUIFK;
    /**
     * Both flags start true, so a new entry allows use and display until a flag is cleared.
     */
    private boolean mbEnabled = true;
    private boolean mbVisible = true;

    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "POROLEGUI2",
        name = "next_id_rolegui")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_rolegui")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    public long getRoleFK() {
        return mlRoleFK;
    }

    public void setRoleFK(long plRoleFK) {
        mlRoleFK = plRoleFK;
    }

    public long getGUIFK() {
        return mlGUIFK;
    }

    public void setGUIFK(long plGUIFK) {
        mlGUIFK = plGUIFK;
    }

    /**
     * numeric_boolean maps true to 1 and false to 0 in the column.
     */
    @Type(type = "numeric_boolean")
    public boolean getEnabled() {
        return mbEnabled;
    }

    public void setEnabled(boolean pbEnabled) {
        mbEnabled = pbEnabled;
    }

    @Type(type = "numeric_boolean")
    public boolean getVisible() {
        return mbVisible;
    }

    public void setVisible(boolean pbVisible) {
        mbVisible = pbVisible;
    }
}
