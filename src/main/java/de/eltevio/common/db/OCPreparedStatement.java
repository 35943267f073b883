/*
 * Wraps a JDBC prepared statement so that its SQL text goes to the debug log once, when the
 * statement is prepared, and every later call goes straight to the driver's statement. The
 * constructor hands the prepared statement to the parent's protected constructor, which stores it
 * in the shared field. getPrepared casts that field back, and each parameter setter and each
 * parameterless execute method calls through it. Calls the parent implements, such as close, act
 * on the same inner statement. Exceptions from the driver pass through unchanged.
 */
package de.eltevio.common.db;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * PreparedStatement der Datenbankschicht; reicht alle Aufrufe an das vorbereitete Statement der
 * Verbindung weiter.
 */
public class OCPreparedStatement extends OCStatement implements PreparedStatement {

    /**
     * Logs the SQL first, then prepares it on the given connection. log returns its argument
     * unchanged, so the driver receives exactly the text that was logged. If prepareStatement
     * throws, no wrapper is created, but the text has already been logged.
     */
    public OCPreparedStatement(Connection poConnection, String pstrSql) throws SQLException {
        super(poConnection.prepareStatement(log(pstrSql)));
    }

    /**
     * The cast cannot fail for instances of this class, because its only constructor stores the
     * result of prepareStatement in the shared field.
     */
    private PreparedStatement getPrepared() {
        return (PreparedStatement) moStatement;
    }

    /**
     * Adds the current parameter values as one batch entry. Nothing is logged here: the SQL text
     * was logged at construction, and parameter values are never logged.
     */
    @Override
    public void addBatch() throws SQLException {
        getPrepared().addBatch();
    }

    @Override
    public void clearParameters() throws SQLException {
        getPrepared().clearParameters();
    }

    /**
     * The three parameterless execute methods run the SQL fixed at construction with the
     * parameters set so far. They do not log again, so a statement executed many times shows its
     * SQL only once in the log.
     */
    @Override
    public boolean execute() throws SQLException {
        return getPrepared().execute();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return getPrepared().executeQuery();
    }

    @Override
    public int executeUpdate() throws SQLException {
        return getPrepared().executeUpdate();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return getPrepared().getMetaData();
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return getPrepared().getParameterMetaData();
    }

    /**
     * Each setter passes the parameter index and value on unchanged. As in JDBC, indices start at
     * 1, so the first placeholder in the SQL is index 1 and the second is index 2. A value stays
     * bound until clearParameters is called or the same index is set again.
     */
    @Override
    public void setArray(int poArg0, Array poArg1) throws SQLException {
        getPrepared().setArray(poArg0, poArg1);
    }

    /**
     * The stream overloads differ only in the length argument: int, long, or none. With no length,
     * the driver reads the stream to its end.
     */
    @Override
    public void setAsciiStream(int poArg0, InputStream poArg1, int poArg2) throws SQLException {
        getPrepared().setAsciiStream(poArg0, poArg1, poArg2);
    }

    @Override
    public void setAsciiStream(int poArg0, InputStream poArg1, long poArg2) throws SQLException {
        getPrepared().setAsciiStream(poArg0, poArg1, poArg2);
    }

    @Override
    public void setAsciiStream(int poArg0, InputStream poArg1) throws SQLException {
        getPrepared().setAsciiStream(poArg0, poArg1);
    }

    @Override
    public void setBigDecimal(int poArg0, BigDecimal poArg1) throws SQLException {
        getPrepared().setBigDecimal(poArg0, poArg1);
    }

    @Override
    public void setBinaryStream(int poArg0, InputStream poArg1, int poArg2) throws SQLException {
        getPrepared().setBinaryStream(poArg0, poArg1, poArg2);
    }

    @Override
    public void setBinaryStream(int poArg0, InputStream poArg1, long poArg2) throws SQLException {
        getPrepared().setBinaryStream(poArg0, poArg1, poArg2);
    }

    @Override
    public void setBinaryStream(int poArg0, InputStream poArg1) throws SQLException {
        getPrepared().setBinaryStream(poArg0, poArg1);
    }

    @Override
    public void setBlob(int poArg0, InputStream poArg1, long poArg2) throws SQLException {
        getPrepared().setBlob(poArg0, poArg1, poArg2);
    }

    @Override
    public void setBlob(int poArg0, InputStream poArg1) throws SQLException {
        getPrepared().setBlob(poArg0, poArg1);
    }

    @Override
    public void setBlob(int poArg0, Blob poArg1) throws SQLException {
        getPrepared().setBlob(poArg0, poArg1);
    }

    @Override
    public void setBoolean(int poArg0, boolean poArg1) throws SQLException {
        getPrepared().setBoolean(poArg0, poArg1);
    }

    @Override
    public void setByte(int poArg0, byte poArg1) throws SQLException {
        getPrepared().setByte(poArg0, poArg1);
    }

    @Override
    public void setBytes(int poArg0, byte[] poArg1) throws SQLException {
        getPrepared().setBytes(poArg0, poArg1);
    }

    @Override
    public void setCharacterStream(int poArg0, Reader poArg1, int poArg2) throws SQLException {
        getPrepared().setCharacterStream(poArg0, poArg1, poArg2);
    }

    @Override
    public void setCharacterStream(int poArg0, Reader poArg1, long poArg2) throws SQLException {
        getPrepared().setCharacterStream(poArg0, poArg1, poArg2);
    }

    @Override
    public void setCharacterStream(int poArg0, Reader poArg1) throws SQLException {
        getPrepared().setCharacterStream(poArg0, poArg1);
    }

    @Override
    public void setClob(int poArg0, Reader poArg1, long poArg2) throws SQLException {
        getPrepared().setClob(poArg0, poArg1, poArg2);
    }

    @Override
    public void setClob(int poArg0, Reader poArg1) throws SQLException {
        getPrepared().setClob(poArg0, poArg1);
    }

    @Override
    public void setClob(int poArg0, Clob poArg1) throws SQLException {
        getPrepared().setClob(poArg0, poArg1);
    }

    @Override
    public void setDate(int poArg0, Date poArg1, Calendar poArg2) throws SQLException {
        getPrepared().setDate(poArg0, poArg1, poArg2);
    }

    @Override
    public void setDate(int poArg0, Date poArg1) throws SQLException {
        getPrepared().setDate(poArg0, poArg1);
    }

    @Override
    public void setDouble(int poArg0, double poArg1) throws SQLException {
        getPrepared().setDouble(poArg0, poArg1);
    }

    @Override
    public void setFloat(int poArg0, float poArg1) throws SQLException {
        getPrepared().setFloat(poArg0, poArg1);
    }

    @Override
    public void setInt(int poArg0, int poArg1) throws SQLException {
        getPrepared().setInt(poArg0, poArg1);
    }

    @Override
    public void setLong(int poArg0, long poArg1) throws SQLException {
        getPrepared().setLong(poArg0, poArg1);
    }

    @Override
    public void setNCharacterStream(int poArg0, Reader poArg1, long poArg2) throws SQLException {
        getPrepared().setNCharacterStream(poArg0, poArg1, poArg2);
    }

    @Override
    public void setNCharacterStream(int poArg0, Reader poArg1) throws SQLException {
        getPrepared().setNCharacterStream(poArg0, poArg1);
    }

    @Override
    public void setNClob(int poArg0, Reader poArg1, long poArg2) throws SQLException {
        getPrepared().setNClob(poArg0, poArg1, poArg2);
    }

    @Override
    public void setNClob(int poArg0, Reader poArg1) throws SQLException {
        getPrepared().setNClob(poArg0, poArg1);
    }

    @Override
    public void setNClob(int poArg0, NClob poArg1) throws SQLException {
        getPrepared().setNClob(poArg0, poArg1);
    }

    @Override
    public void setNString(int poArg0, String poArg1) throws SQLException {
        getPrepared().setNString(poArg0, poArg1);
    }

    /**
     * The int argument is a type code from java.sql.Types, for example Types.VARCHAR for a text
     * column. The three-argument form also passes a type name, which is forwarded as given.
     */
    @Override
    public void setNull(int poArg0, int poArg1, String poArg2) throws SQLException {
        getPrepared().setNull(poArg0, poArg1, poArg2);
    }

    @Override
    public void setNull(int poArg0, int poArg1) throws SQLException {
        getPrepared().setNull(poArg0, poArg1);
    }

    @Override
    public void setObject(int poArg0, Object poArg1, int poArg2, int poArg3) throws SQLException {
        getPrepared().setObject(poArg0, poArg1, poArg2, poArg3);
    }

    @Override
    public void setObject(int poArg0, Object poArg1, int poArg2) throws SQLException {
        getPrepared().setObject(poArg0, poArg1, poArg2);
    }

    /**
     * Without a target type, the driver picks the SQL type from the Java class of the value. The
     * overloads above forward an explicit type code, and the four-argument form also forwards a
     * scale or length.
     */
    @Override
    public void setObject(int poArg0, Object poArg1) throws SQLException {
        getPrepared().setObject(poArg0, poArg1);
    }

    @Override
    public void setRef(int poArg0, Ref poArg1) throws SQLException {
        getPrepared().setRef(poArg0, poArg1);
    }

    @Override
    public void setRowId(int poArg0, RowId poArg1) throws SQLException {
        getPrepared().setRowId(poArg0, poArg1);
    }

    @Override
    public void setSQLXML(int poArg0, SQLXML poArg1) throws SQLException {
        getPrepared().setSQLXML(poArg0, poArg1);
    }

    @Override
    public void setShort(int poArg0, short poArg1) throws SQLException {
        getPrepared().setShort(poArg0, poArg1);
    }

    @Override
    public void setString(int poArg0, String poArg1) throws SQLException {
        getPrepared().setString(poArg0, poArg1);
    }

    @Override
    public void setTime(int poArg0, Time poArg1, Calendar poArg2) throws SQLException {
        getPrepared().setTime(poArg0, poArg1, poArg2);
    }

    @Override
    public void setTime(int poArg0, Time poArg1) throws SQLException {
        getPrepared().setTime(poArg0, poArg1);
    }

    /**
     * The Calendar variants let the driver convert the value using that calendar's time zone
     * instead of the JVM default. The setDate and setTime overloads above do the same.
     */
    @Override
    public void setTimestamp(int poArg0, Timestamp poArg1, Calendar poArg2) throws SQLException {
        getPrepared().setTimestamp(poArg0, poArg1, poArg2);
    }

    @Override
    public void setTimestamp(int poArg0, Timestamp poArg1) throws SQLException {
        getPrepared().setTimestamp(poArg0, poArg1);
    }

    @Override
    public void setURL(int poArg0, URL poArg1) throws SQLException {
        getPrepared().setURL(poArg0, poArg1);
    }

    /**
     * Forwarded like every other setter. The int gives the number of bytes in the stream.
     */
    @Override
    public void setUnicodeStream(int poArg0, InputStream poArg1, int poArg2) throws SQLException {
        getPrepared().setUnicodeStream(poArg0, poArg1, poArg2);
    }

}
