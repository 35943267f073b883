package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.JPOGanttRelation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Zwischenspeicher des Clients für Daten, die kein geladenes Projekt allein hält: die
 * projektübergreifenden Verknüpfungen (angelegt oder mit dem geladenen anderen Ende geladen).
 */
public final class PODataCache {

    private static final PODataCache moInstance = new PODataCache();

    /** Die projektübergreifenden Verknüpfungen, in der Reihenfolge ihres Anlegens. */
    private final List<JPOGanttRelation> moLinks = new CopyOnWriteArrayList<>();

    private PODataCache() {
        super();
    }

    public static PODataCache getInstance() {
        return moInstance;
    }

    /** Merkt die Verknüpfung (einmal); eine gemerkte mit ihrer ID (vor dem Neuladen) weicht ihr. */
    public void addLink(JPOGanttRelation poLink) {
        moLinks.removeIf(loOld -> loOld != poLink && poLink.getID() > 0 && loOld.getID() == poLink.getID());
        if (!moLinks.contains(poLink)) {
            moLinks.add(poLink);
        }
    }

    public void removeLink(JPOGanttRelation poLink) {
        moLinks.remove(poLink);
    }

    /** Die gemerkten Verknüpfungen (nur lesend). */
    public List<JPOGanttRelation> getLinks() {
        return java.util.Collections.unmodifiableList(moLinks);
    }
}
