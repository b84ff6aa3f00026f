/*
 * Checks that the manager from ConfiguredJTATransactionManagerLookup works on the one
 * ServiceLocator finds. A transaction begun through it is the real manager's current one, and
 * commit ends it. A second commit's IllegalStateException reaches the caller as that same type.
 */
package com.evtanor.jvs.runtime.jta;

import static org.junit.Assert.*;

import com.evtanor.jvs.runtime.servicesupport.ServiceLocator;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Test;

public class ConfiguredJTATransactionManagerLookupTest {

	@After
	public void cleanUp() {
		ServiceLocator.invalidateServiceCache();
	}

	@Test
	public void proxyReachesTheContextsManagerAndPassesItsExceptionsOn() throws Exception {
		TransactionManager proxy = new ConfiguredJTATransactionManagerLookup().getTransactionManager();
		proxy.begin();
		TransactionManager real = ServiceLocator.getService(TransactionManager.class);
		assertEquals(real.getTransaction(), proxy.getTransaction());
		proxy.commit();
		assertEquals(Status.STATUS_NO_TRANSACTION, real.getStatus());

		assertThrows(IllegalStateException.class, proxy::commit);
	}
}
