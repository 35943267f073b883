/*
 * Supplies database connection parameters for clients. It prefers the POJndiDbConfig singleton,
 * falls back to the DB data held by JPOInterface, and throws IllegalStateException when neither is
 * available. A DERBY_SERVER profile is rewritten into network-client URL, driver and DBMS name.
 * Every other profile passes through with its own URL, user, password and driver.
 */
package de.eltevio.server.config;

import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.DB.PODbConnectionParams;
import de.eltevio.planout.common.DB.PODbmsProfile;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("PODbConfigService")
public class PODbConfigService implements IPODbConfigService {

    private static final Logger LOG = LoggerFactory.getLogger(PODbConfigService.class);

    @Override
    public PODbConnectionParams getConnectionParams() {
        POJndiDbConfig cfg = POJndiDbConfig.getInstance();
        if (cfg != null) {
            PODbConnectionParams params = toClientParams(cfg);
            LOG.debug("Serving DB params from {}: {}", cfg.isFromJndi() ? "JNDI" : "INI", params);
            return params;
        }
        PODBData data = JPOInterface.getInstance().getDBData();
        // The fallback needs both the DB data and its DBInfo; the profile is then detected from
        // that URL and driver.
        if (data != null && data.getDBInfo() != null) {
            DPIDBInfo info = data.getDBInfo();
            PODbmsProfile profile = PODbmsProfile.detect(info.mUrl, info.mDriver);
            return toClientParams(info, profile);
        }
        throw new IllegalStateException("No DB configuration available on server");
    }

    private static PODbConnectionParams toClientParams(POJndiDbConfig cfg) {
        return toClientParams(cfg.getDbInfo(), cfg.getProfile());
    }

    private static PODbConnectionParams toClientParams(DPIDBInfo info, PODbmsProfile profile) {
        // Only DERBY_SERVER is converted. Host, port and database come from the ini map, and each
        // falls back on its own when it is null or empty.
        if (profile == PODbmsProfile.DERBY_SERVER) {
            String host = JPOInterface.getInstance().readIniMap("db_host_derby");
            String port = JPOInterface.getInstance().readIniMap("db_port_derby");
            String db   = JPOInterface.getInstance().readIniMap("db_db_derby");
            if (host == null || host.isEmpty())
                host = "localhost";
            if (port == null || port.isEmpty())
                port = "1528";
            if (db == null || db.isEmpty())
                db = info.mUrl != null ? info.mUrl.replace("jdbc:derby:", "").split(";")[0] : "";
            String clientUrl = "jdbc:derby://" + host + ":" + port + "/" + db;
            return new PODbConnectionParams(clientUrl, info.mUser, info.mPwd,
                    PODbmsProfile.DERBY_CLIENT.getDefaultDriver(), PODbmsProfile.DERBY_CLIENT.getDbmsName());
        }
        return new PODbConnectionParams(info.mUrl, info.mUser, info.mPwd, info.mDriver,
                profile.getDbmsName());
    }
}
