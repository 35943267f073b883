/*
 * Sets up an embedded Derby database the same way the server does at startup and gives tests a JPA
 * EntityManagerFactory on it. The constructor points the configuration, license and home
 * properties at the given directory. It then binds a Derby data source that creates its database
 * under the server's JNDI name, lets the server's database interface take it up and open it, and
 * builds the persistence unit. Tests work through getFactory, newTxContext or inTransaction. close
 * must come last, because it tears all of this down and shuts Derby down.
 */
package de.eltevio.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.server.config.POJndiDbConfig;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Eine Derby-Datenbank für Tests, angelegt wie beim Serverstart: java:comp/env/jdbc/planout zeigt
 * auf eine eingebettete Derby-Datenbank im Verzeichnis, die Datenbankschnittstelle des Servers legt
 * beim ersten Verbinden die Struktur aus create_derby_server.sql an, und der EntityManagerFactory
 * kommt aus {@link POEntityManagerFactory}.
 */
public final class POEntityTestDatabase implements AutoCloseable {

    @EnableTransactionManagement
    static class POTxConfig {
    }

    /**
     * Kept so that close can address the same database directory when it shuts Derby down.
     */
    private final Path moDbDir;
    /**
     * Stays active for the object's whole lifetime; close only clears its bindings.
     */
    private final SimpleNamingContextBuilder moJndi;
    /**
     * Owned by this object: getFactory hands out its product, and close destroys it.
     */
    private final POEntityManagerFactory moFactory;

    public POEntityTestDatabase(Path poDir) throws Exception {
        // Set before the server instance is obtained and the database opened, so that later
        // lookups through these properties resolve inside poDir.
        System.setProperty("planout.server.config", poDir.resolve("planout-server.properties").toString());
        System.setProperty("planout.license.dir", poDir.resolve("license").toString());
        System.setProperty("user.home", poDir.toString());
        moDbDir = poDir.resolve("planoutdb");
        // Installs a fresh, empty initial context for the JVM, so the binding below is what JNDI
        // lookups of the data source name return.
        moJndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        EmbeddedDataSource loDs = new EmbeddedDataSource();
        loDs.setDatabaseName(moDbDir.toString());
        // With "create", Derby creates the database directory on the first connection if it does
        // not exist yet.
        loDs.setCreateDatabase("create");
        loDs.setUser("planout");
        moJndi.bind(POJndiDbConfig.JNDI_DATASOURCE, loDs);

        JPOInterface loServer = PO2ServerApplication.getInstance();
        // Drops any instance cached by an earlier test, so that getDBInstance opens a new one with
        // the parameters applied just below.
        JPOGetDBInterface.deleteDBInstance();
        assertTrue(POJndiDbConfig.tryApplyFromJndi(loServer));
        // Opened before the persistence unit, so the structure exists when the unit starts.
        JPOGetDBInterface.getDBInstance();

        moFactory = new POEntityManagerFactory();
        moFactory.setPersistenceUnitName("planout");
        // Builds the native factory; without it, the isOpen check and getFactory would have
        // nothing to work on.
        moFactory.afterPropertiesSet();
        assertTrue(moFactory.getNativeEntityManagerFactory().isOpen(), "persistence unit not up");
    }

    public EntityManagerFactory getFactory() {
        return moFactory.getObject();
    }

    /**
     * Ein noch nicht gestarteter Spring-Kontext mit "entityManagerFactory" auf dieser Datenbank,
     * "transactionManager" und @Transactional; der Test trägt seine Beans ein und ruft refresh().
     */
    public AnnotationConfigApplicationContext newTxContext() {
        AnnotationConfigApplicationContext loContext = new AnnotationConfigApplicationContext();
        // The supplier defers to getFactory, so the bean is the factory built in the constructor
        // and not a new one.
        loContext.registerBean("entityManagerFactory", EntityManagerFactory.class, this::getFactory);
        // The transaction manager uses the same factory, so @Transactional work and getFactory see
        // one database.
        loContext.registerBean("transactionManager", JpaTransactionManager.class, () -> new JpaTransactionManager(getFactory()));
        loContext.register(POTxConfig.class);
        return loContext;
    }

    /**
     * Führt die Arbeit in einem neuen EntityManager und einer Transaktion aus.
     */
    public <T> T inTransaction(Function<EntityManager, T> poWork) {
        EntityManager loEm = getFactory().createEntityManager();
        try {
            loEm.getTransaction().begin();
            T loResult = poWork.apply(loEm);
            // Reached only if poWork returns normally; an exception skips the commit and goes
            // through the finally block.
            loEm.getTransaction().commit();
            return loResult;
        } finally {
            // The transaction is still active here only when poWork or commit threw. For example,
            // a RuntimeException from poWork leaves the transaction begun, and it is rolled back
            // before the exception leaves.
            if (loEm.getTransaction().isActive()) {
                loEm.getTransaction().rollback();
            }
            loEm.close();
        }
    }

    @Override
    public void close() {
        // The factory closes first, while Derby still runs. Then the cached database instance and
        // the JNDI bindings go, and the database shuts down last.
        moFactory.destroy();
        JPOGetDBInterface.deleteDBInstance();
        moJndi.clear();
        EmbeddedDataSource loShutdown = new EmbeddedDataSource();
        loShutdown.setDatabaseName(moDbDir.toString());
        // With "shutdown", the next getConnection shuts this one database down instead of
        // returning a connection.
        loShutdown.setShutdownDatabase("shutdown");
        try {
            loShutdown.getConnection();
        } catch (SQLException ex) {
            // Derby meldet das Herunterfahren immer als SQLException (08006)
        }
    }
}
