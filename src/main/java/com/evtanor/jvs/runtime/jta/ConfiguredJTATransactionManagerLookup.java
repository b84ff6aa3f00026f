package com.evtanor.jvs.runtime.jta;

import com.evtanor.jvs.runtime.servicesupport.ServiceLocator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.transaction.TransactionManager;

/**
 * Returns a proxy for the transaction manager configured in the JVS
 * application context. The actual transaction manager is looked up by type
 * on first use.
 * 
 */
public class ConfiguredJTATransactionManagerLookup implements
		TransactionManagerLookup {
	// Create a proxy object that will do the transaction management for
	// all frameworks.
	private TransactionManager txMgrProxy = (TransactionManager) Proxy
			.newProxyInstance(Thread.currentThread().getContextClassLoader(),
					new Class[] { TransactionManager.class },
					new TransactionManagerLazyLookupInvocationHandler());

	@Override
	public TransactionManager getTransactionManager() {
		// Always the same proxy; building it did not touch the Spring context, which is first used
		// on the proxy's first method call.
		return txMgrProxy;
	}

	/**
	 * An invocation handler that performs the transaction manager lookup on
	 * demand, allowing for environment resources to get initialized before
	 * lookup.
	 * 
	 */
	public class TransactionManagerLazyLookupInvocationHandler implements
			InvocationHandler {
		private TransactionManager txMgr = null;

		private TransactionManager getTransactionManager() {
			// Resolved once per handler and then kept, so a later
			// ServiceLocator.invalidateServiceCache does not replace it; fails unless exactly one
			// TransactionManager bean exists.
			if (txMgr == null) {
				txMgr = ServiceLocator.getService(TransactionManager.class);
			}
			return txMgr;
		}

		/**
		 * The proxy also routes equals, hashCode and toString here, so these reach the real
		 * manager too.
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			// just delegate to the real implementation
			try {
				return method.invoke(getTransactionManager(), args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
	}
}
