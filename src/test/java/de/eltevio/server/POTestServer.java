package de.eltevio.server;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.server.licensemanager.IPOLicenseManager;
import de.eltevio.server.messaging.IPOMessagingManager;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Der Server der Tests: ein PO2ServerApplication ohne Boot, dessen Spring-Kontext der Test setzt
 * (Lizenz- und Messaging-Manager wie im Server als Beans "POLicensemanager"/"POMessagingManager");
 * {@link #install()} macht ihn zur laufenden Anwendung, {@link #uninstall()} stellt die vorige
 * wieder her.
 */
public class POTestServer extends PO2ServerApplication {

    private ClassPathXmlApplicationContext moTestContext = null;
    private JPOInterface moPrevious = null;

    public POTestServer() {
        super(new PO2AppExtension());
    }

    /**
     * Ein leerer, gestarteter Kontext; Beans trägt der Test mit registerSingleton ein.
     */
    public static ClassPathXmlApplicationContext emptyContext() {
        ClassPathXmlApplicationContext loContext = new ClassPathXmlApplicationContext(new String[0], false);
        loContext.refresh();
        return loContext;
    }

    public void setTestContext(ClassPathXmlApplicationContext poContext) {
        moTestContext = poContext;
    }

    @Override
    public ClassPathXmlApplicationContext getApplicationContext() {
        return moTestContext;
    }

    @Override
    public IPOLicenseManager getLicenseServer() {
        return null == moTestContext ? null : (IPOLicenseManager) moTestContext.getBean("POLicensemanager");
    }

    @Override
    public IPOMessagingManager getMessagingManager() {
        return null == moTestContext ? null : (IPOMessagingManager) moTestContext.getBean("POMessagingManager");
    }

    public POTestServer install() {
        moPrevious = mJPOInterface;
        mJPOInterface = this;
        return this;
    }

    /**
     * Stellt die vorige Anwendung wieder her; der Kontext bleibt offen (ein POMessagingManager darin
     * hielte beim Schließen den Broker der Tests an, siehe POLockmanagerTest).
     */
    public void uninstall() {
        mJPOInterface = moPrevious;
    }
}
