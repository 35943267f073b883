package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Kurzinfo einer gespeicherten Ansicht: ihr Bezeichner und der Benutzer, dem sie gehört.
 */
public class POViewShortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Bezeichner der Ansicht, "" ohne gespeicherte Ansicht */
    public String mIdentifier = "";

    /** ID des Benutzers (T_USER), dem die Ansicht gehört */
    public long mUser_id;

    /** true: die Balken zeigen den Fertigstellungsgrad */
    public boolean mbShowCompletion;

    /** true: das Diagramm zeigt die Notizen der Balken */
    public boolean showAnnotations;
}
