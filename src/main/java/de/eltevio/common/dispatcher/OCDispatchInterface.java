package de.eltevio.common.dispatcher;

/**
 * Eine Aktion, die der {@link OCDispatcher} der Reihe nach ausführt.
 */
public interface OCDispatchInterface {

    /**
     * Führt die Aktion aus; läuft im Thread des Dispatchers.
     */
    void executeAction();
}
