/*
 * Holds one JDBC connection and one shared statement for database access. Each connect overload
 * opens the connection, either through DriverManager after loading the class named in m_driver or
 * through a DataSource. It then creates the shared statement with createNewStatement and records
 * the login. The deprecated execute methods, getUpdateCount and close all work on that shared
 * statement, so a connect must come first. prepareStatement and prepareStoredProc hand out new
 * statements on the same connection, and close does not track them.
 */
package de.eltevio.common.db;

import de.eltevio.planout.common.language.JPOMessages;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datenbank- Basis- Schicht
 *
 */
public class MDatabase extends Abstract_Database {
    private static final Logger LOG = LoggerFactory.getLogger(MDatabase.class);

    /**
     * Null until a connect succeeds; every statement this class creates is bound to it.
     */
    protected Connection m_con;
    /**
     * Shared by executeQuery, executeStatement and getUpdateCount; executeStatement replaces it
     * after a failure.
     */
    protected Statement m_stmt = null;
    /**
     * Same values as Connection.TRANSACTION_READ_COMMITTED and TRANSACTION_READ_UNCOMMITTED, for
     * passing as nTransactionIsolation.
     */
    public static int TRANSACTION_READ_COMMITTED = 2;
    /** This isolation level allows dirty reads, non-repeatable reads
    and phantom reads to occur.<br>
     *  This level only prohibits a transaction from
    reading a row with uncommitted changes in it. */
    public static int TRANSACTION_READ_UNCOMMITTED = 1;

    public MDatabase(String driver) {
        super(driver);
    }

    /**
     * Erstellt eine gemappte DatenbankVerbindung
     *
     * @param url
     * @param nlogin
     * @param pwd
     * @param nTransactionIsolation
     * @exception java.lang.ClassNotFoundException
     * @exception java.sql.SQLException
     */
    public void connect(String url, String nlogin, String pwd, int nTransactionIsolation) throws ClassNotFoundException, SQLException {
        // The isolation level is set after the plain connect, because the connection only exists
        // from then on.
        connect(url, nlogin, pwd);
        LOG.debug(JPOMessages.getString("str_com_D_transaktionslevel"));
        m_con.setTransactionIsolation(nTransactionIsolation);
    }/* connect */

    /**
     * Erstellt die Datenbankverbindung über eine <code>DataSource</code>.
     * Ist kein Login bekannt, wird er aus den Metadaten der Verbindung gelesen.
     *
     * @param dataSource
     * @param knownLogin
     * @param knownPassword
     * @param nTransactionIsolation
     * @exception java.sql.SQLException
     */
    public void connect(DataSource dataSource, String knownLogin, String knownPassword, int nTransactionIsolation) throws SQLException {
        // Checked first, so a missing DataSource gives an SQLException instead of a
        // NullPointerException.
        if (dataSource == null) {
            throw new SQLException("DataSource is null");
        }
        LOG.info("JDBC connect via javax.sql.DataSource ({})", dataSource.getClass().getName());
        m_con = dataSource.getConnection();
        // Unlike the URL overload, this overload sets the isolation level before creating the
        // shared statement.
        m_con.setTransactionIsolation(nTransactionIsolation);
        m_stmt = createNewStatement();
        m_login = knownLogin;
        m_pwd = knownPassword;
        try
        {
            // When no login is given, the user name from the connection metadata is used. If
            // reading it fails, the login stays as passed. The password is never looked up and may
            // stay null.
            if ((m_login == null || m_login.isEmpty()) && m_con.getMetaData() != null) {
                m_login = m_con.getMetaData().getUserName();
            }
        }catch(SQLException e){
            // Login bleibt unbekannt
        }
    }/* connect */

    @Deprecated
    public void connect(DataSource dataSource, int nTransactionIsolation) throws SQLException {
        // Same as passing no login and password, so the login comes from the metadata when the
        // driver reports it.
        connect(dataSource, null, null, nTransactionIsolation);
    }/* connect */

    /**
     * connect
     * Erstellt die Datenbankverbindung über den JDBC-Treiber.
     *@param url
     *@param nlogin
     *@param pwd
     *@exception java.sql.SQLException
     *@exception java.lang.ClassNotFoundException
     */
    @Override
    public void connect(String url, String nlogin, String pwd) throws ClassNotFoundException, SQLException {
        // Properties rejects null values, so nlogin and pwd must not be null. The two extra
        // properties request Unicode with UTF-8 from drivers that read them.
        Properties info = new Properties();
        info.setProperty("user", nlogin);
        info.setProperty("password", pwd);
        info.setProperty("useUnicode", "true");
        info.setProperty("characterEncoding", "UTF-8");

        LOG.debug(JPOMessages.getString("str_com_d_loadJDBCtreiber"));
        // Loading the driver class lets drivers register with DriverManager. A missing class
        // throws ClassNotFoundException before any connection is attempted.
        Class.forName(m_driver);

        LOG.debug(JPOMessages.getString("str_com_d_loadJDBC"));
        m_con = DriverManager.getConnection(url, info);

        LOG.debug(JPOMessages.getString("str_com_d_standstate"));
        m_stmt = createNewStatement();

        LOG.debug(JPOMessages.getString("str_com_d_standstatecreate"));
        m_login = nlogin;
        m_pwd = pwd;
    }/* connect */

    /**
     * Schliesst alle Datenbankverbindungen
     */
    @Override
    public void close() throws SQLException {
        // Closes the statement first, then the connection. If closing the statement throws, the
        // connection is left open. Both fields keep their values afterwards.
        if (m_stmt != null) {
            m_stmt.close();
        }/* if m_stmt != null */
        if (m_con != null) {
            m_con.close();
        }/* if m_con != null */
    }

    /**
     * executeQuery
     *
     * @deprecated kein prepared statement wird verwendet
     * @param sql
     * @return
     * @throws SQLException
     */
    @Deprecated
    public ResultSet executeQuery(String sql) throws SQLException {
        // Runs on the shared statement and, unlike executeStatement, is not synchronized.
        return m_stmt.executeQuery(sql);
    }/* executeQuery */

    public Statement createNewStatement() throws SQLException {
        // Every call returns a new OCStatement on the current connection.
        return new OCStatement(m_con);
    }
    
    public PreparedStatement prepareStatement(String sql) throws SQLException {
    	return new OCPreparedStatement(m_con, sql);
    }

    /**
     * executeStatement
     *
     * @param sql
     * @deprecated inakzeptabel, kein prepared statement wird verwendet
     * @exception java.sql.SQLException
     */
    @Deprecated
    @Override
    public synchronized void executeStatement(String sql) throws SQLException {
        // On failure, the shared statement is closed and replaced before the original exception is
        // rethrown, so later calls get a fresh statement. A failure to close it is only logged.
        try
        {
            m_stmt.execute(sql);
        }catch(SQLException ex){
            LOG.error("Unexpected error", ex);
            // close statement
            try
            {
                m_stmt.close();
            }catch(Exception ex2){
                LOG.error("Unexpected error", ex2);
            }

            // re-allocate
            m_stmt = createNewStatement();
            // throw again
            throw ex;
        }
    }/* executeStatement */


    public CallableStatement prepareStoredProc(String callsql) throws SQLException {
        // Passed straight to the connection; close in this class does not close the returned
        // statement.
        return m_con.prepareCall(callsql);
    }

    /**
     * getUpdateCount
     *
     * @return
     * @exception java.sql.SQLException
     */
    public int getUpdateCount() throws SQLException {
        // Reports the result of the last execute on the shared statement. After a failed
        // executeStatement, that is the new, unused statement.
        return m_stmt.getUpdateCount();
    }/* getUpdateCount */

    /**
     * getConnection
     * Liefert die <code>Connection</code>
     * @return
     * @see java.sql.Connection
     */
    public Connection getConnection() {
        // Null before a connect. Closing the returned connection also ends this object's use of
        // it.
        return m_con;
    }/* getConnection */
}/* MDatabase */
