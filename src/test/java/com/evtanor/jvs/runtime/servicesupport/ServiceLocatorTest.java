/*
 * Checks ServiceLocator against the test application context. The single TransactionManager is
 * found by type, and the same object is found by bean name. A type with no bean (Executor) or with
 * two beans (String) ends in ConfigurationException. Invalidating the cache makes the next lookup
 * build a new context.
 */
package com.evtanor.jvs.runtime.servicesupport;

import static org.junit.Assert.*;

import com.atomikos.icatch.jta.UserTransactionManager;
import com.evtanor.jvs.runtime.platform.ConfigurationException;
import com.evtanor.jvs.runtime.springutils.SpringContextBootstrapper;

import java.util.concurrent.Executor;

import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class ServiceLocatorTest {

	@After
	public void cleanUp() {
		ServiceLocator.invalidateServiceCache();
	}

	@Test
	public void findsTheSingleServiceOfATypeAndByName() {
		TransactionManager tm = ServiceLocator.getService(TransactionManager.class);
		assertTrue(tm instanceof UserTransactionManager);
		assertSame(tm, ServiceLocator.getService("transactionManager", TransactionManager.class));
	}

	@Test
	public void noneOrSeveralOfATypeEndInConfigurationException() {
		assertThrows(ConfigurationException.class, () -> ServiceLocator.getService(Executor.class));
		assertThrows(ConfigurationException.class, () -> ServiceLocator.getService(String.class));
	}

	@Test
	public void invalidationBuildsANewContext() {
		ApplicationContext before = SpringContextBootstrapper.getApplicationContext();
		ServiceLocator.invalidateServiceCache();
		TransactionManager tm = ServiceLocator.getService(TransactionManager.class);
		assertNotSame(before, SpringContextBootstrapper.getApplicationContext());
		// The new context made its own manager; none is carried over from the old one.
		assertNotSame(before.getBean(TransactionManager.class), tm);
	}
}
