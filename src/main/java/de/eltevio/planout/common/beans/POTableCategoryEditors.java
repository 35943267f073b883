package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtTable;

/**
 * Die Spalten der Planungstabelle: legt ihre Editoren in fester Reihenfolge an und trägt sie in
 * die Tabelle ein. Die freien Felder und Kategorien bekommen ihre Nummer (1..5) über
 * initComponent.
 */
public final class POTableCategoryEditors {

    /** Anzahl der freien Felder und der freien Kategorien. */
    public static final int FREE_COUNT = 5;

    private POTableCategoryEditors() {
    }

    /**
     * Alle Spalteneditoren: Beginn, Ende, Dauer, Bedarf, Fortschritt, Verantwortlicher,
     * Ressourcen-ID, Menge, Mengeneinheit, Beginn und Ende Plan, Beginn und Ende Ist, freie Felder
     * 1..5, freie Kategorien 1..5.
     */
    public static IPOTableCategoryEditor[] createEditors() {
        IPOTableCategoryEditor[] loFixed = { new POTableInputStartdate(), new POTableInputEnddate(),
                new POTableInputDuration(), new POTableInputDemand(), new POTableInputProgress(),
                new POTableInputResponsible(), new POTableInputResID(), new POTableInputAmount(),
                new POTableInputAmountUnit(), new POTableInputStartPlan(), new POTableInputEndPlan(),
                new POTableInputStartActual(), new POTableInputEndActual() };
        IPOTableCategoryEditor[] loAll = new IPOTableCategoryEditor[loFixed.length + 2 * FREE_COUNT];
        System.arraycopy(loFixed, 0, loAll, 0, loFixed.length);
        for (int i = 1; i <= FREE_COUNT; i++) {
            loAll[loFixed.length + i - 1] = init(new POTableInputFreeField(), i);
            loAll[loFixed.length + FREE_COUNT + i - 1] = init(new POTableInputFreeCat(), i);
        }
        return loAll;
    }

    /**
     * Trägt die Editoren aus {@link #createEditors()} als Spalten in poTable ein; alle werden
     * gezeigt.
     */
    public static void register(JPODjtTable poTable) {
        for (IPOTableCategoryEditor loEditor : createEditors()) {
            poTable.addCategoryEditor(loEditor);
        }
        poTable.setVisibleColumnCount(poTable.getCategoryEditors().size());
    }

    private static IPOTableCategoryEditor init(IPOTableCategoryEditor poEditor, int piIndex) {
        poEditor.initComponent(new Object[] { Integer.valueOf(piIndex) });
        return poEditor;
    }
}
