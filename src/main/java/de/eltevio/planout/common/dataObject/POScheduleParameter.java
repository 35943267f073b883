package de.eltevio.planout.common.dataObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Parameter und Ergebnis einer Terminierung (move eines Vorgangs oder Projekts): was mitbewegt
 * wird, in welche Richtung terminiert wird, und was dabei geschieht - die berührten Vorgänge, die
 * gesammelten Fehler (die Terminierung läuft weiter) und Hinweise für den Benutzer. Ein Objekt kann
 * für mehrere moves nacheinander dienen; Fehler, Hinweise und berührte Vorgänge sammeln sich.
 */
public class POScheduleParameter {

    /** Nachfolger (bzw. Vorgänger bei Rückwärtsterminierung) über die Beziehungen mitbewegen. */
    public boolean mbMoveRelations;

    /** Die Untervorgänge mit dem Vorgang verschieben. */
    public boolean mbMoveChilds;

    /** Beziehungen in andere Projekte (Multiprojekt-Verknüpfungen) verfolgen. */
    public boolean mbMoveLinkedProjects;

    /** Die Termine der übergeordneten Vorgänge an die Untervorgänge anpassen. */
    public boolean mbAdjustParents;

    /** Hinweise (z.B. verletzte Beziehungen) sammeln, damit der Aufrufer sie zeigen kann. */
    public boolean mbCollectHints = true;

    /** true: vorwärts ab dem Starttermin terminieren; false: rückwärts ab dem Endtermin. */
    public boolean mbMoveDirectionFwd = true;

    /** Die bestehenden Belastungen der Ressourcen beim Einlasten nicht berücksichtigen. */
    public boolean mbIgnoreCurrentBurdons = false;

    /** false: nur der Vorgang selbst wird bewegt, abhängige Vorgänge (Beziehungen) bleiben. */
    public boolean mbMoveDependentTasks = true;

    /** Alle Vorgänge, die die Terminierung geändert hat (ein Vorgang kann mehrfach vorkommen). */
    public final Vector<Object> mvTouchedTasks = new Vector<>();

    private final Vector<Exception> moErrors = new Vector<>();

    private final StringBuilder moHints = new StringBuilder();

    /** Weitere Projekte, die mitterminiert werden dürfen. */
    private final Set<Object> moLinkedProjects = new LinkedHashSet<>();

    public POScheduleParameter(boolean pbMoveRelations, boolean pbMoveChilds, boolean pbMoveLinkedProjects,
            boolean pbAdjustParents) {
        mbMoveRelations = pbMoveRelations;
        mbMoveChilds = pbMoveChilds;
        mbMoveLinkedProjects = pbMoveLinkedProjects;
        mbAdjustParents = pbAdjustParents;
    }

    public POScheduleParameter(boolean pbMoveRelations, boolean pbMoveChilds, boolean pbMoveLinkedProjects,
            boolean pbAdjustParents, boolean pbCollectHints) {
        this(pbMoveRelations, pbMoveChilds, pbMoveLinkedProjects, pbAdjustParents);
        mbCollectHints = pbCollectHints;
    }

    /** Merkt einen geänderten Vorgang. */
    public void addTouchedTask(Object poTask) {
        mvTouchedTasks.add(poTask);
    }

    /** Merkt einen Fehler; die Terminierung läuft weiter. */
    public void addError(Exception poError) {
        moErrors.add(poError);
    }

    public boolean errorOccurred() {
        return !moErrors.isEmpty();
    }

    public Vector<Exception> getErrorList() {
        return moErrors;
    }

    /** Fügt einen Hinweis (eine Zeile) hinzu, wenn Hinweise gesammelt werden. */
    public void addHint(String pstrHint) {
        if (mbCollectHints) {
            moHints.append(pstrHint).append('\n');
        }
    }

    /** Die gesammelten Hinweise, je Zeile einer; "" ohne. */
    public String getHints() {
        return moHints.toString();
    }

    public void addLinkedProjects(Collection<?> poProjects) {
        if (poProjects != null) {
            moLinkedProjects.addAll(poProjects);
        }
    }

    public Set<Object> getLinkedProjects() {
        return moLinkedProjects;
    }

    /** true, wenn das Projekt mitterminiert werden darf (alle, wenn linked projects verfolgt werden). */
    public boolean isProjectMovable(Object poProject) {
        return mbMoveLinkedProjects || moLinkedProjects.contains(poProject);
    }
}
