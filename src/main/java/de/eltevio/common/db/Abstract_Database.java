package de.eltevio.common.db;

import java.sql.SQLException;

/**
 * Grundlage einer Datenbankschicht: Treiberklasse und Anmeldedaten der Verbindung.
 */
public abstract class Abstract_Database {

    /** Klassenname des JDBC-Treibers */
    protected String m_driver;
    /** Benutzer der Verbindung */
    protected String m_login;
    /** Passwort der Verbindung */
    protected String m_pwd;

    protected Abstract_Database(String driver) {
        m_driver = driver;
    }

    public abstract void connect(String url, String nlogin, String pwd) throws ClassNotFoundException, SQLException;

    public abstract void close() throws SQLException;

    public abstract void executeStatement(String sql) throws SQLException;

}
