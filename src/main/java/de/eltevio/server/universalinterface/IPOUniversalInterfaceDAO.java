package de.eltevio.server.universalinterface;

import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Relation2;
import de.eltevio.planout.po2.dataObject.PO2Task2;

import java.util.Collection;
import java.util.List;

/**
 * Datenbankzugriff der Universalschnittstelle (Schnittstelle von {@link POUniversalInterfaceDAO}):
 * Verknüpfungen, gespeicherte Ansichten und das Speichern eines eingelesenen Projekts.
 */
public interface IPOUniversalInterfaceDAO {

    /**
     * Die Verknüpfungen, deren Nachfolger einer der Vorgänge ist.
     */
    List<PO2Relation2> getRelationsTo(Collection<Long> poTaskIDs) throws Exception;

    /**
     * Die gespeicherten Ansichten als Zeilen {VIEW_ID, PROJECT_FK}.
     */
    List<Object[]> getViews(Collection<Long> poViewIDs) throws Exception;

    /**
     * Speichert ein eingelesenes Projekt in einer Transaktion: ein bestehendes (ID &lt;&gt; 0)
     * verliert seine Vorgänge samt deren Verknüpfungen, dann kommen die Vorgänge des übergebenen
     * Projekts dazu und die Verknüpfungen poRelations ({Vorgänger, Nachfolger}) zwischen ihnen.
     * Die übergebenen Vorgänge tragen danach ihre IDs.
     *
     * @return das gespeicherte Projekt
     */
    PO2Project2 saveImportedProject(PO2Project2 poProject, List<PO2Task2[]> poRelations) throws Exception;
}
