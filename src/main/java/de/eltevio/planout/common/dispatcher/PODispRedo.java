package de.eltevio.planout.common.dispatcher;

/**
 * Sicherung und Wiederherstellung ganzer Projekte für das Redo der Dispatcher-Aktionen; sichert
 * und schreibt zurück wie {@link PODispUndo}.
 */
public class PODispRedo extends PODispUndo {

    protected PODispRedo() {
        super();
    }
}
