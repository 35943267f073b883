package de.eltevio.planout.common;

import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceBurdonElement;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceRelation;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POStatusMapper;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;

/**
 * Anwendungsspezifischer Teil der Anwendung (z.B. PO2AppExtension): erzeugt die Datenobjekte, die
 * Datenbankschnittstelle und den Arbeitskalender, hält die Status-Zuordnungen und lädt Projekte.
 * Die Anwendung (JPOInterface) ruft beim Start {@link #initStatusValues()}.
 */
public abstract class POApplicationExtension {

    /**
     * Status der Vorgänge: intern (Planout) ↔ extern (Datenbank).
     */
    protected POStatusMapper moStatusMapping = new POStatusMapper();

    /**
     * Verwaltungsstatus der Projekte.
     */
    protected POStatusMapper moAdminStatusMapping = new POStatusMapper();

    /**
     * Der Arbeitskalender; die Unterklasse legt ihn bei Bedarf an.
     */
    protected POWorkCalendar moWorkCalendar = null;

    public abstract JPOInterfaceProcess factoryProcess();

    public abstract JPOInterfaceResource factoryResource();

    public abstract JPOInterfaceProject factoryProject();

    public abstract JPOInterfaceBurdonElement factoryBurdonElement();

    public abstract JPOInterfaceRelation factoryRelation();

    /**
     * Erzeugt die Datenbankschnittstelle der Anwendung.
     */
    public abstract JPODataInterface factoryDBInstance();

    /**
     * Füllt die Status-Zuordnungen.
     */
    public abstract void initStatusValues();

    public abstract POWorkCalendar getWorkCalendar();

    /**
     * Lädt das Projekt vollständig aus der Datenbank.
     */
    public abstract POProjectAdapter readProject(PDProcessTypeID poID) throws Exception;

    /**
     * Lädt das Projekt neu in das vorhandene Objekt.
     */
    public abstract JPOGanttProject reloadProject(POProjectAdapter poProject) throws Exception;

    public POStatusMapper getStatusMapping() {
        return moStatusMapping;
    }

    public POStatusMapper getAdminStatusMapping() {
        return moAdminStatusMapping;
    }
}
