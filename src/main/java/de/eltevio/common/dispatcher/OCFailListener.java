package de.eltevio.common.dispatcher;

/**
 * Wird benachrichtigt, wenn eine Aktion des Dispatchers fehlschlägt.
 */
public interface OCFailListener {

    void fail(OCFailEvent poEvent);
}
