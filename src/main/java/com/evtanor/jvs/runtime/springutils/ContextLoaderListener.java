package com.evtanor.jvs.runtime.springutils;

import org.springframework.web.context.WebApplicationContext;

@Deprecated
public class ContextLoaderListener extends
	org.springframework.web.context.ContextLoaderListener {
	
	/**
	 * Creates a listener bound to the JVS root application context.
	 */
	public ContextLoaderListener() {
		// Resolves, and if needed builds, the root context when the listener is constructed.
		super((WebApplicationContext) SpringContextBootstrapper.getApplicationContext());
	}
}
