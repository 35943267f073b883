/*
 * Native Derby embedded interface that takes all behaviour unchanged from the DB2 native
 * interface.
 */
package de.eltevio.planout.common.DB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODBInterfaceNativeDerbyEmbedded extends PODBInterfaceNativeDB2 {

	private static final Logger LOG = LoggerFactory.getLogger(PODBInterfaceNativeDerbyEmbedded.class);
}
