package de.eltevio.common.dispatcher;

import java.util.EventObject;

/**
 * Wird benachrichtigt, wenn eine Aktion des Dispatchers erfolgreich war; Quelle ist die Aktion.
 */
public interface OCSuccessListener {

    void success(EventObject poEvent);
}
