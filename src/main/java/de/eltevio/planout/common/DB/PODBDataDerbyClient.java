/*
 * Connects to a Derby database over the network. The JDBC URL is built from the host, port,
 * database and credentials that the inherited accessors read under keys ending in _derby. The SQL
 * fragments returned here are the forms that Derby accepts.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

/**
 * Derby (JavaDB) als Client des Derby-Netzwerkservers, den der PLANOUT-Server startet.
 * Einstellungen im Abschnitt db_derby.
 */
public class PODBDataDerbyClient extends PODBDataIniSection {

    public PODBDataDerbyClient(JPOInterface poInterface, JPOIniInterface poIniSink) {
        super(poInterface, poIniSink);
        mstrDBMS = DERBY_CLIENT;
    }

    @Override
    protected String getIniSuffix() {
        return "derby";
    }

    /**
     * z.B. jdbc:derby://localhost:1528/planoutdb
     */
    @Override
    public DPIDBInfo getDBInfo() {
        final DPIDBInfo loInfo = new DPIDBInfo();
        loInfo.mDriver = PODbmsProfile.DERBY_CLIENT.getDefaultDriver();
        loInfo.mUrl = "jdbc:derby://" + getHost() + ":" + getPort() + "/" + getDatabase();
        loInfo.mUser = getUsername();
        loInfo.mPwd = getPassword();
        return loInfo;
    }

    @Override
    public String getDBComputeTimeString() {
        return "CURRENT_TIMESTAMP";
    }

    /**
     * Derby kann INTEGER nicht nach VARCHAR casten, nur nach CHAR.
     */
    @Override
    public String getDBConversionIntToString(String pstrValue) {
        // TRIM removes the blanks that the CHAR conversion can pad the result with, so the integer
        // 42 compares as the text 42.
        return "TRIM(CHAR(" + pstrValue + "))";
    }

    @Override
    public JPODataInterface factoryDBInterface() {
        return new PODBInterfaceNativeDB2();
    }

    @Override
    public String getHibernateDialect() {
        return PODbmsProfile.DERBY_CLIENT.getHibernateDialect();
    }
}
