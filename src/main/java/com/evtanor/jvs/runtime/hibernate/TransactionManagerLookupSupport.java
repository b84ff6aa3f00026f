package com.evtanor.jvs.runtime.hibernate;

import java.util.Properties;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.hibernate.HibernateException;
import org.hibernate.transaction.TransactionManagerLookup;

/**
 * Supporting class that implements part of the Hibernate
 * TransactionManagerLookup interface for easy usage by any JTA Manager adapter
 * (to Hibernate).
 * 
 */
@Deprecated
public abstract class TransactionManagerLookupSupport implements
		TransactionManagerLookup {
	/**
	 * Subclasses supply the manager; the Properties overload below ignores its argument and simply
	 * calls this.
	 */
	public abstract TransactionManager getTransactionManager();

	/**
	 * Returns the JTA TransactionManager provided by the subclass. The given
	 * properties are ignored.
	 * 
	 * @param properties
	 *            Session Factory properties
	 * @return a JTA TransactionManager
	 * @throws HibernateException
	 *             Unable to successfully obtain a transaction manager
	 */
	public TransactionManager getTransactionManager(Properties properties)
			throws HibernateException {
		return getTransactionManager();
	}

	/**
	 * Obtain an instance that uniquely identifies the given transaction
	 * (factory).
	 * <p>
	 * Just return the hashCode of the instance.
	 * 
	 * @param jtaTransaction
	 *            a JTA transaction obtained from this transaction factory
	 * @return The transaction's hash code.
	 */
	public Object getTransactionIdentifier(Transaction jtaTransaction) {
		// The identifier is the boxed hash code, so two transactions with equal hash codes get
		// equal identifiers; a null transaction throws NullPointerException.
		return new Integer(jtaTransaction.hashCode());
	}
}
