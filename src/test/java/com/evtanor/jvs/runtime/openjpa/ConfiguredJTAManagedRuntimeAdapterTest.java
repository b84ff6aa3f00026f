/*
 * Checks that OpenJPA, given ConfiguredJTAManagedRuntimeAdapter by class name, works on the
 * manager that ServiceLocator finds. A transaction begun through the runtime is the manager's own.
 * Non-transactional work runs with that transaction suspended and then resumed. setRollbackOnly
 * marks the transaction.
 */
package com.evtanor.jvs.runtime.openjpa;

import static org.junit.Assert.*;

import com.evtanor.jvs.runtime.servicesupport.ServiceLocator;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.openjpa.conf.OpenJPAConfigurationImpl;
import org.apache.openjpa.ee.ManagedRuntime;
import org.junit.After;
import org.junit.Test;

public class ConfiguredJTAManagedRuntimeAdapterTest {

	@After
	public void cleanUp() {
		ServiceLocator.invalidateServiceCache();
	}

	@Test
	public void openJpaWorksOnTheContextsManager() throws Exception {
		OpenJPAConfigurationImpl conf = new OpenJPAConfigurationImpl();
		conf.setManagedRuntime(ConfiguredJTAManagedRuntimeAdapter.class.getName());
		ManagedRuntime runtime = conf.getManagedRuntimeInstance();
		TransactionManager real = ServiceLocator.getService(TransactionManager.class);

		runtime.getTransactionManager().begin();
		Transaction tx = real.getTransaction();
		assertEquals(tx, runtime.getTransactionKey());

		// A one-element array lets the lambda report what it saw; null means the work ran outside
		// any transaction.
		Transaction[] during = { tx };
		runtime.doNonTransactionalWork(() -> during[0] = getTransaction(real));
		assertNull(during[0]);
		// After the work, the suspended transaction is current again.
		assertEquals(tx, real.getTransaction());

		runtime.setRollbackOnly(new Exception("cause"));
		assertEquals(Status.STATUS_MARKED_ROLLBACK, real.getStatus());
		real.rollback();
	}

	/**
	 * Wraps checked exceptions so the call can be made inside the lambda.
	 */
	private static Transaction getTransaction(TransactionManager tm) {
		try {
			return tm.getTransaction();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
