package de.eltevio.planout.common.dataObject;

/**
 * Die Rolle des angemeldeten Benutzers, wie die Oberfläche sie fragt: welche Einschränkung sie
 * für eine GUI-Komponente (voller Bezeichner, {@link POIdentifier#getFullIdentifier()}) hat.
 */
public interface IPORole {

    /**
     * Die Einschränkung ({@link POGUIComponentProperties}) der Komponente, null wenn die Rolle sie
     * nicht einschränkt.
     */
    Object getRoleConstraint(String pstrIdentifier);

    /**
     * Die Einschränkung der Komponente, ohne Einschränkung eine bedienbare und sichtbare.
     */
    POGUIComponentProperties getRoleConstraintsOrEmptyOne(String pstrIdentifier);
}
