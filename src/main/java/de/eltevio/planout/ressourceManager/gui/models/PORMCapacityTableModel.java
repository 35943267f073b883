/*
 * A table model showing DAYS consecutive days of one resource, starting on the Monday of the week
 * in which the model was created. Capacity comes from the resource, and the change reason comes
 * from a map of changes keyed by calendar-day ID, read from the capacity manager. An edit calls
 * the capacity manager directly and then queues a capacity reload. Every instance is registered in
 * a weak set so that fireGlobalTableDataChanged can re-read and repaint all of them.
 */
package de.eltevio.planout.ressourceManager.gui.models;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2CapacityChange;
import de.eltevio.planout.po2.dataObject.PO2CapacityChangeDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.ressourceManager.dispatcher.PORMReloadCapacityAction;
import de.eltevio.server.resourcemanager.IPOCapacityManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kapazitäten einer Ressource im Ressourcenmanager: je Tag (ab Montag der aktuellen Woche) Datum,
 * Wochentag, Kapazität in Stunden und der Grund einer Kapazitätsänderung. Die Änderung ist bei
 * Ressourcen der untersten Ebene editierbar: ein Text legt die Änderung (ohne Kapazität) an, ein
 * leerer nimmt sie zurück; danach werden die Kapazitäten neu geladen.
 */
public class PORMCapacityTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(PORMCapacityTableModel.class);

    /** Angezeigte Tage */
    public static final int DAYS = 28;

    /** Alle Modelle, damit {@link #fireGlobalTableDataChanged()} sie erreicht. */
    private static final Set<PORMCapacityTableModel> moAllModels = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<PORMCapacityTableModel, Boolean>()));

    /**
     * The column indexes 0 to 3 are the cases of getValueAt. Index 3 is the only editable column.
     */
    private static final String[] COLUMNS = { "Datum", "Wochentag", "Kapazität [h]", "Änderung" };

    private JPOInterfaceResource moResource = null;

    /**
     * Fixed at construction. For example, a model created on a Wednesday starts two days earlier,
     * and the start date does not move while the model lives.
     */
    private final long mlFirstDay;

    /** Änderungen der Ressource nach Kalendertag-ID */
    private Map<Long, PO2CapacityChangeDay> moChanges = new HashMap<>();

    public PORMCapacityTableModel() {
        mlFirstDay = LocalDate.now().with(DayOfWeek.MONDAY).toEpochDay();
        // The set holds its models weakly, so a model that is no longer referenced drops out
        // without being removed explicitly.
        moAllModels.add(this);
    }

    /**
     * Meldet allen Kapazitätstabellen, dass sich ihre Daten geändert haben (im Thread der
     * Oberfläche); die Änderungen lesen sie vorher neu.
     */
    public static void fireGlobalTableDataChanged() {
        // The set is copied while holding its lock, because iterating a synchronized set needs
        // manual locking. The loop then runs on the copy, outside the lock.
        PORMCapacityTableModel[] loModels;
        synchronized (moAllModels) {
            loModels = moAllModels.toArray(new PORMCapacityTableModel[0]);
        }
        for (PORMCapacityTableModel loModel : loModels) {
            // readChanges runs on the caller's thread, and it may call the capacity manager there.
            // Only the repaint is passed to the Swing thread.
            loModel.readChanges();
            SwingUtilities.invokeLater(loModel::fireTableDataChanged);
        }
    }

    /**
     * Zeigt die Kapazitäten der Ressource (null: keine).
     */
    public void setResource(JPOInterfaceResource poResource) {
        // Fires the event directly, not through invokeLater, so this method is meant to be called
        // on the Swing thread, as the frame's listener and showData do.
        moResource = poResource;
        readChanges();
        fireTableDataChanged();
    }

    public JPOInterfaceResource getResource() {
        return moResource;
    }

    public long getFirstDay() {
        return mlFirstDay;
    }

    private void readChanges() {
        Map<Long, PO2CapacityChangeDay> loChanges = new HashMap<>();
        // A null resource or an unsaved one (ID 0) gets an empty map. A read error is logged and
        // also leaves an empty map, not the previous one.
        if (null != moResource && moResource.getID() != 0L) {
            try {
                loChanges = capacityManager().getChangeMap(moResource.getID());
            } catch (Exception ex) {
                LOG.error("Kapazitätsänderungen konnten nicht gelesen werden", ex);
            }
        }
        moChanges = loChanges;
    }

    private static IPOCapacityManager capacityManager() {
        return JPOInterface.getInstance().getBeanAccess().getCapacityManager();
    }

    @Override
    public int getRowCount() {
        // Zero rows without a resource; this keeps getValueAt from ever reaching the null
        // resource.
        return null == moResource ? 0 : DAYS;
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int piColumn) {
        return COLUMNS[piColumn];
    }

    @Override
    public Object getValueAt(int piRow, int piColumn) {
        // Row n is the first day plus n, so row 0 is the Monday.
        long llDay = mlFirstDay + piRow;
        LocalDate loDate = LocalDate.ofEpochDay(llDay);
        switch (piColumn) {
        case 0:
            return loDate.toString();
        case 1:
            return loDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN);
        case 2:
            // The value is divided by 60 to give hours. For example, 450 gives 7.5.
            return Double.valueOf(moResource.getCapacity(llDay) / 60.0);
        default:
            // Follows the chain date, then calendar day, then change, then active change. Any
            // missing link gives an empty cell.
            POWorkCalendarDay loDay = calendarDay(llDay);
            PO2CapacityChangeDay loChange = null == loDay ? null : moChanges.get(loDay.getID());
            PO2CapacityChange loActive = null == loChange ? null : loChange.getActiveChange();
            return null == loActive ? "" : loActive.getChangeType();
        }
    }

    /**
     * Änderungen nur bei gespeicherten Ressourcen der untersten Ebene an Tagen ihres Kalenders.
     */
    @Override
    public boolean isCellEditable(int piRow, int piColumn) {
        // A resource counts as lowest level unless it is a PO2Resource with children. A day not
        // found in the resource's calendar cannot be edited.
        return piColumn == 3 && null != moResource && moResource.getID() != 0L
                && !(moResource instanceof PO2Resource && !((PO2Resource) moResource).getChildren().isEmpty())
                && null != calendarDay(mlFirstDay + piRow);
    }

    /**
     * Legt die Kapazitätsänderung des Tages an (Text = Grund) oder nimmt sie zurück (leer) und
     * lädt die Kapazitäten der Ressource und ihrer übergeordneten neu.
     */
    @Override
    public void setValueAt(Object poValue, int piRow, int piColumn) {
        // Repeats the editability check, so direct calls are held to the same rules as the table
        // editor.
        if (!isCellEditable(piRow, piColumn)) {
            return;
        }
        // Null or blank input clears the change; any other text is trimmed and becomes the change
        // type.
        String lstrType = null == poValue ? "" : poValue.toString().trim();
        POWorkCalendarDay loDay = calendarDay(mlFirstDay + piRow);
        try {
            if (lstrType.isEmpty()) {
                // Clears the changes of this resource on this one calendar day only.
                capacityManager().clearCapacityChanges(moResource.getID(), Collections.singleton(Long.valueOf(loDay.getID())));
            } else {
                // The new change carries only the resource, the day, the active flag and the type;
                // no capacity value is set.
                PO2CapacityChange loChange = new PO2CapacityChange();
                loChange.setResourceFK(moResource.getID());
                loChange.setCalendarDayFK(loDay.getID());
                loChange.setActive(true);
                loChange.setChangeType(lstrType);
                capacityManager().proceedCapacityChange(Collections.singletonList(loChange));
            }
        } catch (Exception ex) {
            // On failure the exception is shown and no reload is queued.
            LOG.error("Kapazitätsänderung fehlgeschlagen", ex);
            de.eltevio.common.JOCErrorHandler.displayException(ex);
            return;
        }
        JPOInterface.getInstance().addTodoAction(new PORMReloadCapacityAction(moResource), false);
    }

    /**
     * Der Tag im Kalender der Ressource (0 = Systemkalender), null außerhalb des Kalenders.
     */
    private POWorkCalendarDay calendarDay(long plDay) {
        try {
            // A calendar key of 0 stands for the default calendar.
            long llCalendar = moResource.getCalendarFK() == 0L ? JPOInterface.DEFAULT_CALENDAR : moResource.getCalendarFK();
            PO2WorkCalendar2 loCalendar = JPOInterface.getInstance().getBufferDelegate().getWorkCalendar(llCalendar);
            // The day is looked up by the epoch milliseconds of local midnight in the system time
            // zone. An unknown calendar gives null, which makes the row non-editable and leaves
            // its change cell empty.
            return null == loCalendar ? null
                    : loCalendar.getDayObject(LocalDate.ofEpochDay(plDay).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        } catch (Exception ex) {
            // An error is treated like a day outside the calendar.
            LOG.error("Kalendertag konnte nicht gelesen werden", ex);
            return null;
        }
    }
}
