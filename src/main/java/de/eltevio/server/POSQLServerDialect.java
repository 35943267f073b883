package de.eltevio.server;

import org.hibernate.dialect.SQLServer2012Dialect;

/**
 * Hibernate-Dialekt des Servers für SQL Server (Name aus PODbmsProfile).
 */
public class POSQLServerDialect extends SQLServer2012Dialect {
}
