/*
 * Stand-in for WebSphere's transaction service, which can't run here: the
 * ExtendedJTATransaction that WebSphere binds at
 * java:comp/websphere/ExtendedJTATransaction, built over any JTA
 * TransactionManager. Only the members that WebSphereExtendedJTAManagerLookup
 * calls do work.
 */
package com.evtanor.jvs.stubs;

import com.ibm.websphere.jtaextensions.ExtendedJTATransaction;
import com.ibm.websphere.jtaextensions.NotSupportedException;
import com.ibm.websphere.jtaextensions.SynchronizationCallback;

import java.nio.charset.StandardCharsets;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class ExtendedJTATransactionStandIn implements ExtendedJTATransaction {

	private TransactionManager transactionManager;

	public ExtendedJTATransactionStandIn(TransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}

	private Transaction currentTransaction() {
		try {
			return transactionManager.getTransaction();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The current transaction's text as its id, null outside a transaction.
	 */
	public byte[] getGlobalId() {
		Transaction tx = currentTransaction();
		return tx == null ? null : tx.toString().getBytes(StandardCharsets.UTF_8);
	}

	public void registerSynchronizationCallbackForCurrentTran(
			final SynchronizationCallback callback) throws NotSupportedException {
		final byte[] globalId = getGlobalId();
		try {
			currentTransaction().registerSynchronization(new Synchronization() {
				public void beforeCompletion() {
					// This stub passes 0 as the local id, where WebSphere passes the transaction's
					// own local id.
					callback.beforeCompletion(0, globalId);
				}

				public void afterCompletion(int status) {
					callback.afterCompletion(0, globalId,
							status == Status.STATUS_COMMITTED);
				}
			});
		} catch (Exception e) {
			throw new NotSupportedException();
		}
	}

	public int getLocalId() {
		// Throws in this stub, whereas WebSphere returns the current transaction's local id.
		throw new UnsupportedOperationException();
	}

	public void registerSynchronizationCallback(SynchronizationCallback callback) {
		throw new UnsupportedOperationException();
	}

	public void unRegisterSynchronizationCallback(SynchronizationCallback callback) {
		throw new UnsupportedOperationException();
	}
}
