package de.eltevio.planout.common.dataObject;

/**
 * Arten der Terminierung eines Projekts: keine, vorwärts ab dem Start, rückwärts ab dem Ende, die
 * beiden Kombinationen (erster Lauf, dann zurück) und ab einem mittleren Vorgang.
 */
public final class JPOTermOptions {

    public static final long TERM_NONE = 0L;
    public static final long TERM_FORWARD = 1L;
    public static final long TERM_BACKWARD = 2L;
    public static final long TERM_FORWARD_BACKWARD = 3L;
    public static final long TERM_BACKWARD_FORWARD = 4L;
    public static final long TERM_MIDPOINT = 5L;

    private JPOTermOptions() {
    }
}
