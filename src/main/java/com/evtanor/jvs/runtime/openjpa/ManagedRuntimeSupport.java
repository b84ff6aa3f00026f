package com.evtanor.jvs.runtime.openjpa;

import javax.transaction.TransactionManager;

import org.apache.openjpa.ee.AbstractManagedRuntime;

/**
 * Supporting class that implements the OpenJPA ManagedRuntime interface for
 * easy usage by any JTA Manager adapter (to OpenJPA). OpenJPA's
 * AbstractManagedRuntime supplies the transaction key and the
 * non-transactional work.
 * 
 */
public abstract class ManagedRuntimeSupport extends AbstractManagedRuntime {
	/**
	 * Subclasses supply the manager; every other method works on it.
	 */
	public abstract TransactionManager getTransactionManager();

	/**
	 * Marks the current transaction rollback-only. JTA keeps no cause, so the
	 * given one is not stored.
	 * 
	 * @param cause
	 *            the reason for the rollback
	 */
	public void setRollbackOnly(Throwable cause) throws Exception {
		getTransactionManager().setRollbackOnly();
	}

	/**
	 * JTA offers no way to read a rollback cause.
	 * 
	 * @return always null
	 */
	public Throwable getRollbackCause() throws Exception {
		return null;
	}
}
