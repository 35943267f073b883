/*
 * Builds the JPA EntityManagerFactory by hand instead of letting Spring read a persistence
 * descriptor alone: it collects Hibernate settings in a map and passes them with the persistence
 * unit name to HibernatePersistenceProvider. Connection settings come either from a JNDI
 * DataSource or from the DriverManager fields of the PODBData returned by JPOInterface, and the
 * DBMS name then adds schema and timestamp options. Any exception during setup is logged and
 * swallowed, and an inert factory is returned instead, so startup continues without a working
 * persistence layer.
 */
package de.eltevio.server;

import de.eltevio.planout.common.DB.PODBData;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.server.config.POJndiDbConfig;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Cache;
import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.Query;
import javax.persistence.SynchronizationType;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.metamodel.Metamodel;
import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.jpa.LocalEntityManagerFactoryBean;

public final class POEntityManagerFactory extends LocalEntityManagerFactoryBean {

    private static final Logger LOG = LoggerFactory.getLogger(POEntityManagerFactory.class);
	@Override
	protected EntityManagerFactory createNativeEntityManagerFactory() throws PersistenceException {
		// Stays null until the provider call succeeds; the catch block replaces it, so the method
		// never returns null.
		EntityManagerFactory loEMFactory = null;
		try {
			Map<String, Object> loMap = new HashMap<>();
			PODBData  loData = JPOInterface.getInstance().getDBData();

			loMap.put("javax.persistence.provider", "org.hibernate.jpa.HibernatePersistenceProvider");

			// Try to get DataSource from JNDI
			DataSource jndiDs = null;
		POJndiDbConfig jndiCfg = POJndiDbConfig.getInstance();
		// jndiCfg may be null or configured without JNDI; either way jndiDs stays null and the
		// DriverManager branch below is taken.
		if (jndiCfg != null && jndiCfg.isFromJndi()) {
			jndiDs = jndiCfg.getDataSource();
		}

			if (jndiDs != null) {
				// JNDI DataSource available - check whether the URL requests integrated security
				String jndiUrl = jndiCfg != null && jndiCfg.getDbInfo() != null
					? jndiCfg.getDbInfo().mUrl : "";
				// Only the URL known to POJndiDbConfig is checked, case-insensitively; a null
				// DbInfo gives an empty string, which selects the DataSource path.
				boolean integrated = jndiUrl != null && jndiUrl.toLowerCase().contains("integratedsecurity=true");

				// With integrated security the JNDI DataSource is bypassed and Hibernate opens its
				// own connections from the PODBData fields, with a built-in pool of 10.
				if (integrated) {
					// Integrated security: use DriverManager settings
					loMap.put("hibernate.connection.driver_class", loData.getDBInfo().mDriver);
					loMap.put("hibernate.connection.pool_size", "10");
					loMap.put("hibernate.connection.url", loData.getDBInfo().mUrl);
					loMap.put("hibernate.connection.username", loData.getDBInfo().mUser);
					loMap.put("hibernate.connection.password", loData.getDBInfo().mPwd);
					LOG.info("JPA EntityManagerFactory source: JNDI params via DriverManager (integratedSecurity)");
					LOG.info("JPA connection URL: {}", loData.getDBInfo().mUrl);
				} else {
					// Non-integrated: use the JNDI DataSource
					loMap.put("javax.persistence.nonJtaDataSource", jndiDs);
					loMap.put("hibernate.connection.datasource", jndiDs);
					LOG.info("JPA EntityManagerFactory source: JNDI DataSource {}",
					"java:comp/env/jdbc/planout");
					LOG.info("JPA pool/DS class: {}", jndiDs.getClass().getName());
					LOG.info("JPA connection URL (from JNDI props): {}", jndiUrl);
				}
			} else {
				// Fallback to DriverManager attributes from PODBData
				loMap.put("hibernate.connection.driver_class", loData.getDBInfo().mDriver);
				loMap.put("hibernate.connection.pool_size", "10");
				loMap.put("hibernate.connection.url", loData.getDBInfo().mUrl);
				loMap.put("hibernate.connection.username", loData.getDBInfo().mUser);
				loMap.put("hibernate.connection.password", loData.getDBInfo().mPwd);
				LOG.info("JPA EntityManagerFactory source: DriverManager / PODBData (INI fallback)");
				LOG.info("JPA connection URL: {}", loData.getDBInfo().mUrl);
			}

                			// The DBMS name is compared exactly, so "MSSQLServer" falls into the
                			// last branch; there the default schema is the database user name.
                			if (loData.getDBMSName().equals("mssqlserver")) {
                				loMap.put("hibernate.type.preferred_instant_jdbc_type", "TIMESTAMP");
			} else if  (loData.getDBMSName().equals("postgresql")) {
				loMap.put("hibernate.default_schema", "public");
				loMap.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");
			} else {
				loMap.put("hibernate.default_schema", loData.getDBInfo().mUser);
			}
			loMap.put("hibernate.jdbc.batch_size", "20");
			loMap.put("hibernate.show_sql", "false");
			// Runs after the DBMS branch, so the dialect in effect always comes from
			// getHibernateDialect(), whatever the branch put before.
			loMap.put("hibernate.dialect", loData.getHibernateDialect());

			loEMFactory = new HibernatePersistenceProvider().createEntityManagerFactory(getPersistenceUnitName(), loMap);
		} catch (Exception ex) {
			LOG.error("ex", ex);

			// Callers receive a factory whose isOpen() is false, whose creation and getter methods
			// return null and whose mutators do nothing, so code that uses it must check isOpen()
			// or handle null EntityManagers.
			loEMFactory =  new EntityManagerFactory() {

				@Override
				public boolean isOpen() {
					return false;
				}

				@Override
				public EntityManager createEntityManager() {
					return null;
				}

				@Override
				public EntityManager createEntityManager(Map map) {
					return null;
				}

				@Override
				public <T> void addNamedEntityGraph(String graphName, EntityGraph<T> entityGraph) {

				}

				@Override
				public CriteriaBuilder getCriteriaBuilder() {
					return null;
				}

				@Override
				public Metamodel getMetamodel() {
					return null;
				}

				@Override
				public void addNamedQuery(String name, Query query) {

				}

				@Override
				public void close() {

				}

				@Override
				public Map<String, Object> getProperties() {
					return null;
				}

				@Override
				public Cache getCache() {
					return null;
				}

				@Override
				public <T> T unwrap(Class<T> cls) {
					return null;
				}

				@Override
				public PersistenceUnitUtil getPersistenceUnitUtil() {
					return null;
				}

				@Override
				public EntityManager createEntityManager(SynchronizationType synchronizationType, Map map) {
					return null;
				}

				@Override
				public EntityManager createEntityManager(SynchronizationType synchronizationType) {
					return null;
				}
			} ;
		}

		return loEMFactory;
	}
}
