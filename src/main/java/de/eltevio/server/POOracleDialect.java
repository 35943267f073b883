package de.eltevio.server;

import org.hibernate.dialect.Oracle12cDialect;

/**
 * Hibernate-Dialekt des Servers für Oracle (Name aus PODbmsProfile).
 */
public class POOracleDialect extends Oracle12cDialect {
}
