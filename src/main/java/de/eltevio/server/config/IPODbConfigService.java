/*
 * Contract for getting database connection parameters, implemented by PODbConfigService.
 */
package de.eltevio.server.config;

import de.eltevio.planout.common.DB.PODbConnectionParams;

public interface IPODbConfigService {

    PODbConnectionParams getConnectionParams();
}
