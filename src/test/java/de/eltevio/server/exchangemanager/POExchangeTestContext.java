/*
 * Builds the shared environment for the exchange tests. It starts an EwsStandIn with three
 * mailboxes, installs the test server and writes the exchange settings into its ini map, pointing
 * at the running instance's URL. It then opens a Derby database with a transactional Spring
 * context, which the caller fills through poBeans before the refresh. Afterwards the application
 * beans are copied into an empty server context, so lookups on the server side get the same
 * instances as the test. The settings are written before the caller's beans are created, and close
 * tears everything down in reverse order of creation.
 */
package de.eltevio.server.exchangemanager;

import de.eltevio.server.POEntityTestDatabase;
import de.eltevio.server.POTestServer;
import de.eltevio.server.usermanager.POUserTestServer;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import standin.ews.EwsStandIn;

/**
 * Testserver mit Derby, der EWS-Stand-in mit den Postfächern {@link #ANNA}, {@link #BERT} und
 * {@link #MASTER}, die Exchange-Einstellungen darauf (Art pstrMode) und ein Spring-Kontext mit den
 * Beans, die poBeans einträgt (dazu EntityManagerFactory, Transaktionen, Nachrichten nur gemerkt). Die
 * Beans des Kontexts stehen auch im Kontext des Testservers (getBufferDelegate u.a.).
 */
public final class POExchangeTestContext implements AutoCloseable {

    public static final String ANNA = "anna@example.org";
    public static final String BERT = "bert@example.org";
    /**
     * Also written as KEY_MAILBOX, so MASTER is the mailbox configured for the server account.
     */
    public static final String MASTER = "planout@example.org";

    private final POTestServer moServer;
    private final POEntityTestDatabase moDb;
    private final EwsStandIn moExchange;
    private final AnnotationConfigApplicationContext moContext;

    public POExchangeTestContext(Path poDir, String pstrMode, Consumer<AnnotationConfigApplicationContext> poBeans) throws Exception {
        // The URL written to the settings is read back from the started instance with getUrl, not
        // built from a fixed value.
        moExchange = new EwsStandIn(0).addMailbox(ANNA).addMailbox(BERT).addMailbox(MASTER).start();
        moServer = new POTestServer().install();
        // postInitialize comes before writeIniMap, so the settings are written into an initialised
        // server.
        moServer.postInitialize();
        moServer.writeIniMap(POExchangeConfiguration.KEY_ACTIVE, "true");
        moServer.writeIniMap(POExchangeConfiguration.KEY_MODE, pstrMode);
        moServer.writeIniMap(POExchangeConfiguration.KEY_VERSION, "Exchange2010_SP2");
        moServer.writeIniMap(POExchangeConfiguration.KEY_URL, moExchange.getUrl());
        moServer.writeIniMap(POExchangeConfiguration.KEY_USER, "planout");
        moServer.writeIniMap(POExchangeConfiguration.KEY_PASSWORD, "geheim");
        moServer.writeIniMap(POExchangeConfiguration.KEY_MAILBOX, MASTER);
        moDb = new POEntityTestDatabase(poDir);
        moContext = moDb.newTxContext();
        // The messaging bean is registered before poBeans runs, so the caller's beans can depend
        // on it.
        moContext.registerBean("POTestMessaging", POUserTestServer.Messaging.class);
        poBeans.accept(moContext);
        // Beans are only usable after the refresh. The caller must not refresh the context itself
        // inside poBeans.
        moContext.refresh();
        ClassPathXmlApplicationContext loServerContext = POTestServer.emptyContext();
        for (String lstrName : moContext.getBeanDefinitionNames()) {
            // Skips Spring's internal beans. registerSingleton shares the existing instances, so
            // the test and the server use the same manager and DAO objects.
            if (!lstrName.startsWith("org.springframework.")) {
                loServerContext.getBeanFactory().registerSingleton(lstrName, moContext.getBean(lstrName));
            }
        }
        moServer.setTestContext(loServerContext);
    }

    public <T> T bean(Class<T> poClass) {
        // Looks up by type in the test context. Spring's getBean throws if no bean, or more than
        // one bean, matches.
        return moContext.getBean(poClass);
    }

    public POEntityTestDatabase getDb() {
        return moDb;
    }

    public EwsStandIn getExchange() {
        return moExchange;
    }

    @Override
    public void close() {
        // Exchange is switched off in the settings first. Then the parts are closed in exact
        // reverse order of creation: context, database, server, mailboxes.
        moServer.writeIniMap(POExchangeConfiguration.KEY_ACTIVE, "false");
        moContext.close();
        moDb.close();
        moServer.uninstall();
        moExchange.stop();
    }
}
