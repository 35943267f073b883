package de.eltevio.planout.common.dataObject;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Eine Benutzergruppe als JPA-Entität (Zeile in T_USER, USER_CLASS = POGroup2).
 */
@Entity
public class POGroup2 extends POUser2 {

    private static final long serialVersionUID = 1L;

    private Set<POGroupUserRelation2> moUsers = new HashSet<>();

    /**
     * Mitglieder der Gruppe; gespeichert und neu angelegt mit der Gruppe;
     * Beziehungen, die das DAO vor dem merge gelöscht hat, werden übergangen (NotFound IGNORE).
     */
    @OneToMany(mappedBy = "userGroup", fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @NotFound(action = NotFoundAction.IGNORE)
    public Set<POGroupUserRelation2> getUsers() {
        return moUsers;
    }

    public void setUsers(Set<POGroupUserRelation2> poUsers) {
        moUsers = poUsers;
    }
}
