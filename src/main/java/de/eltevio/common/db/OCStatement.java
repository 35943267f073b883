/*
 * Wraps a driver statement and forwards every Statement call to it, writing each SQL text that
 * reaches the driver to the debug log first. The public constructor creates a plain statement from
 * a connection. The protected one lets a subclass supply another statement, such as a prepared
 * one, which then sits in the same final field. Every method that takes SQL text routes it through
 * log before forwarding; all others pass straight through. Results, warnings and exceptions come
 * back from the driver unchanged.
 */
package de.eltevio.common.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Statement der Datenbankschicht: reicht alle Aufrufe an das Statement der Verbindung weiter und
 * protokolliert die ausgeführten SQL-Texte auf Debug-Ebene.
 */
public class OCStatement implements Statement {
    private static final Logger LOG = LoggerFactory.getLogger(OCStatement.class);

    /**
     * Set once by a constructor and read by every forwarding method, here and in subclasses.
     * Closing this wrapper closes this statement.
     */
    protected final Statement moStatement;

    /**
     * Creates the driver statement immediately, so a closed connection fails here with the
     * driver's SQLException.
     */
    public OCStatement(Connection poConnection) throws SQLException {
        this(poConnection.createStatement());
    }

    protected OCStatement(Statement poStatement) {
        moStatement = poStatement;
    }

    /**
     * Returns its argument so that it can wrap the SQL inline in a forwarding call. The
     * placeholder form means the message is only formatted when debug logging is enabled. A null
     * SQL text is logged as null and forwarded as is.
     */
    protected static String log(String pstrSql) {
        LOG.debug("SQL: {}", pstrSql);
        return pstrSql;
    }

    @Override
    public void addBatch(String poArg0) throws SQLException {
        // Each batch entry is logged when it is added. executeBatch below logs nothing, so the log
        // shows the texts in the order they were queued.
        moStatement.addBatch(log(poArg0));
    }

    @Override
    public void cancel() throws SQLException {
        moStatement.cancel();
    }

    @Override
    public void clearBatch() throws SQLException {
        moStatement.clearBatch();
    }

    @Override
    public void clearWarnings() throws SQLException {
        moStatement.clearWarnings();
    }

    @Override
    public void close() throws SQLException {
        moStatement.close();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        moStatement.closeOnCompletion();
    }

    @Override
    public boolean execute(String poArg0, int[] poArg1) throws SQLException {
        return moStatement.execute(log(poArg0), poArg1);
    }

    @Override
    public boolean execute(String poArg0, String[] poArg1) throws SQLException {
        return moStatement.execute(log(poArg0), poArg1);
    }

    @Override
    public boolean execute(String poArg0, int poArg1) throws SQLException {
        return moStatement.execute(log(poArg0), poArg1);
    }

    @Override
    public boolean execute(String poArg0) throws SQLException {
        return moStatement.execute(log(poArg0));
    }

    @Override
    public int[] executeBatch() throws SQLException {
        return moStatement.executeBatch();
    }

    @Override
    public ResultSet executeQuery(String poArg0) throws SQLException {
        return moStatement.executeQuery(log(poArg0));
    }

    @Override
    public int executeUpdate(String poArg0, int[] poArg1) throws SQLException {
        return moStatement.executeUpdate(log(poArg0), poArg1);
    }

    @Override
    public int executeUpdate(String poArg0, String[] poArg1) throws SQLException {
        return moStatement.executeUpdate(log(poArg0), poArg1);
    }

    @Override
    public int executeUpdate(String poArg0, int poArg1) throws SQLException {
        return moStatement.executeUpdate(log(poArg0), poArg1);
    }

    @Override
    public int executeUpdate(String poArg0) throws SQLException {
        return moStatement.executeUpdate(log(poArg0));
    }

    /**
     * Returns the driver's connection, not a wrapper, so statements created from it directly
     * bypass this logging.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return moStatement.getConnection();
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return moStatement.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return moStatement.getFetchSize();
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return moStatement.getGeneratedKeys();
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return moStatement.getMaxFieldSize();
    }

    @Override
    public int getMaxRows() throws SQLException {
        return moStatement.getMaxRows();
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return moStatement.getMoreResults();
    }

    @Override
    public boolean getMoreResults(int poArg0) throws SQLException {
        return moStatement.getMoreResults(poArg0);
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return moStatement.getQueryTimeout();
    }

    /**
     * Result sets are the driver's own objects. Closing this wrapper closes the driver statement,
     * which in JDBC also closes its current result set.
     */
    @Override
    public ResultSet getResultSet() throws SQLException {
        return moStatement.getResultSet();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return moStatement.getResultSetConcurrency();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return moStatement.getResultSetHoldability();
    }

    @Override
    public int getResultSetType() throws SQLException {
        return moStatement.getResultSetType();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return moStatement.getUpdateCount();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return moStatement.getWarnings();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return moStatement.isCloseOnCompletion();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return moStatement.isClosed();
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return moStatement.isPoolable();
    }

    @Override
    public void setCursorName(String poArg0) throws SQLException {
        moStatement.setCursorName(poArg0);
    }

    @Override
    public void setEscapeProcessing(boolean poArg0) throws SQLException {
        moStatement.setEscapeProcessing(poArg0);
    }

    @Override
    public void setFetchDirection(int poArg0) throws SQLException {
        moStatement.setFetchDirection(poArg0);
    }

    @Override
    public void setFetchSize(int poArg0) throws SQLException {
        moStatement.setFetchSize(poArg0);
    }

    @Override
    public void setMaxFieldSize(int poArg0) throws SQLException {
        moStatement.setMaxFieldSize(poArg0);
    }

    @Override
    public void setMaxRows(int poArg0) throws SQLException {
        moStatement.setMaxRows(poArg0);
    }

    @Override
    public void setPoolable(boolean poArg0) throws SQLException {
        moStatement.setPoolable(poArg0);
    }

    @Override
    public void setQueryTimeout(int poArg0) throws SQLException {
        moStatement.setQueryTimeout(poArg0);
    }

    /**
     * Both wrapper checks are answered by the driver statement, so isWrapperFor(OCStatement.class)
     * gives the driver's answer, not one based on this class.
     */
    @Override
    public boolean isWrapperFor(Class<?> poArg0) throws SQLException {
        return moStatement.isWrapperFor(poArg0);
    }

    @Override
    public <T> T unwrap(Class<T> poArg0) throws SQLException {
        return moStatement.unwrap(poArg0);
    }

}
