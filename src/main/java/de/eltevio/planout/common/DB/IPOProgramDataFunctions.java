package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;
import de.eltevio.common.util.OCSWVersion;

import java.sql.SQLException;

/**
 * Datenbankfunktionen der Anwendung, die das DB-spezifische Hilfsobjekt einer Verbindung
 * bereitstellt.
 */
public interface IPOProgramDataFunctions {

    /**
     * Liefert die Datenbankschicht der Verbindung.
     */
    MDatabase getDatabase();

    /**
     * Liest die Schemaversion aus T_VERSION.
     */
    OCSWVersion getDBVersion() throws SQLException;
}
