package de.eltevio.planout.common.Visualisierung;

import de.eltevio.server.calendarmanager.IPOCalendarManager;
import de.eltevio.server.config.IPODbConfigService;
import de.eltevio.server.lockmanager.IPOLockmanager;
import de.eltevio.server.main.IPOServerMainInterfaceLegacy;
import de.eltevio.server.resourcemanager.IPOCapacityManager;
import de.eltevio.server.resourcemanager.IPOResourceManagerLegacy;
import de.eltevio.server.usermanager.IPOUsermanager;
import de.eltevio.server.visualizer.IPOVisualizerDelegate;

import org.springframework.context.ApplicationContext;

/**
 * Zugriff der Anwendung auf ihre Dienste: sucht sie nach ihrer Schnittstelle im Spring-Kontext der
 * Anwendung ({@link JPOInterface#getApplicationContext()}), bei jedem Aufruf neu, damit ein neu
 * gestarteter Kontext gilt.
 */
public class POBeanAccess {

    private final JPOInterface moInterface;

    public POBeanAccess(JPOInterface poInterface) {
        moInterface = poInterface;
    }

    /**
     * Die Bean mit dieser Schnittstelle.
     *
     * @throws IllegalStateException ohne Spring-Kontext
     */
    protected <T> T getBean(Class<T> poType) {
        ApplicationContext loContext = moInterface.getApplicationContext();
        if (null == loContext) {
            throw new IllegalStateException("Kein Spring-Kontext, " + poType.getSimpleName() + " nicht erreichbar");
        }
        return loContext.getBean(poType);
    }

    /**
     * Der Kalendermanager.
     */
    public IPOCalendarManager getCalendarManager() {
        return getBean(IPOCalendarManager.class);
    }

    /**
     * Der Ressourcen-Delegate (Ressourcen, Rollen, Unternehmen).
     */
    public IPOResourceManagerLegacy getResourceDelegate() {
        return getBean(IPOResourceManagerLegacy.class);
    }

    /**
     * Der Kapazitätsmanager.
     */
    public IPOCapacityManager getCapacityManager() {
        return getBean(IPOCapacityManager.class);
    }

    /**
     * Der Sperrenmanager.
     */
    public IPOLockmanager getLockManager() {
        return getBean(IPOLockmanager.class);
    }

    /**
     * Der Benutzermanager.
     */
    public IPOUsermanager getUserManager() {
        return getBean(IPOUsermanager.class);
    }

    /**
     * Die Datenbank-Verbindungsdaten des Servers für die Clients.
     */
    public IPODbConfigService getDbConfigService() {
        return getBean(IPODbConfigService.class);
    }

    /**
     * Die Sperren auf der Client-Seite (Bean des Client-Kontexts).
     */
    public POLockManagerClient getLockManagetClient() {
        return getBean(POLockManagerClient.class);
    }

    /**
     * Der Dienst des Servers für die Visualizer.
     */
    public IPOVisualizerDelegate getVisualizerDelegate() {
        return getBean(IPOVisualizerDelegate.class);
    }

    /**
     * Die Hauptschnittstelle des Servers.
     */
    public IPOServerMainInterfaceLegacy getMainManager() {
        return getBean(IPOServerMainInterfaceLegacy.class);
    }
}
