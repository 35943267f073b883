package de.eltevio.planout.common.dataObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Zuordnung der internen Status (Planout) zu den externen Status (Datenbank) mit ihren Texten.
 * Die Status-Map ist nach dem internen Status (Long) aufsteigend sortiert.
 */
public class POStatusMapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Long, POStatusElement> moStatusMap = new TreeMap<>();

    /**
     * Legt einen Status an oder ersetzt den mit demselben internen Wert.
     */
    public void putStatusValue(int piInternal, int piExternal, String pstrName) {
        moStatusMap.put(Long.valueOf(piInternal), new POStatusElement(piInternal, piExternal, pstrName));
    }

    /**
     * Interner Status (Long) → {@link POStatusElement}.
     */
    public Map<Long, POStatusElement> getStatusMap() {
        return moStatusMap;
    }

    /**
     * Liefert den externen Status zum internen oder -1, wenn es ihn nicht gibt.
     */
    public long getExternalStatus(long plInternal) {
        POStatusElement loElem = moStatusMap.get(Long.valueOf(plInternal));
        return (null == loElem) ? -1 : loElem.getExternalStatus();
    }

    /**
     * Läuft über die internen Status (Long), aufsteigend.
     */
    public Iterator<Long> getInternalStatusIterator() {
        return moStatusMap.keySet().iterator();
    }

    /**
     * Liefert den Text zum internen Status oder null, wenn es ihn nicht gibt.
     */
    public String getStausText(Long poInternal) {
        POStatusElement loElem = moStatusMap.get(poInternal);
        return (null == loElem) ? null : loElem.getName();
    }

    /**
     * Liefert den internen Status zum externen (Datenbank-)Wert oder null, wenn keiner passt.
     */
    public Long getInternalStatus(long plExternal) {
        for (Map.Entry<Long, POStatusElement> loEntry : moStatusMap.entrySet()) {
            if (loEntry.getValue().getExternalStatus() == plExternal) {
                return loEntry.getKey();
            }
        }
        return null;
    }

    /**
     * Liefert das Statuselement zum internen Status oder null, wenn es ihn nicht gibt.
     */
    /**
     * true, wenn ein Status diesen externen Wert hat.
     */
    public boolean existsStatusExternal(long plExternal) {
        return getInternalStatus(plExternal) != null;
    }

    public POStatusElement getStatusElement(long plInternal) {
        return moStatusMap.get(Long.valueOf(plInternal));
    }
}
