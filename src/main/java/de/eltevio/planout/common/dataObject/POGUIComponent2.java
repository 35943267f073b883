package de.eltevio.planout.common.dataObject;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * Eine GUI-Komponente, deren Freigabe Rollen einschränken können (Tabelle POGUICOMPONENT2). Der
 * Bezeichner ist hierarchisch mit Punkten ("a.b.c" liegt unter "a.b"); die Kinder setzt der
 * Benutzermanager nach dem Laden aus den Bezeichnern zusammen, sie werden nicht gespeichert.
 */
@Entity
public class POGUIComponent2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private String mstrIdentifier;
    private List<POGUIComponent2> moChildren = new Vector<>();

    @Id
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    public String getIdentifier() {
        return mstrIdentifier;
    }

    public void setIdentifier(String pstrIdentifier) {
        mstrIdentifier = pstrIdentifier;
    }

    @Transient
    public List<POGUIComponent2> getChildren() {
        return moChildren;
    }

    public void setChildren(List<POGUIComponent2> poChildren) {
        moChildren = poChildren;
    }
}
