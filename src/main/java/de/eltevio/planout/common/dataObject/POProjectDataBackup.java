package de.eltevio.planout.common.dataObject;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.exception.POException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sicherung eines Projekts für Undo und Redo: die Werte des Projekts und aller Objekte, die es in
 * seinen Listen hält (Vorgänge, Beziehungen, vorgemerkte gelöschte Vorgänge). Gesichert werden die
 * Felder selbst (nicht statisch, nicht transient); Listen und Tabellen als Kopie ihres Inhalts,
 * referenzierte Objekte (Ressourcen, Projekt) als Verweis; die Termine der Vorgänge werden danach
 * über ihre Setter gesetzt. Das Wiederherstellen schreibt die Werte
 * in dieselben Objekte zurück, so dass Diagramme und Verweise auf sie gültig bleiben.
 */
public class POProjectDataBackup {

    /** Das gesicherte Projekt. */
    private JPOGanttProject moProject;

    /** Je gesichertem Objekt seine Feldwerte. */
    private final Map<Object, Map<Field, Object>> moValues = new IdentityHashMap<>();

    public POProjectDataBackup() {
        super();
    }

    public JPOGanttProject getProject() {
        return moProject;
    }

    /**
     * Sichert das Projekt (eine frühere Sicherung in diesem Objekt wird ersetzt).
     */
    public void backup(JPOGanttProject poProject) {
        moValues.clear();
        moProject = poProject;
        Map<Field, Object> loProjectValues = readFields(poProject);
        moValues.put(poProject, loProjectValues);
        for (Object loValue : loProjectValues.values()) {
            if (loValue instanceof Collection) {
                for (Object loElement : (Collection<?>) loValue) {
                    if (loElement instanceof JPOInterfaceObject && !moValues.containsKey(loElement)) {
                        moValues.put(loElement, readFields(loElement));
                    }
                }
            }
        }
    }

    /**
     * Schreibt die gesicherten Werte in das Projekt und seine gesicherten Objekte zurück.
     * 
     * @throws POException wenn die Sicherung fehlt oder zu einem anderen Projekt gehört
     */
    public void restore(JPOGanttProject poProject) throws POException {
        if (moProject == null || moProject != poProject) {
            throw new POException(0, "Keine Sicherung des Projekts " + (poProject == null ? null : poProject.getID()) + " vorhanden");
        }
        for (Map.Entry<Object, Map<Field, Object>> loEntry : moValues.entrySet()) {
            writeFields(loEntry.getKey(), loEntry.getValue());
            if (loEntry.getKey() instanceof JPOGanttProcess) {
                // die Termin-Setter halten die Datenbank-Sicht (DPIProcess) gleich
                JPOGanttProcess loProcess = (JPOGanttProcess) loEntry.getKey();
                loProcess.setStartDate(loProcess.getStartDate());
                loProcess.setEndDate(loProcess.getEndDate());
            }
        }
    }

    private static Map<Field, Object> readFields(Object poObject) {
        Map<Field, Object> loValues = new LinkedHashMap<>();
        for (Class<?> loClass = poObject.getClass(); loClass != null && loClass != Object.class; loClass = loClass.getSuperclass()) {
            for (Field loField : loClass.getDeclaredFields()) {
                int liMod = loField.getModifiers();
                if (Modifier.isStatic(liMod) || Modifier.isTransient(liMod)) {
                    continue;
                }
                try {
                    loField.setAccessible(true);
                    Object loValue = loField.get(poObject);
                    if (loValue instanceof Collection) {
                        loValue = new ArrayList<>((Collection<?>) loValue);
                    } else if (loValue instanceof Map) {
                        loValue = new LinkedHashMap<>((Map<?, ?>) loValue);
                    }
                    loValues.put(loField, loValue);
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    // nicht zugängliche Felder (z.B. aus Bibliotheksklassen) werden nicht gesichert
                }
            }
        }
        return loValues;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void writeFields(Object poObject, Map<Field, Object> poValues) throws POException {
        for (Map.Entry<Field, Object> loEntry : poValues.entrySet()) {
            Field loField = loEntry.getKey();
            Object loSaved = loEntry.getValue();
            try {
                Object loCurrent = loField.get(poObject);
                if (loCurrent instanceof Collection && loSaved instanceof Collection) {
                    ((Collection) loCurrent).clear();
                    ((Collection) loCurrent).addAll((Collection) loSaved);
                } else if (loCurrent instanceof Map && loSaved instanceof Map) {
                    ((Map) loCurrent).clear();
                    ((Map) loCurrent).putAll((Map) loSaved);
                } else if (!Modifier.isFinal(loField.getModifiers())) {
                    loField.set(poObject, loSaved);
                }
            } catch (ReflectiveOperationException ex) {
                throw new POException(0, "Feld " + loField.getName() + " nicht wiederherstellbar", ex);
            }
        }
    }
}
