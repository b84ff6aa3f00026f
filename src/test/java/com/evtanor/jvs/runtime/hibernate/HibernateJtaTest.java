/*
 * Checks that Hibernate sessions run inside JTA transactions through two routes: the
 * AtomikosJtaPlatform, and the legacy manager lookup class
 * ConfiguredJTATransactionManagerLookupAdapter. Each test builds a session factory over an
 * in-memory H2 database, with container-managed transactions and JTA-bound current sessions. It
 * then saves an item in one transaction and reads it back in the next.
 */
package com.evtanor.jvs.runtime.hibernate;

import static org.junit.Assert.*;

import com.evtanor.jvs.runtime.servicesupport.ServiceLocator;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.transaction.TransactionManager;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.transaction.internal.jta.CMTTransactionFactory;
import org.hibernate.service.ServiceRegistryBuilder;
import org.hibernate.service.jta.platform.spi.JtaPlatform;
import org.junit.After;
import org.junit.Test;

public class HibernateJtaTest {

	@Entity(name = "Item")
	public static class Item {
		@Id
		@GeneratedValue
		public Long id;
	}

	@After
	public void cleanUp() {
		// Drops ServiceLocator's cached context, so the next test's manager comes from a newly
		// built context.
		ServiceLocator.invalidateServiceCache();
	}

	private static SessionFactory sessionFactory(String setting, String value) {
		// The database is named after the setting's value, so the two tests get separate
		// databases. DB_CLOSE_DELAY=-1 keeps each database alive between the two transactions.
		Configuration cfg = new Configuration().addAnnotatedClass(Item.class)
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + value + ";DB_CLOSE_DELAY=-1")
				.setProperty("hibernate.connection.autocommit", "true")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.setProperty("hibernate.hbm2ddl.auto", "create")
				.setProperty("hibernate.transaction.factory_class", CMTTransactionFactory.class.getName())
				.setProperty("hibernate.current_session_context_class", "jta")
				.setProperty(setting, value);
		// The registry is built from the same properties, so the JTA setting reaches the
		// JtaPlatform service.
		return cfg.buildSessionFactory(new ServiceRegistryBuilder().applySettings(cfg.getProperties())
				.buildServiceRegistry());
	}

	/** Saves an item in one JTA transaction and reads it back in the next. */
	private static void assertWorkCommitsThroughJta(SessionFactory sf) throws Exception {
		TransactionManager tm = ((SessionFactoryImplementor) sf).getServiceRegistry()
				.getService(JtaPlatform.class).retrieveTransactionManager();
		Item item = new Item();
		tm.begin();
		sf.getCurrentSession().save(item);
		tm.commit();
		tm.begin();
		// The second transaction has its own current session, so the item can only come from what
		// the first commit stored.
		assertNotNull(sf.getCurrentSession().get(Item.class, item.id));
		tm.commit();
	}

	@Test
	public void atomikosPlatformServesOneManagerAndUserTransaction() throws Exception {
		SessionFactory sf = sessionFactory("hibernate.transaction.jta.platform",
				AtomikosJtaPlatform.class.getName());
		JtaPlatform platform = ((SessionFactoryImplementor) sf).getServiceRegistry().getService(JtaPlatform.class);
		// Atomikos's UserTransactionManager serves as both interfaces, so the platform hands back
		// one object for both.
		assertSame(platform.retrieveTransactionManager(), platform.retrieveUserTransaction());
		assertWorkCommitsThroughJta(sf);
	}

	@Test
	public void legacyLookupHandsOverTheConfiguredManager() throws Exception {
		assertWorkCommitsThroughJta(sessionFactory("hibernate.transaction.manager_lookup_class",
				ConfiguredJTATransactionManagerLookupAdapter.class.getName()));
	}
}
