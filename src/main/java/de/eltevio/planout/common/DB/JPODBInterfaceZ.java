/*
 * Opens a JDBC connection through a pooled JNDI data source or a driver URL, creates the table
 * structure when the user's schema is empty, and runs SQL scripts. Call setDBData first: it sets
 * the driver and URL that connect requires, and it supplies the isolation level, the schema name
 * and the DBMS name used later. Both connect methods report failure by returning false, with
 * details in ms_lastError, rather than by throwing. Once connected, the database wrapper held in
 * m_db serves every statement, connection and script call until close sets it back to null.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;
import de.eltevio.common.util.Printf;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.exception.POUnexpectedException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.planout.python.userexit.CreateDatabase;
import de.eltevio.server.config.POJndiDbConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JPODBInterfaceZ extends JPODataInterface {
    private static final Logger LOG = LoggerFactory.getLogger(JPODBInterfaceZ.class);
    /**
     * Null before a successful connect and again after close, so createNewStatement, getConnection
     * and executeSQLScript need a live connection first.
     */
    protected MDatabase m_db;

    /**
     * Set only through setDBData; read by connect for the isolation level, by isDatabaseEmpty for
     * the schema name and by createDatabaseStructure for the script name.
     */
    protected PODBData moDBData = null;

    protected String ms_driver = null;

    protected String ms_db_url = null;

    /**
     * Any error while closing is swallowed, so close always ends with m_db set to null, even when
     * it was already null.
     */
    @Override
    public void close() {
        try {
            m_db.close();
        } catch (Exception e) {
            // Ignore
        }
        m_db = null;
    }

    @Override
    public boolean connect(String ps_db_username, String ps_db_pwd, int pi_mandant, String ps_rmi_poServerHost, String ps_rmi_poServerName) {
        // The session ID is set from the client number before the connection is opened; the driver
        // and URL come from the fields set by setDBData, and any exception is logged at debug
        // level and turned into false.
        try {
            // Connectionwerte in Daten setzen
            setSessionID(pi_mandant);
            return connect(ms_driver, ms_db_url, ps_db_username, ps_db_pwd);
        } catch (Exception ex) {
            LOG.debug("unexpected error", ex);
            return false;
        }
    }

    /**
     * Setzt die Informationen das DBMS betreffend.
     * 
     * @param poDBData Informationen zur DB-Konfiguration
     */
    @Override
    public void setDBData(PODBData poDBData) {
        // Both fields are copied from the DB info at once; connect refuses to run while either is
        // still null.
        moDBData = poDBData;
        ms_driver = moDBData.getDBInfo().mDriver;
        ms_db_url = moDBData.getDBInfo().mUrl;
    }

    /**
     * Liefert die Informationen das DBMS betreffend.
     * 
     * @return DB-Konfiguration
     */
    @Override
    public PODBData getDBData() {
        return moDBData;
    }

    /**
     * Liefert den JDBC Connection-String.
     * 
     * @return JDBC Connection-String
     */
    public String getUrl() {
        return ms_db_url;
    }

    /**
     * Baut Verbindung zur Datenbank auf.
     * @throws Exception
     */
    protected boolean connect(String driver, String url, String user, String password) throws Exception {
        // Steps run in a fixed order: wrapper, isolation level, connection, DB-specific helper,
        // then the structure check. An exception from any of them, the check included, becomes a
        // false return with ms_lastError filled in.
        try {
            if (ms_driver == null || ms_db_url == null)
                throw new Exception(JPOMessages.getString("e_Vor_connect_setDriverNUrl_aufrufen"));
            m_db = new MDatabase(driver);
            // READ_COMMITTED is used only when no PODBData has been set; otherwise the PODBData
            // subclass decides.
            int loTransactionIsolation = MDatabase.TRANSACTION_READ_COMMITTED;
            if (null != moDBData) {
                loTransactionIsolation = (moDBData.getTransactionIsolationDefault());
            }

            // Falls JNDI aktiv ist, aus dem Context holen und nutzen
            DataSource jndiDs = null;
            // A data source from the JNDI configuration is used instead of the URL, but only when
            // that configuration exists and reports that it comes from JNDI.
            POJndiDbConfig jndiCfg = POJndiDbConfig.getInstance();
            if (jndiCfg != null && jndiCfg.isFromJndi()) {
                jndiDs = jndiCfg.getDataSource();
            }

            if (jndiDs != null) {
                // Username/Passwort ggf. aus der Konfiguration ergänzen
                String dsUser = user;
                String dsPwd = password;
                if (jndiCfg.getDbInfo() != null) {
                    // An empty or null user is filled from the JNDI DB info, so a caller may pass
                    // no credentials at all in JNDI mode.
                    if (dsUser == null || dsUser.isEmpty()) {
                        dsUser = jndiCfg.getDbInfo().mUser;
                    }
                    // A password that starts with the text "Password not available" is treated
                    // like a missing one and replaced by the configured password.
                    if (dsPwd == null || dsPwd.isEmpty() || (dsPwd != null && dsPwd.startsWith("Password not available"))) {
                        dsPwd = jndiCfg.getDbInfo().mPwd;
                    }
                }
                m_db.connect(jndiDs, dsUser, dsPwd, loTransactionIsolation);
            } else {
                m_db.connect(url, user, password, loTransactionIsolation);
            }
            // The DB-specific helper is built only after the connection exists, and the structure
            // check below runs only after that helper is set.
            m_spdb = createSpecificDB();

            // Checken, ob Datenbankstruktur noch da ist, quasi nachträglich einen
            // CreateScript durchführen
            checkDatabaseStructure();

            return true;
        } catch (ClassNotFoundException ce) {
            // A missing driver class gets its own message; the other details are added only in the
            // general branch below.
            ms_lastError = JPOMessages.getString("e_Treiber_nicht");
            ms_lastError += JPOMessages.getString("e_Meldung") + ce + "\n";
            LOG.error(ms_lastError, ce);
            return false;
        } catch (Exception se) {
            // The error text lists the message, the SQL error code if there is one, the driver,
            // the URL and the user, but never the password.
            ms_lastError = JPOMessages.getString("e_Meldung") + se.getMessage() + "\n";
            if (se instanceof SQLException)
                ms_lastError += JPOMessages.getString("e_SQL_Fehlernummer_") + ((SQLException) se).getErrorCode() + "\n";
            ms_lastError += JPOMessages.getString("e_Treiber_") + driver + "\n";
            ms_lastError += JPOMessages.getString("e_URL_") + url + "\n";
            ms_lastError += JPOMessages.getString("e_Benutzer_") + user + "\n";
            LOG.error(ms_lastError, se);
            // Only the first chained SQLException is logged in addition; any further ones in the
            // chain are not followed.
            if (se instanceof SQLException && ((SQLException) se).getNextException() != null) {
                LOG.error(null, ((SQLException) se).getNextException());
            }
            return false;
        }
    }

    /**
     * Erzeugt bei leerer Datenbank die Datenbankstruktur.
     * @throws Exception
     */
    private void checkDatabaseStructure() throws Exception {
        // Runs only on an empty schema, so the create script, the update check and the custom code
        // run once per fresh database and are skipped on later connects.
        if (isDatabaseEmpty()) {
            String lstrTemp = JPOMessages.getString("p_com_INDE_erzeugeDBStruktur");
            LOG.info(lstrTemp);
            JPOInterface.setSplashStatusText(lstrTemp);
            createDatabaseStructure();
            LOG.info(JPOMessages.getString("p_com_INDE_DBStrukturErzeugt"));
            JPOInterface.setSplashStatusText("");

            // Nachträglicher Updatecheck bzgl. der Datenbank (wegen evtl. aktualisiertem
            // Script)
            JPOInterface.getInstance().checkAndRunDBUpdate(JPOInterface.getInstance().getVersionApp(), getDBVersion(), getDBData().getDBMSName(), this,
                    POSInterface.getSplash());

            // Bei leerer DB (noch mal) den Custom-Code ausführen
            try {
                // A failure in the custom creation code is only logged, so the connection still
                // counts as successful.
                new CreateDatabase().execute();
            } catch (Exception ex) {
                LOG.error("Unexpected error", ex);
            }
        }
    }

    /**
     * Prüft, ob die Datenbank keine Tabellen des Benutzers enthält.
     * 
     * @return true, wenn keine Tabellen vorhanden sind
     * @throws SQLException
     */
    protected boolean isDatabaseEmpty() throws SQLException {
        ResultSet loRes = null;
        boolean loResult = false;

        // The schema pattern is the configured user name in upper case, and only objects of type
        // TABLE are counted; the result is true when the metadata query returns no row at all.
        try (Statement loStmt = createNewStatement()) {
            loRes = loStmt.getConnection().getMetaData().getTables(null, getDBData().getUsername().toUpperCase(), null, new String[] { "TABLE", });
            try {
                loResult = !loRes.next();
            } finally {
                loRes.close();
            }
        }
        return loResult;
    }

    /**
     * Erzeugt eine leere Datenbankstruktur.
     * 
     */
    @Override
    public void createDatabaseStructure() throws POUnexpectedException {
        // Datenbankscript zum Erzeugen der Tabellenstruktur holen
        try {
            // The script is a class path resource named after the DBMS; for example, a DBMS name
            // of oracle gives db/scripts/create_oracle.sql.
            final String lstrScript = Printf.format("db/scripts/create_%s.sql", moDBData.getDBMSName());
            final InputStream loIn = getClass().getClassLoader().getResourceAsStream(lstrScript);
            // Any failure, including script statements that fail, is logged and rethrown as a
            // POUnexpectedException.
            executeSQLScript(loIn);
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            throw new POUnexpectedException(74, ex.getMessage(), ex);
        }
    }

    /**
     * 
     * @throws IOException
     * @throws POException
     */
    @Override
    public void executeSQLScript(final InputStream loIn) throws IOException, POException {
        // Reads the script as UTF-8 line by line, strips comments, collects lines into one
        // statement, runs it on reaching its end and goes on after a failing statement. Only at
        // the end does it throw if any statement failed or a block was left open. A plain
        // statement ends at a line ending in ';'. A block between --POSQLBLOCKSTATEMENT and
        // --/POSQLBLOCKSTATEMENT, or a line holding only '/', keeps its line breaks and inner
        // semicolons.
        StringBuffer loStrBuf = new StringBuffer();
        boolean lbAllStatementsOK = true;
        final BufferedReader loReader = new BufferedReader(new InputStreamReader(loIn, "UTF-8"));
        // These flags carry state across lines: whether we are inside a marked block, whether that
        // block just ended, whether we are inside a multi-line block comment, and whether the
        // current line is the one that opened that comment.
        boolean lbIsBlockStatement = false;
        boolean lbBlockStatementComplete = false;
        boolean lbBlockComment = false;
        boolean lbFirstBCLine = false;

        /*
         * Einlesen und ausführen des Scripts geschieht mit heuristischer
         * Erkennung von Strukturen wie BEGIN-/END-Blöcke und Entfernen/Erkennen der
         * Kommentare von der Art: --kommentar bis Ende und /* kommentar ... * /
         */
        try {
        for (String lstrTemp = loReader.readLine(); lstrTemp != null; lstrTemp = loReader.readLine()) {
            // Kommentar-Blöcke entfernen

            // Aktuell ist man in einem Block-Kommentar
            if (lbBlockComment) {
                // Weitere nicht-leere Zeile im Block-Kommentar und es gibt darin ein Ende des
                // Kommentars
                if (lstrTemp.trim().length() > 0 && lstrTemp.contains("*/")) {
                    // The text after the closing marker is kept and processed as a normal line; a
                    // comment that spans several lines is only closed by a line that contains the
                    // closing marker.
                    lstrTemp = lstrTemp.substring(lstrTemp.indexOf("*/") + 2, lstrTemp.length());
                    lbBlockComment = false;
                }
            }
            // Es gilt block-Test wenn man nicht im Block ist
            else {
                // Nicht-leere Zeile die nicht "--"-aufweist und Block-Kommentarstart
                // enthaelt
                if (lstrTemp.trim().length() > 0 && !lstrTemp.trim().startsWith("--")) {
                    // First every block comment that opens and closes on this line is removed;
                    // only a comment still open afterwards switches to block-comment mode, keeping
                    // the text before it.
                    if (lstrTemp.contains("/*")) {
                        // Alle Bloecke auf der Zeile entfernen
                        lstrTemp = removeCommentBlocksFromLine(lstrTemp);
                    }
                    // Gibt es immer noch einen Start des Blockes
                    if (lstrTemp.contains("/*")) {
                        // Hinter dem Blockstart die Zeichen entfernen
                        lstrTemp = lstrTemp.substring(0, lstrTemp.indexOf("/*"));

                        // Ueberfluessige Leerzeichen entfernen
                        lstrTemp = lstrTemp.trim();

                        // In einem Block eingefangen
                        lbBlockComment = true;
                        // Das Bearbeiten der folgende Zeile hier nicht sinnvoll
                        // Das Bearbeiten der naechsten Zeile reicht deshalb dann
                        lbFirstBCLine = true;
                    }
                }
            }

            // Normales Verhalten wird nur dann ausgeführt, wenn man nicht in einem
            // Blockkommentar ist,
            // oder wenn die erste Zeile im Block-Kommentar behandelt wird
            if (!lbBlockComment) {
                // Testen, ob wir uns in einem BLOCK-SQL-Statement befinden
                if (lbIsBlockStatement) {
                    // Ende des Blockes
                    if (lstrTemp.trim().startsWith("--/POSQLBLOCKSTATEMENT")) {
                        // The end marker is replaced by ";" so the line is not skipped as a
                        // comment and the block is flushed; leaving block mode here makes it be
                        // appended with a trailing space like a plain line.
                        lbIsBlockStatement = false;
                        lstrTemp = ";";
                        lbBlockStatementComplete = true;
                    }
                    // A line holding only '/' also ends the block, but block mode stays on, so the
                    // ";" is appended with a newline.
                    if (lstrTemp.trim().equals("/")) {
                        lstrTemp = ";";
                        lbBlockStatementComplete = true;
                    }
                }
                // Nur wenn er nich anfängt sql-statement machen
                else {
                    // Start des Blocks
                    if (lstrTemp.trim().startsWith("--POSQLBLOCKSTATEMENT")) {
                        // The start marker itself begins with "--", so it is detected here but
                        // never added to the statement text.
                        lbIsBlockStatement = true;
                    }
                }
            }

            // Die Kommentarzeile darf nicht übernommen werden
            if (!lstrTemp.trim().startsWith("--")
                    // Block-Kommentare werden nur dann behandelt wenn man nicht mitten im Block ist
                    && (!lbBlockComment || lbFirstBCLine)) {
                // Nur die erste Zeile beim Anfang des Block-Kommentars,
                // ermöglicht nicht gehabte Änderungen im Block,
                // die Kommentare können jetzt geschachtelt werden
                lbFirstBCLine = false;

                // Zeichenkette loeschen die Waehrend einer Zeile beginnen
                if (lstrTemp.trim().length() > 0 && lstrTemp.indexOf("--") > -1) {
                    // A trailing "--" comment is cut off, and every "--" counts, even one inside a
                    // string literal.
                    lstrTemp = lstrTemp.substring(0, lstrTemp.indexOf("--"));
                }

                // Wenn man im Block ist
                if (lbIsBlockStatement) {
                    // Die Kommentare abfangen
                    if (lstrTemp.trim().length() > 0) {
                        // Inside a block, empty lines are dropped and line breaks are kept, so
                        // multi-line procedure bodies keep their layout.
                        loStrBuf.append(lstrTemp + "\n");
                    }
                }
                // Nicht im Block ist es etwas Normales
                else {
                    // Example: the line "DROP TABLE T;" is appended as "DROP TABLE T; ". It ends
                    // in ';', so the character at length minus 2, the semicolon, is deleted, and
                    // "DROP TABLE T" is trimmed and executed. The same offset hits the ";"
                    // appended at a block end, whether it was followed by a space or a newline.
                    lstrTemp = lstrTemp.replaceAll("\\s+$", "");
                    loStrBuf.append(lstrTemp + " ");
                }
                // Testen, ob statementende erreicht ist
                if (lbBlockStatementComplete || (!lbIsBlockStatement && lstrTemp.length() > 0 && ";".equals(lstrTemp.substring(lstrTemp.length() - 1)))) {
                    // Zur Sicherheit bei Einzeilern zurückschalten
                    lbBlockStatementComplete = false;
                    // Das ist jetzt das Ende / Semikolon loeschen
                    loStrBuf.deleteCharAt(loStrBuf.length() - 2);
                    try {
                        lstrTemp = loStrBuf.toString().trim();
                        if (null != lstrTemp && lstrTemp.length() > 0) {
                            LOG.debug("{}", lstrTemp);

                            // Mit ">>>" beginnende Statements liefern die auszuführenden Statements
                            if (lstrTemp.startsWith(">>>")) {
                                // A statement starting with ">>>" is run as a query, and each
                                // value in the first column of its result is then run as a
                                // statement of its own.
                                lstrTemp = lstrTemp.substring(3, lstrTemp.length());

                                try (Statement stmt = m_db.createNewStatement();
                                        ResultSet loRes = stmt.executeQuery(lstrTemp)) {
                                    while (loRes.next()) {
                                        lstrTemp = loRes.getString(1);
                                        m_db.executeStatement(lstrTemp);
                                    }
                                }
                            } else {
                                m_db.executeStatement(lstrTemp);
                            }
                        }
                    }
                    catch (SQLException ex) {
                        // A failing statement is logged together with the collected text, and
                        // processing goes on with the next one; the flag makes the method throw
                        // once the whole script has been read.
                        lbAllStatementsOK = false;

                        final String lstrError = Printf.format(JPOMessages.getString("p_com_DBIZ_errorSQLStatement"), new String[] { loStrBuf.toString(), ex.getMessage() });
                        LOG.error("{}", lstrError);
                        LOG.debug("SQL script statement failed", ex);
                    }
                    // The buffer is cleared after every completed statement, whether it succeeded
                    // or failed.
                    loStrBuf.delete(0, loStrBuf.length());
                }
            }
        }
        } finally {
            loReader.close();
        }
        // Fehler wenn Block nicht abgeschlossen wurde
        if (lbIsBlockStatement) {
            // A block still open at the end of the script is never executed, and it counts as a
            // failure.
            LOG.error(JPOMessages.getString("JPODBInterfaceZ.Updatescript") + JPOMessages.getString("JPODBInterfaceZ.scriptteile_nicht_ausgefuehrt"));
            lbAllStatementsOK = false;
        }
        if (!lbAllStatementsOK) {
            throw new POUnexpectedException(91, JPOMessages.getString("p_com_DBIZ_errorSQLSkript1") + JPOMessages.getString("p_com_DBIZ_errorSQLSkript2")
                    + JPOMessages.getString("p_com_DBIZ_errorSQLSkript3"));
        }
    }

    /**
     * Version of the statement - verarbeitung in the createDatabaseStructure that
     * removes comment blocks from a line (recursiv)
     * 
     * @param pstrLine
     * @return
     */
    private String removeCommentBlocksFromLine(String pstrLine) {
        if (null != pstrLine && pstrLine.trim().length() > 0) {
            final int liStart = pstrLine.indexOf("/*");
            if (liStart > -1) {
                final int liEnd = pstrLine.indexOf("*/", liStart + 2);
                if (liEnd > -1) {
                    pstrLine = pstrLine.substring(0, liStart) + pstrLine.substring(liEnd + 2, pstrLine.length());
                    return removeCommentBlocksFromLine(pstrLine);
                }
            }
        }
        return pstrLine;
    }

    /**
     * Erzeugt ein Statement.
     * 
     * @return neues Statement
     * @throws SQLException
     *         Erzeugen des statements fehlgeschlagen
     */
    public Statement createNewStatement() throws SQLException {
        return m_db.createNewStatement();
    }

    /**
     * Datenbankverbindung zurückgeben.
     * 
     * @return Datenbankverbindung
     */
    public Connection getConnection() {
        // Returns the connection held by the wrapper, so this requires a successful connect.
        return m_db.getConnection();
    }

    public MDatabase getDataBase() {
        return m_db;
    }

    @Override
    public void updateStatus(de.eltevio.planout.common.Visualisierung.JPOInterfaceResource poObject, String pstrTable, String pstrIDColumn,
            int piID) throws SQLException {
        // Tabelle und Spalte sind Bezeichner des Aufrufers, die Werte gehen als Parameter
        try (java.sql.PreparedStatement loStmt = getConnection().prepareStatement(
                "UPDATE " + pstrTable + " SET UPDATEDBY = ?, UPDATEDON = ? WHERE " + pstrIDColumn + " = ?")) {
            loStmt.setString(1, JPOInterface.getInstance().getActUserName());
            loStmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
            loStmt.setLong(3, piID);
            loStmt.executeUpdate();
        }
    }

}
