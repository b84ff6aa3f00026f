package com.evtanor.jvs.runtime.springutils;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Main entry point for getting ahold of an applicationContext. Caches context
 * instance
 * 
 */
public final class SpringContextBootstrapper {
	private static Logger logger = LoggerFactory
			.getLogger(SpringContextBootstrapper.class);
	/**
	 * Shared by both bootstrap paths and by setApplicationContext; once set, every later call
	 * returns it until invalidateApplicationContextCache clears it.
	 */
	private static ApplicationContext rootContext;

	/**
	 * Package scanned for Java configuration classes when legacy XML bootstrapping is off.
	 */
	public static final String JVS_ROOT_CONFIGURATION_PACKAGE = "com.evtanor.jvs.application.config";
	
	/**
	 * Written as a JVM system property with the server profile in use, so later code can read it
	 * through the environment.
	 */
	public static final String SERVER_RUNTIME_PROP = "com.evtanor.jvs.server";
	public static final String ENVIRONMENT_IDENTIFIER_PROP = "com.evtanor.jvs.env";
	public static final String LEGACY_CONTEXT_CONFIGURATION_PROP = "com.evtanor.jvs.enforceLegacyConfig";

	public static final String ROOT_CONTEXT_APPLICATION_PROP = "com.evtanor.jvs.applicationContextName";
	public static final String ROOT_CONTEXT_APPLICATION_JNDINAME = "jvs/applicationContextName";
	public static final String ENV_IDENTIFIER_JNDINAME = "jvs/environmentIdentifier";
	public static final String ROOT_CONTEXT_COMPONENT_PROP = "com.evtanor.jvs.componentContextName";
	public static final String DEFAULT_APPLICATION_CONTEXT_URL = "classpath:applicationContext.xml";
	public static final String DEFAULT_COMPONENT_CONTEXT_URL = "classpath*:META-INF/componentContext.xml";

	/**
	 * Private constructor, this is a static only class.
	 */
	private SpringContextBootstrapper() {
	};

	/**
	 * Get the global application context using the figures out the context path
	 * (classpath:applicationContext.xml and
	 * classpath*:META-INF/componentContext.xml by default) <p/>
	 * 
	 * the path can also be overridden using the following sequence: - check JVM
	 * System Property "com.evtanor.jvs.applicationContextName" - check JNDI tree
	 * for "jvs/applicationContextName"
	 * 
	 * @param serverProfileToActivate
	 *            the currently active server profile, both standalone and
	 *            application server. The value is used to enable Spring profile
	 *            to provide different application configuration depending on
	 *            server runtime type. The value is published in the
	 *            system property {@link #SERVER_RUNTIME_PROP}
	 * 
	 * @return A Spring ApplicationContext instance
	 */
	public static synchronized ConfigurableApplicationContext getApplicationContext(
			String serverProfileToActivate) {
		// The legacy flag is read on every call, but either branch returns an already cached
		// context unchanged, and the profile argument is then ignored.
		if (isLegacyConfiguration()) {
			return getXmlConfiguredApplicationContext();
		} else {
			return getJavaConfiguredApplicationContext(serverProfileToActivate);
		}
	}

	/**
	 * Get the global application context using the figures out the context path
	 * (classpath:applicationContext.xml and
	 * classpath*:META-INF/componentContext.xml by default) <p/>
	 * 
	 * the path can also be overridden using the following sequence: - check JVM
	 * System Property "com.evtanor.jvs.applicationContextName" - check JNDI tree
	 * for "jvs/applicationContextName"
	 * 
	 * @return A Spring ApplicationContext instance
	 */
	public static synchronized ConfigurableApplicationContext getApplicationContext() {
		// A null profile lets the Java path default to "standalone" only when no other profile is
		// already active.
		return getApplicationContext(null);
	}
	
	/**
	 * Look for the environment identifier.<p/>
	 * 
	 * Lookup for 'com.evtanor.jvs.env' in JVM system properties and if not found, search in the JNDI tree.
	 * 
	 * @return environment identifier or null if not found.
	 */
	private static String getEnvironmentIdentifier() {
		logger.debug("Looking for '{}' - checking JVM System Property",
				ENVIRONMENT_IDENTIFIER_PROP);
		String environmentIdentifier = System.getProperty(ENVIRONMENT_IDENTIFIER_PROP);

		// The system property takes precedence over JNDI; null means neither source has a value.
		if (environmentIdentifier == null) {
			// check JNDI
			environmentIdentifier = getStringFromJndi(ENV_IDENTIFIER_JNDINAME);
		}
		return environmentIdentifier;
	}

	/**
	 * Get the global application context using the new Java configuration.
	 * 
	 * @param serverProfileToActivate
	 *            the currently active server profile, both standalone and
	 *            application server. The value is used to enable Spring profile
	 *            to provide different application configuration depending on
	 *            server runtime type. The value is published in the
	 *            system property {@link #SERVER_RUNTIME_PROP}
	 * 
	 * @return A Spring ApplicationContext instance
	 */
	private static synchronized ConfigurableApplicationContext getJavaConfiguredApplicationContext(
			String serverProfileToActivate) {
		if (rootContext == null) {
			logger.info("Java configuration bootstrapping.");
			
        	AnnotationConfigWebApplicationContext ctx = new AnnotationConfigWebApplicationContext();
            ctx.scan(JVS_ROOT_CONFIGURATION_PACKAGE);
            ctx.setDisplayName("JVS Application Context");
            
            // Profiles must be settled before refresh, since refresh creates the beans that depend
            // on them.
            ConfigurableEnvironment environment = ctx.getEnvironment();
			// Read before any change below. Example: argument "tomcat" and environment identifier
			// "dev" add profiles tomcat and dev to any already active. A null argument with a
			// profile already active changes no profile and leaves the server system property
			// unset.
			String[] profiles = environment.getActiveProfiles();
			
			// If at this point no valid profile was activated, activate stand alone profile.
			if (serverProfileToActivate == null && profiles.length == 0) {
				logger.info("No profile detected. Defaulting to 'standalone'.");
				environment.setActiveProfiles("standalone");
				System.setProperty(SERVER_RUNTIME_PROP, "standalone");
			} else if (serverProfileToActivate != null) {
				environment.addActiveProfile(serverProfileToActivate);
				System.setProperty(SERVER_RUNTIME_PROP, serverProfileToActivate);
			}

			// Add Environment identifier, if it exists, as active profile. This is used to activate environment specific
			// beans
			final String environmentIdentifier = getEnvironmentIdentifier();
			// Added as a profile and written back to the system property, so a value found only in
			// JNDI becomes visible there as well.
			if (environmentIdentifier != null) {
				environment.addActiveProfile(environmentIdentifier);
				System.setProperty(ENVIRONMENT_IDENTIFIER_PROP, environmentIdentifier);
			}
			
            ctx.refresh();
            // Cached only after a successful refresh, so a failing refresh leaves the cache empty
            // and the next call builds again.
            rootContext = ctx;
        	
            if (logger.isInfoEnabled()) {
				// Read again because the server and environment profiles were added after the
				// first read.
				profiles = environment.getActiveProfiles();
				logger.info("--- Active profiles ---");
				for (String profile : profiles) {
					logger.info("'{}'", profile);
				}
				
				// print the server runtime property, just in case anyone wants to see what is used (and for debugging)
				logger.debug("{} system property is '{}'",
	        			SpringContextBootstrapper.SERVER_RUNTIME_PROP, 
	        			rootContext.getEnvironment().getProperty(SpringContextBootstrapper.SERVER_RUNTIME_PROP));
            }
            
            // print all registered beans if in debug mode
            if (logger.isDebugEnabled()) {
            	String[] beans = ctx.getBeanDefinitionNames();
            	for (String s : beans) {
            		logger.debug("Bean defined '{}'.", s);
            	}
            }
		} else {
			logger.debug("Using existing root Context : '{}'",
					rootContext.getDisplayName());
		}

		return (ConfigurableApplicationContext) rootContext;
	}

	/**
	 * Figure out if we should use legacy configuration or not.
	 * @return true if legacy (XML) bootstrapping should be used.
	 */
	private static boolean isLegacyConfiguration() {
		final String legacyConfiguration = System.getProperty(LEGACY_CONTEXT_CONFIGURATION_PROP);
		// Only "true" in any letter case selects XML; an absent or any other value selects Java
		// configuration.
		if ((legacyConfiguration != null) && (legacyConfiguration.equalsIgnoreCase("true"))) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Instantiate a Spring XML configured application context.
	 * @return the built Application context.
	 */
	private static synchronized ConfigurableApplicationContext getXmlConfiguredApplicationContext() {
		if (rootContext == null) {
			logger.warn("Performing legacy XML configuration bootstrapping. Consider migration.");
			logger.debug("Application context lookup: check JVM property");

			// Application context location: system property first, then JNDI, then the classpath
			// default.
			String applicationContextPath = System
					.getProperty(ROOT_CONTEXT_APPLICATION_PROP);

			// check JNDI
			if (applicationContextPath == null) {
				applicationContextPath = getStringFromJndi(ROOT_CONTEXT_APPLICATION_JNDINAME);
			}

			// if we didn't find anything, we use default location
			if (applicationContextPath == null) {
				applicationContextPath = DEFAULT_APPLICATION_CONTEXT_URL;
				logger
						.debug(
								"Application context lookup: using default application context URL: {}",
								applicationContextPath);
			}

			// The component location comes only from the system property, never from JNDI; the
			// classpath* default picks up every matching file on the classpath.
			String componentContextPath = System
					.getProperty(ROOT_CONTEXT_COMPONENT_PROP);

			// if we didn't find anything, we use default location
			if (componentContextPath == null) {
				componentContextPath = DEFAULT_COMPONENT_CONTEXT_URL;
			}

			// With no overrides this holds classpath:applicationContext.xml and
			// classpath*:META-INF/componentContext.xml; the context built from it is loaded and
			// refreshed at once.
			String[] urls = { applicationContextPath, componentContextPath };

			/*
			 * Use a web-capable XML context so that it can also serve as the
			 * root web application context.
			 */
			rootContext = new ClassPathXmlWebApplicationContext(urls);
		} else {
			logger.debug("Using existing root Context : '{}'",
					rootContext.getDisplayName());
		}

		return (ConfigurableApplicationContext) rootContext;
	}

	/**
	 * Get a String object from the JNDI tree.
	 * 
	 * @param jndiObjectName
	 *            the name of the object that should be retrieved from the tree
	 * @return the String
	 */
	private static String getStringFromJndi(String jndiObjectName) {
		String returnValue = null;

		// Any NamingException, including the absence of JNDI outside a container, yields null, so
		// callers fall back to their defaults.
		try {
			logger.debug("JNDI lookup: checking JNDI tree for '{}",
					jndiObjectName);

			Context currentContext = new InitialContext();
			// Names are resolved under java:comp/env, so "jvs/environmentIdentifier" is read from
			// java:comp/env/jvs/environmentIdentifier.
			Context envCtx = (Context) currentContext.lookup("java:comp/env");
			Object o = envCtx.lookup(jndiObjectName);

			if (o != null) {
				returnValue = (String) o;
				logger
						.debug("Found value '{}' for JNDI object name '{}'",
								returnValue, jndiObjectName);
			} else {
				logger
						.debug(
								"No value found for for JNDI object name '{}' in JNDI tree.",
								jndiObjectName);
			}
		} catch (NamingException e) {
			// ignore
		}

		return returnValue;
	}
	
	/**
	 * Set the active ApplicationContext. Typically not needed, but can be used with certain testing contexts.
	 * @param ctx the ApplicationContext to use.
	 */
	public static synchronized void setApplicationContext(ApplicationContext ctx) {
		// Later getters return this instead of building a context, casting it to
		// ConfigurableApplicationContext.
		rootContext = ctx;
	}

	/**
	 * Invalidates the cached application context and allows for a new instance
	 * to be generated.
	 */
	public static synchronized void invalidateApplicationContextCache() {
		// The next getApplicationContext call builds a fresh context.
		rootContext = null;
	}
	
	/**
	 * Helper class providing a ClassPathXmlApplicationContext that implements
	 * {@link ConfigurableWebApplicationContext}.
	 *
	 */
	public static class ClassPathXmlWebApplicationContext extends ClassPathXmlApplicationContext implements ConfigurableWebApplicationContext {
		
		private ServletContext servletContext = null;
		private ServletConfig servletConfig = null;
		private String namespace = null;
		
		/**
		 * The superclass constructor loads and refreshes immediately, so a servlet context set
		 * afterwards is not seen during bean creation.
		 */
		public ClassPathXmlWebApplicationContext(String[] urls) {
			super(urls);
		}
		
		@Override
		public ServletContext getServletContext() {
			return servletContext;
		}
		
		@Override
		public void setServletContext(ServletContext servletContext) {
			this.servletContext = servletContext;
		}
		
		@Override
		public void setServletConfig(ServletConfig servletConfig) {
			this.servletConfig = servletConfig;
		}
		
		@Override
		public ServletConfig getServletConfig() {
			return this.servletConfig;
		}
		
		@Override
		public void setNamespace(String namespace) {
			this.namespace = namespace;
		}
		
		@Override
		public String getNamespace() {
			return this.namespace;
		}
		
		/**
		 * Overridden to make the inherited protected method public, as
		 * ConfigurableWebApplicationContext requires.
		 */
		@Override
		public String[] getConfigLocations() {
			return super.getConfigLocations();
		}
	}
}
