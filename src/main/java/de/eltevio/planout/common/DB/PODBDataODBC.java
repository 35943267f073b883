package de.eltevio.planout.common.DB;

import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

/**
 * Datenbank über eine ODBC-Datenquelle (DSN in db_db_odbc) und die JDBC-ODBC-Bridge. Ab Java 8
 * liefert das JDK die Bridge nicht mehr: ohne einen solchen Treiber im Klassenpfad scheitert der
 * Verbindungsaufbau mit "Treiber nicht gefunden".
 */
public class PODBDataODBC extends PODBDataIniSection {

    public PODBDataODBC(JPOInterface poInterface, JPOIniInterface poIniSink) {
        super(poInterface, poIniSink);
        mstrDBMS = ODBC;
    }

    @Override
    protected String getIniSuffix() {
        return "odbc";
    }

    @Override
    public DPIDBInfo getDBInfo() {
        final DPIDBInfo loInfo = new DPIDBInfo();
        loInfo.mDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
        loInfo.mUrl = "jdbc:odbc:" + getDatabase();
        loInfo.mUser = getUsername();
        loInfo.mPwd = getPassword();
        return loInfo;
    }

    @Override
    public String getDBInfoShortString() {
        return getDatabase();
    }

    @Override
    public boolean isConnectDataComplete() {
        return !getDatabase().isEmpty() && !getUsername().isEmpty();
    }

    @Override
    public String getDBComputeTimeString() {
        return "CURRENT_TIMESTAMP";
    }

    @Override
    public String getDBConversionIntToString(String pstrValue) {
        return "CAST(" + pstrValue + " AS VARCHAR(20))";
    }

    @Override
    public JPODataInterface factoryDBInterface() {
        return new PODBInterfaceNativeCommon();
    }

    @Override
    public String getHibernateDialect() {
        return "";
    }
}
