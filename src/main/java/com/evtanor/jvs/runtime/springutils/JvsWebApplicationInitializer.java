package com.evtanor.jvs.runtime.springutils;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.WebApplicationContext;

/**
 * 
 * This initializer class provides to create the root spring application context
 * of JVS.
 *
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
public class JvsWebApplicationInitializer implements WebApplicationInitializer {

	/**
	 * These values are also the Spring profile names handed to the bootstrapper.
	 */
	public static final String SERVER_JBOSS = "jboss";
	public static final String SERVER_WEBSPHERE = "websphere";
	public static final String SERVER_TOMCAT = "tomcat";
	
	/**
	 * create the root spring application context using the given ServletContext.
	 * @param servletContext the ServletContext to initialize the spring context with
	 */
	@Override
	public void onStartup(ServletContext servletContext) {
		String serverInfo = servletContext.getServerInfo();
		String server = "standalone";
		// The first match wins, so server info naming both JBoss and Tomcat maps to jboss; null,
		// empty or unknown info keeps "standalone", which is still passed explicitly.
		if (serverInfo != null && !serverInfo.isEmpty()) {
			if (serverInfo.contains("JBoss")) {
				server = SERVER_JBOSS;
			} else if (serverInfo.contains("Tomcat")) {
				server = SERVER_TOMCAT;
			} else if (serverInfo.contains("WebSphere")) {
				server = SERVER_WEBSPHERE;
			}
		}
		logger.debug(
				"JvsWebApplicationInitializer - server detected : '{}'.",
				server);
		ConfigurableApplicationContext rootContext = SpringContextBootstrapper
				.getApplicationContext(server);
		
		// Add Spring web ContextLoaderListener to automatically close the context on server shutdown
		WebApplicationContext context = (WebApplicationContext)rootContext;
		// Both bootstrap paths build a WebApplicationContext, so the cast holds; the listener
		// reuses this context instead of creating one.
		servletContext.addListener(new org.springframework.web.context.ContextLoaderListener(context));
		
		logger.debug("{} system property is '{}'",
				SpringContextBootstrapper.SERVER_RUNTIME_PROP, 
				rootContext.getEnvironment().getProperty(SpringContextBootstrapper.SERVER_RUNTIME_PROP));
	}

	private static Logger logger = LoggerFactory
			.getLogger(JvsWebApplicationInitializer.class);

}
