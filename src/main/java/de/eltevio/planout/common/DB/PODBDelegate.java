package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;

import java.sql.SQLException;

/**
 * Basis der Hilfsklassen, die einen Teil der Datenbankarbeit (z.B. die ToDos, {@link PODBToDo})
 * über das DB-spezifische Objekt der Verbindung erledigen.
 */
public abstract class PODBDelegate {

    /**
     * Das DB-spezifische Objekt der Verbindung (Literale, gemeinsame Spalten, Schlüssel).
     */
    protected PODBNativeCommon mDatabase;

    protected PODBDelegate(PODBNativeCommon poDatabase) {
        mDatabase = poDatabase;
    }

    /**
     * Die JDBC-Verbindung der Datenbank.
     */
    public MDatabase getDatabase() {
        return mDatabase.getDatabase();
    }

    /**
     * Der nächste Schlüssel für die Tabelle (aus T_ID).
     */
    protected long getIDForTable(String pstrTable) throws SQLException {
        return mDatabase.getIDForTable(pstrTable);
    }
}
