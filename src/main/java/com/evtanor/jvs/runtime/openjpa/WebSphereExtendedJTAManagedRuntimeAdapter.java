package com.evtanor.jvs.runtime.openjpa;

import com.evtanor.jvs.runtime.jta.WebSphereExtendedJTAManagerLookup;

import javax.transaction.TransactionManager;

/**
 * This implementation is used to delegate lookup and configuration to the
 * WebSphere Extended JTA solution within the JVS framework.
 * 
 */
public class WebSphereExtendedJTAManagedRuntimeAdapter extends
		ManagedRuntimeSupport {
	/**
	 * Created with the adapter; each getTransactionManager call delegates to this one instance.
	 */
	private WebSphereExtendedJTAManagerLookup webSphereExtendedJTAManagerLookup = new WebSphereExtendedJTAManagerLookup();

	@Override
	public TransactionManager getTransactionManager() {
		return webSphereExtendedJTAManagerLookup.getTransactionManager();
	}
}
