package com.evtanor.jvs.runtime.jta;

import com.ibm.websphere.jtaextensions.ExtendedJTATransaction;
import com.ibm.websphere.jtaextensions.NotSupportedException;
import com.ibm.websphere.jtaextensions.SynchronizationCallback;

import java.util.Arrays;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAResource;

/**
 * Returns a transaction manager that works on WebSphere's transaction
 * service, which WebSphere shows applications only through the JNDI names
 * below: the UserTransaction for demarcation and the ExtendedJTATransaction
 * for synchronizations and the transaction's identity. Suspend, resume and
 * resource enlistment are not open to applications and are unsupported.
 * 
 */
public class WebSphereExtendedJTAManagerLookup implements
		TransactionManagerLookup {

	public static final String USER_TRANSACTION_JNDINAME = "java:comp/UserTransaction";
	public static final String EXTENDED_JTA_TRANSACTION_JNDINAME = "java:comp/websphere/ExtendedJTATransaction";

	private TransactionManager txMgr = new ExtendedJTATransactionManager();

	@Override
	public TransactionManager getTransactionManager() {
		return txMgr;
	}

	/**
	 * Looks the object up on every call, so it always belongs to the calling
	 * component; a failed lookup ends in the SystemException the JTA methods
	 * declare.
	 */
	private static <T> T lookup(String jndiName, Class<T> type)
			throws SystemException {
		try {
			return type.cast(new InitialContext().lookup(jndiName));
		} catch (NamingException e) {
			SystemException se = new SystemException("JNDI lookup of '"
					+ jndiName + "' failed: " + e.getMessage());
			se.initCause(e);
			throw se;
		}
	}

	private static UserTransaction getUserTransaction() throws SystemException {
		return lookup(USER_TRANSACTION_JNDINAME, UserTransaction.class);
	}

	/**
	 * A TransactionManager whose demarcation goes to WebSphere's
	 * UserTransaction.
	 */
	private static class ExtendedJTATransactionManager implements
			TransactionManager {

		public void begin() throws javax.transaction.NotSupportedException,
				SystemException {
			getUserTransaction().begin();
		}

		public void commit() throws javax.transaction.RollbackException,
				javax.transaction.HeuristicMixedException,
				javax.transaction.HeuristicRollbackException, SystemException {
			getUserTransaction().commit();
		}

		public void rollback() throws SystemException {
			getUserTransaction().rollback();
		}

		public void setRollbackOnly() throws SystemException {
			getUserTransaction().setRollbackOnly();
		}

		public int getStatus() throws SystemException {
			return getUserTransaction().getStatus();
		}

		public void setTransactionTimeout(int seconds) throws SystemException {
			getUserTransaction().setTransactionTimeout(seconds);
		}

		/**
		 * @return the current transaction, or null when there is none
		 */
		public Transaction getTransaction() throws SystemException {
			ExtendedJTATransaction extendedJTATransaction = lookup(
					EXTENDED_JTA_TRANSACTION_JNDINAME,
					ExtendedJTATransaction.class);
			byte[] globalId = extendedJTATransaction.getGlobalId();
			if (globalId == null) {
				return null;
			}
			return new ExtendedJTATransactionAdapter(extendedJTATransaction,
					globalId);
		}

		public Transaction suspend() {
			throw new UnsupportedOperationException("suspend() not supported on WebSphere");
		}

		public void resume(Transaction tx) {
			throw new UnsupportedOperationException("resume() not supported on WebSphere");
		}
	}

	/**
	 * The current WebSphere transaction, completed through the UserTransaction
	 * like the manager; two instances are equal when they stand for the same
	 * global transaction.
	 */
	private static class ExtendedJTATransactionAdapter extends
			ExtendedJTATransactionManager implements Transaction {
		private ExtendedJTATransaction extendedJTATransaction;
		private byte[] globalId;

		public ExtendedJTATransactionAdapter(
				ExtendedJTATransaction extendedJTATransaction, byte[] globalId) {
			this.extendedJTATransaction = extendedJTATransaction;
			this.globalId = globalId;
		}

		/**
		 * Registers the synchronization through WebSphere's callback for the
		 * current transaction.
		 */
		public void registerSynchronization(final Synchronization sync)
				throws SystemException {
			try {
				extendedJTATransaction
						.registerSynchronizationCallbackForCurrentTran(new SynchronizationCallback() {
							public void beforeCompletion(int localId,
									byte[] globalId) {
								sync.beforeCompletion();
							}

							public void afterCompletion(int localId,
									byte[] globalId, boolean committed) {
								sync.afterCompletion(committed ? Status.STATUS_COMMITTED
										: Status.STATUS_ROLLEDBACK);
							}
						});
			} catch (NotSupportedException e) {
				throw new IllegalStateException(
						"No transaction to register a synchronization with", e);
			}
		}

		public boolean enlistResource(XAResource xaRes) {
			throw new UnsupportedOperationException("enlistResource() not supported on WebSphere");
		}

		public boolean delistResource(XAResource xaRes, int flag) {
			throw new UnsupportedOperationException("delistResource() not supported on WebSphere");
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ExtendedJTATransactionAdapter
					&& Arrays.equals(globalId,
							((ExtendedJTATransactionAdapter) obj).globalId);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(globalId);
		}
	}
}
