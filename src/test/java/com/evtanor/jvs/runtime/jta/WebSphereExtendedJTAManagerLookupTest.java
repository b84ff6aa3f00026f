/*
 * Runs WebSphereExtendedJTAManagerLookup and its Hibernate and OpenJPA adapters against JNDI names
 * bound in-process. An Atomikos UserTransactionImp sits under the UserTransaction name, and an
 * ExtendedJTATransactionStandIn over an Atomikos UserTransactionManager sits under the extended
 * name. Both reach the same thread-bound Atomikos transaction, so a transaction begun through one
 * is the one the other reports. The bindings are made fresh before each test and cleared after it.
 */
package com.evtanor.jvs.runtime.jta;

import static org.junit.Assert.*;

import com.atomikos.icatch.jta.UserTransactionImp;
import com.atomikos.icatch.jta.UserTransactionManager;
import com.evtanor.jvs.runtime.hibernate.TransactionManagerLookupSupport;
import com.evtanor.jvs.runtime.hibernate.WebSphereExtendedJTALookupAdapter;
import com.evtanor.jvs.runtime.openjpa.ManagedRuntimeSupport;
import com.evtanor.jvs.runtime.openjpa.WebSphereExtendedJTAManagedRuntimeAdapter;
import com.evtanor.jvs.stubs.ExtendedJTATransactionStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class WebSphereExtendedJTAManagerLookupTest {

	private SimpleNamingContextBuilder jndi;
	/**
	 * Holds the status codes passed to afterCompletion, in order. JUnit 4 creates a new instance
	 * for each test, so each test starts with an empty list.
	 */
	private List<Integer> completions = new ArrayList<>();

	@Before
	public void bindWebSphere() throws Exception {
		// Activating the builder makes every new InitialContext, including the lookup's, see these
		// bindings.
		jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		jndi.bind(WebSphereExtendedJTAManagerLookup.USER_TRANSACTION_JNDINAME, new UserTransactionImp());
		jndi.bind(WebSphereExtendedJTAManagerLookup.EXTENDED_JTA_TRANSACTION_JNDINAME,
				new ExtendedJTATransactionStandIn(new UserTransactionManager()));
	}

	@After
	public void unbind() {
		jndi.clear();
	}

	private void registerSynchronization(Transaction tx) throws Exception {
		tx.registerSynchronization(new Synchronization() {
			public void beforeCompletion() {
			}

			public void afterCompletion(int status) {
				completions.add(status);
			}
		});
	}

	@Test
	public void transactionsAndSynchronizationsRunThroughWebSphere() throws Exception {
		TransactionManager tm = new WebSphereExtendedJTAManagerLookup().getTransactionManager();
		// With no transaction the global id is null, so getTransaction returns null.
		assertNull(tm.getTransaction());

		tm.begin();
		assertEquals(Status.STATUS_ACTIVE, tm.getStatus());
		Transaction tx = tm.getTransaction();
		// Each call builds a new adapter, but equality and hash code rest on the global id, so two
		// adapters for one transaction match.
		assertEquals(tx, tm.getTransaction());
		assertEquals(tx.hashCode(), tm.getTransaction().hashCode());
		registerSynchronization(tx);
		tm.commit();
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());

		tm.begin();
		// The new transaction has a different global id, so its adapter is not equal to the old
		// one.
		assertNotEquals(tx, tm.getTransaction());
		registerSynchronization(tm.getTransaction());
		tm.rollback();
		// One commit and then one rollback give [3, 4]. The adapter maps WebSphere's committed
		// flag to STATUS_COMMITTED when true and STATUS_ROLLEDBACK when false.
		assertEquals(Arrays.asList(Status.STATUS_COMMITTED, Status.STATUS_ROLLEDBACK), completions);
	}

	@Test
	public void missingJndiEntryIsASystemException() {
		// With both names unbound, the lookup inside begin gets a NamingException, which it
		// rethrows as SystemException.
		jndi.clear();
		TransactionManager tm = new WebSphereExtendedJTAManagerLookup().getTransactionManager();
		assertThrows(SystemException.class, tm::begin);
	}

	@Test
	public void hibernateKeysTheWebSphereTransaction() throws Exception {
		TransactionManagerLookupSupport lookup = new WebSphereExtendedJTALookupAdapter();
		TransactionManager tm = lookup.getTransactionManager(new Properties());
		tm.begin();
		// The identifier is taken from two separately built adapters, yet it comes out equal for
		// the one transaction.
		assertEquals(lookup.getTransactionIdentifier(tm.getTransaction()),
				lookup.getTransactionIdentifier(tm.getTransaction()));
		tm.rollback();
	}

	@Test
	public void openJpaMarksAndKeysTheWebSphereTransaction() throws Exception {
		ManagedRuntimeSupport runtime = new WebSphereExtendedJTAManagedRuntimeAdapter();
		TransactionManager tm = runtime.getTransactionManager();
		tm.begin();
		// OpenJPA's key is the current transaction, and it matches the manager's adapter through
		// the global id.
		assertEquals(tm.getTransaction(), runtime.getTransactionKey());
		// The cause is dropped, and the mark goes through WebSphere's UserTransaction, giving
		// status 1.
		runtime.setRollbackOnly(new Exception("cause"));
		assertEquals(Status.STATUS_MARKED_ROLLBACK, tm.getStatus());
		// WebSphere gives applications no suspend, so no work runs outside its transaction
		assertThrows(NotSupportedException.class, () -> runtime.doNonTransactionalWork(() -> {
		}));
		// Rolls back so no transaction stays bound to the thread for later tests.
		tm.rollback();
	}
}
