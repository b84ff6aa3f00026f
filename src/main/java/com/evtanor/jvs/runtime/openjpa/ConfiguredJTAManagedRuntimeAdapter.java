package com.evtanor.jvs.runtime.openjpa;

import com.evtanor.jvs.runtime.jta.ConfiguredJTATransactionManagerLookup;

import javax.transaction.TransactionManager;

/**
 * This implementation is used to delegate lookup and configuration to the
 * existing JTA solution within the JVS framework.
 * 
 */
public class ConfiguredJTAManagedRuntimeAdapter extends ManagedRuntimeSupport {
	/**
	 * Own lookup per adapter; the returned proxy resolves the real manager lazily on its first
	 * call.
	 */
	private ConfiguredJTATransactionManagerLookup configuredJTATransactionManagerLookup = new ConfiguredJTATransactionManagerLookup();

	@Override
	public TransactionManager getTransactionManager() {
		return configuredJTATransactionManagerLookup.getTransactionManager();
	}
}
