package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;

/**
 * Datenbankfunktionen für PostgreSQL; bisher ohne Abweichung vom Standard-SQL in {@link PODBNativeCommon}.
 */
public class PODBNativePostgreSQL extends PODBNativeCommon {

    public PODBNativePostgreSQL(MDatabase poDatabase, PODBInterfaceNativePostgreSQL poInterface) {
        super(poDatabase, poInterface);
    }
}
