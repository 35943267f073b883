package de.eltevio.common.util;

/**
 * Aktion, die eine Komponente nach einer gültigen Eingabe ausführt (z.B. der
 * {@link OCInputVerifier} nach erfolgreicher Prüfung).
 */
public interface OCAction {

    /**
     * Führt die Aktion aus.
     */
    void executeAction() throws Exception;
}
