package de.eltevio.planout.common.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchInterface;

import java.util.Collection;
import java.util.Vector;

/**
 * Dispatcher-Aktion, die ein Projekt (oder einen Teil davon) terminiert.
 */
public interface IPODispScheduleProject extends OCDispatchInterface {

    /** Weitere Projekte, die mitterminiert werden dürfen (z.B. die des Blatts). */
    void setAdditionalProjects(Collection poProjects);

    /** Art der Einlastung, die der Terminierungsdialog vorschlägt. */
    void initDispatchType(long plDispatchType);

    /** Die Vorgänge, die die letzte Terminierung geändert hat; null vor der ersten. */
    Vector getAffectedTasks();
}
