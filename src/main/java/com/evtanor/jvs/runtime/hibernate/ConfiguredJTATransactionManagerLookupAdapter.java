package com.evtanor.jvs.runtime.hibernate;

import com.evtanor.jvs.runtime.jta.ConfiguredJTATransactionManagerLookup;

import javax.transaction.TransactionManager;

/**
 * This implementation is used to delegate lookup and configuration to the
 * existing JTA solution within the JVS framework.
 * 
 */
@Deprecated
public class ConfiguredJTATransactionManagerLookupAdapter extends
		TransactionManagerLookupSupport {

	/**
	 * Each adapter holds its own lookup and therefore its own proxy; the real manager is resolved
	 * on the proxy's first method call, not here.
	 */
	private ConfiguredJTATransactionManagerLookup configuredJTATransactionManagerLookup = new ConfiguredJTATransactionManagerLookup();

	@Override
	public TransactionManager getTransactionManager() {
		return configuredJTATransactionManagerLookup.getTransactionManager();
	}

    public String getUserTransactionName() {
        throw new UnsupportedOperationException("getUserTransactionName() not implemented");
    }
}
