package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;

/**
 * Datenbankfunktionen für SQL Server; bisher ohne Abweichung vom Standard-SQL in {@link PODBNativeCommon}.
 */
public class PODBNativeMSSQLServer extends PODBNativeCommon {

    public PODBNativeMSSQLServer(MDatabase poDatabase, PODBInterfaceNativeMSSQLServer poInterface) {
        super(poDatabase, poInterface);
    }
}
