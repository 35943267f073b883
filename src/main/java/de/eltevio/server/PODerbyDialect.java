package de.eltevio.server;

import org.hibernate.dialect.DerbyTenSevenDialect;

/**
 * Hibernate-Dialekt des Servers für Derby (Name aus PODbmsProfile).
 */
public class PODerbyDialect extends DerbyTenSevenDialect {
}
