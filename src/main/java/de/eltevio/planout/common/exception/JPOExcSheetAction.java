package de.eltevio.planout.common.exception;

import de.eltevio.planout.common.Visualisierung.JPODjtSheet;

/**
 * Fehler, der seine Behandlung selbst mitbringt: wer ihn fängt, gibt ihm das Blatt und lässt ihn
 * dort ausführen (z.B. Vorgänge markieren oder neu zeichnen).
 */
public abstract class JPOExcSheetAction extends POException {
    private static final long serialVersionUID = 1L;

    protected transient JPODjtSheet moSheet;

    public JPOExcSheetAction(long plErrno, String pstrMessage) {
        super(plErrno, pstrMessage);
    }

    public void setSheet(JPODjtSheet poSheet) {
        moSheet = poSheet;
    }

    /** Behandelt den Fehler auf dem gesetzten Blatt. */
    public abstract void executeAction() throws Exception;
}
