package com.evtanor.jvs.runtime.jta;

import javax.transaction.TransactionManager;

/**
 * Interface used to standardize JTA Transaction management within JVS. Used by
 * the Hibernate and OpenJPA adapters and anyone who needs a transaction manager.
 * 
 */
public interface TransactionManagerLookup {

	/**
	 * Obtain the JTA <tt>TransactionManager</tt>
	 * 
	 * @return TransactionManager the system JTA <tt>TransactionManager</tt>
	 */
	TransactionManager getTransactionManager();
}
