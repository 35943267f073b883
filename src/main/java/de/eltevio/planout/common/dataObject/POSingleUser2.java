package de.eltevio.planout.common.dataObject;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.annotations.Type;

/**
 * Ein einzelner Benutzer als JPA-Entität (Zeile in T_USER, USER_CLASS = POSingleUser2). Seine
 * Gruppen und Ressourcen werden mit ihm geladen, da der Benutzermanager die Benutzer nach dem
 * Laden puffert.
 */
@Entity
public class POSingleUser2 extends POUser2 {

    private static final long serialVersionUID = 1L;

    private boolean mbActiv;
    private boolean mbAdmin;
    private String mstrPassword;
    private String mstrEmailTo;
    private String mstrEmailCc;
    private Set<POGroupUserRelation2> moGroups = new HashSet<>();
    private Set<POUserResourceRelation> moUserResourceRelations = new HashSet<>();

    @Column(name = "ACTIV")
    @Type(type = "numeric_boolean")
    public boolean getActiv() {
        return mbActiv;
    }

    public void setActiv(boolean pbActiv) {
        mbActiv = pbActiv;
    }

    @Column(name = "ADMIN")
    @Type(type = "numeric_boolean")
    public boolean getAdmin() {
        return mbAdmin;
    }

    public void setAdmin(boolean pbAdmin) {
        mbAdmin = pbAdmin;
    }

    @Column(name = "PASSWORD")
    public String getPassword() {
        return mstrPassword;
    }

    public void setPassword(String pstrPassword) {
        mstrPassword = pstrPassword;
    }

    @Column(name = "EMAIL_TO")
    public String getEmailTo() {
        return mstrEmailTo;
    }

    public void setEmailTo(String pstrEmailTo) {
        mstrEmailTo = pstrEmailTo;
    }

    @Column(name = "EMAIL_CC")
    public String getEmailCc() {
        return mstrEmailCc;
    }

    public void setEmailCc(String pstrEmailCc) {
        mstrEmailCc = pstrEmailCc;
    }

    /**
     * Gruppenmitgliedschaften; gespeichert und neu angelegt mit dem Benutzer; Beziehungen, die
     * das DAO vor dem merge gelöscht hat, werden übergangen (NotFound IGNORE). Gelöscht werden sie
     * nur über die Löschanweisungen des DAO (POUsermanagerDAO.deleteUser löscht sie vor dem
     * Benutzer), daher kein Löschen per Kaskade.
     */
    @OneToMany(mappedBy = "singleUser", fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @NotFound(action = NotFoundAction.IGNORE)
    public Set<POGroupUserRelation2> getGroups() {
        return moGroups;
    }

    public void setGroups(Set<POGroupUserRelation2> poGroups) {
        moGroups = poGroups;
    }

    /**
     * Ressourcen des Benutzers; USERFK schreibt diese Sammlung, auch für einen neuen Benutzer. Sie
     * werden mit dem Benutzer gelöscht.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "USERFK")
    public Set<POUserResourceRelation> getUserResourceRelations() {
        return moUserResourceRelations;
    }

    public void setUserResourceRelations(Set<POUserResourceRelation> poRelations) {
        moUserResourceRelations = poRelations;
    }
}
