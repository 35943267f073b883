/*
 * Starts a self-contained server for the user-manager tests: an embedded Derby database in the
 * given directory is bound into JNDI and taken over by the server application singleton, and a
 * Spring context from the test XML is then written into that singleton by reflection. Tests reach
 * the user manager and other beans through the current context. They also read or change the
 * database directly through the same data source, which bypasses the application. Messaging and
 * Exporter record what the application sends or exports, for assertions. startContext may run
 * again over the same database, and close tears down in reverse order.
 */
package de.eltevio.server.usermanager;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.util.POMessagingClient;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.server.config.POJndiDbConfig;
import de.eltevio.server.messaging.IPOMessagingManager;
import de.eltevio.server.universalinterface.IPOUniversalInterfaceExporter;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.jms.MessageConsumer;
import javax.naming.InitialContext;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Server für die Tests der Benutzerverwaltung: eine Derby-Datenbank unter
 * java:comp/env/jdbc/planout, darauf die Server-Anwendung mit ihrer Datenbankschnittstelle (legt das
 * Schema aus create_derby_server.sql an) und der Kontext usermanager-test-context.xml als
 * Spring-Kontext der Anwendung.
 */
public final class POUserTestServer implements AutoCloseable {

    /** Merkt sich die gesendeten Nachrichten statt eines Brokers. */
    public static class Messaging implements IPOMessagingManager {
        /**
         * Messages are appended in call order and duplicates are kept; Vector makes each add
         * synchronized.
         */
        public final List<Serializable> moSent = new Vector<>();

        @Override
        public Properties getContextProperties() {
            return new Properties();
        }

        @Override
        public POMessagingClient getMessagingClient() {
            // No client exists, so callers get null here, and createConsumer below refuses
            // outright; only the two send methods are usable.
            return null;
        }

        @Override
        public MessageConsumer createConsumer(String pstrDestination) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void sendTextMessage(String pstrTopic, String pstrMessage) {
            moSent.add(pstrMessage);
        }

        @Override
        public void sendObjectMessage(String pstrTopic, Serializable poMessage) {
            moSent.add(poMessage);
        }
    }

    /** Merkt sich die exportierten IDs ("USER:7", "GROUP:9"). */
    public static class Exporter implements IPOUniversalInterfaceExporter {
        public final List<String> moExported = new Vector<>();

        /**
         * Appends one entry per ID, formatted type, colon, ID, so a list of IDs 3 and 4 for USER
         * yields USER:3 and USER:4; an empty list adds nothing.
         */
        private void add(String pstrType, List<Long> poIDs) {
            for (Long llID : poIDs) {
                moExported.add(pstrType + ":" + llID);
            }
        }

        @Override
        public void exportWorkcalendar(long plInternalID) {
            add("CALENDAR", Collections.singletonList(plInternalID));
        }

        @Override
        public void exportSingleUser(long plSingleUserID) {
            add("USER", Collections.singletonList(plSingleUserID));
        }

        @Override
        public void exportSingleUser(List<Long> poUsers) {
            add("USER", poUsers);
        }

        @Override
        public void exportGroupUser(long plGroupUserID) {
            add("GROUP", Collections.singletonList(plGroupUserID));
        }

        @Override
        public void exportGroupUser(List<Long> poUsers) {
            add("GROUP", poUsers);
        }

        @Override
        public void exportResourceCompany(long plCompany) {
            add("COMPANY", Collections.singletonList(plCompany));
        }

        @Override
        public void exportResourceCompany(List<Long> poCompanies) {
            add("COMPANY", poCompanies);
        }

        @Override
        public void exportResource(long plResource) {
            add("RESOURCE", Collections.singletonList(plResource));
        }

        @Override
        public void exportResource(List<Long> poResource) {
            add("RESOURCE", poResource);
        }

        @Override
        public void exportProject(List<Long> poProjects) {
            add("PROJECT", poProjects);
        }
    }

    /**
     * Kept for the whole lifetime so count, exec and the shutdown in close all reach the same
     * database as the application.
     */
    private final EmbeddedDataSource moDs;
    /**
     * Null until the constructor's startContext runs, and replaced on every restart; users and
     * bean always read the current one.
     */
    private ClassPathXmlApplicationContext moContext;

    private POUserTestServer(Path poDir) throws Exception {
        // These properties must be set before the application singleton is fetched, so that its
        // configuration, license lookup and home directory all point into the temporary directory.
        System.setProperty("planout.server.config", poDir.resolve("planout-server.properties").toString());
        System.setProperty("planout.license.dir", poDir.resolve("license").toString());
        System.setProperty("user.home", poDir.toString());
        moDs = new EmbeddedDataSource();
        moDs.setDatabaseName(poDir.resolve("planoutdb").toString());
        // Creates the Derby database on first connection if the directory holds none yet.
        moDs.setCreateDatabase("create");
        moDs.setUser("planout");
        // JNDI fragt immer den zuerst registrierten Builder der JVM; über den InitialContext
        // gebunden landet die DataSource dort, auch wenn ein anderer Test ihn deaktiviert hat.
        SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        // The data source must be bound before tryApplyFromJndi, which looks it up under the same
        // name; a false result stops the start rather than running tests against another database.
        new InitialContext().rebind(POJndiDbConfig.JNDI_DATASOURCE, moDs);
        PO2ServerApplication loApp = (PO2ServerApplication) PO2ServerApplication.getInstance();
        if (!POJndiDbConfig.tryApplyFromJndi(loApp)) {
            throw new IllegalStateException("JNDI DataSource not taken");
        }
        // Fetching the instance here sets up the database interface before the Spring context is
        // built on top of it.
        JPOGetDBInterface.getDBInstance();
        startContext();
    }

    /**
     * Startet den Testserver in einem leeren Verzeichnis.
     */
    public static POUserTestServer start(Path poDir) throws Exception {
        return new POUserTestServer(poDir);
    }

    /**
     * Baut den Spring-Kontext (neu) auf, wie nach einem Neustart des Servers.
     */
    public void startContext() throws Exception {
        // Closing the old context first releases its beans before the new one takes the
        // application field, which mimics a server restart over unchanged data.
        if (moContext != null) {
            moContext.close();
        }
        moContext = new ClassPathXmlApplicationContext("de/eltevio/server/usermanager/usermanager-test-context.xml");
        setAppContext(moContext);
    }

    private static void setAppContext(ClassPathXmlApplicationContext poContext) throws Exception {
        // The application exposes no setter here, so the private field is written by reflection;
        // close passes null through the same path.
        Field loField = PO2ServerApplication.class.getDeclaredField("moContext");
        loField.setAccessible(true);
        loField.set(PO2ServerApplication.getInstance(), poContext);
    }

    public IPOUsermanager users() {
        return moContext.getBean(IPOUsermanager.class);
    }

    public <T> T bean(Class<T> poType) {
        return moContext.getBean(poType);
    }

    /**
     * Erste Spalte der ersten Zeile als Zahl, direkt aus der Datenbank.
     */
    public long count(String pstrSql, Object... poArgs) throws SQLException {
        // Each call opens its own connection; arguments bind to placeholders 1, 2 and so on in
        // order, so the count of ? must match poArgs.length.
        try (Connection loCon = moDs.getConnection(); PreparedStatement loStmt = loCon.prepareStatement(pstrSql)) {
            for (int i = 0; i < poArgs.length; i++) {
                loStmt.setObject(i + 1, poArgs[i]);
            }
            try (ResultSet loRs = loStmt.executeQuery()) {
                // The query must return at least one row; the result of next() is not checked
                // before reading column 1.
                loRs.next();
                return loRs.getLong(1);
            }
        }
    }

    /**
     * Runs one update on its own connection; with the JDBC default of autocommit the change is
     * visible to the application once the call returns.
     */
    public void exec(String pstrSql, Object... poArgs) throws SQLException {
        try (Connection loCon = moDs.getConnection(); PreparedStatement loStmt = loCon.prepareStatement(pstrSql)) {
            for (int i = 0; i < poArgs.length; i++) {
                loStmt.setObject(i + 1, poArgs[i]);
            }
            loStmt.executeUpdate();
        }
    }

    @Override
    public void close() throws Exception {
        // The teardown order reverses the start: context, application field, database interface,
        // JNDI binding, and only then the Derby shutdown.
        moContext.close();
        setAppContext(null);
        JPOGetDBInterface.deleteDBInstance();
        new InitialContext().unbind(POJndiDbConfig.JNDI_DATASOURCE);
        // With this flag set, the next getConnection shuts the database down instead of opening
        // it, so the files in the directory are released.
        moDs.setShutdownDatabase("shutdown");
        try {
            moDs.getConnection().close();
        } catch (SQLException ex) {
            // Derby meldet das Herunterfahren der Datenbank als Ausnahme
        }
    }
}
