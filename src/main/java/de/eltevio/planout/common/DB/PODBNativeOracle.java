package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;

/**
 * Datenbankfunktionen für Oracle; bisher ohne Abweichung vom Standard-SQL in {@link PODBNativeCommon}.
 */
public class PODBNativeOracle extends PODBNativeCommon {

    public PODBNativeOracle(MDatabase poDatabase, PODBInterfaceNativeOracle poInterface) {
        super(poDatabase, poInterface);
    }
}
