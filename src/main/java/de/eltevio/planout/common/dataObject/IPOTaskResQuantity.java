package de.eltevio.planout.common.dataObject;

/**
 * Ressourcenzuordnung mit Menge: der Bedarf kann aus einer Menge folgen.
 */
public interface IPOTaskResQuantity {

    /**
     * Woraus die Menge der Zuordnung kommt.
     */
    enum QUANTITY_BASE {
        /** Die Menge wird direkt eingegeben. */
        DIRECT,
        /** Die Menge ist die des Vorgangs. */
        TASK,
        /** Die Menge liefert der Benutzer-Exit (Skript). */
        USER_EXIT
    }

    double getQuantity();

    void setQuantity(double pdQuantity);

    QUANTITY_BASE getQuantityBase();

    void setQuantityBase(QUANTITY_BASE poBase);
}
