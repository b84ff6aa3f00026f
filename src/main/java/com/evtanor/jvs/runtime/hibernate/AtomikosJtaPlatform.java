package com.evtanor.jvs.runtime.hibernate;

import com.atomikos.icatch.jta.UserTransactionManager;

import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.hibernate.service.jta.platform.internal.AbstractJtaPlatform;

/**
 * Hibernate JtaPlatform backed by an Atomikos UserTransactionManager, which
 * serves both as TransactionManager and as UserTransaction.
 */
public class AtomikosJtaPlatform extends AbstractJtaPlatform {

	private static final long serialVersionUID = 1L;
	/**
	 * A single UserTransactionManager, created with the platform, answers both lookups, so
	 * Hibernate gets the same object as manager and as user transaction.
	 */
	private UserTransactionManager utm = new UserTransactionManager();
	
	protected TransactionManager locateTransactionManager() {
		return utm;
	}

	protected UserTransaction locateUserTransaction() {
		return utm;
	}

}
