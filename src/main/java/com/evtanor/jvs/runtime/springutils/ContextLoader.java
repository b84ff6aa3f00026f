package com.evtanor.jvs.runtime.springutils;

import javax.servlet.ServletContext;

import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.WebApplicationContext;

@Deprecated
public class ContextLoader extends
		org.springframework.web.context.ContextLoader {
	
	/**
	 * Returns the JVS root application context instead of creating a new one.
	 * @param sc current servlet context
	 * @return the root WebApplicationContext
	 */
	@Override
	protected WebApplicationContext createWebApplicationContext(ServletContext sc) {
		// Hands Spring the shared JVS root context, building it on first use, instead of creating
		// a new context.
		return (WebApplicationContext) SpringContextBootstrapper.getApplicationContext();
	}
	
	/**
	 * Only sets the servlet context on the given context; no refresh is
	 * performed.
	 * @param wac the application context
	 * @param sc the context's servlet context
	 */
	@Override
	protected void configureAndRefreshWebApplicationContext(
			ConfigurableWebApplicationContext wac, ServletContext sc) {
		// No refresh here: the bootstrapper refreshes the context when it builds it, so only the
		// servlet context is attached.
		wac.setServletContext(sc);
	}
}
