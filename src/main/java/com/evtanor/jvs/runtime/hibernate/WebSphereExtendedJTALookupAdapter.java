package com.evtanor.jvs.runtime.hibernate;

import com.evtanor.jvs.runtime.jta.WebSphereExtendedJTAManagerLookup;

import javax.transaction.TransactionManager;

/**
 * This implementation is used to delegate lookup and configuration to the
 * WebSphere Extended JTA solution within the JVS framework.
 * 
 */
@Deprecated
public class WebSphereExtendedJTALookupAdapter extends
		TransactionManagerLookupSupport {
	/**
	 * Created with the adapter; every getTransactionManager call delegates to this one lookup
	 * instance.
	 */
	private WebSphereExtendedJTAManagerLookup webSphereExtendedJTAManagerLookup = new WebSphereExtendedJTAManagerLookup();

	@Override
	public TransactionManager getTransactionManager() {
		return webSphereExtendedJTAManagerLookup.getTransactionManager();
	}

    /**
     * JNDI name of the container's UserTransaction.
     */
    public String getUserTransactionName() {
        // Standard Java EE JNDI name, returned as a constant with no lookup.
        return "java:comp/UserTransaction";
    }
}
