/*
 * Checks how SpringContextBootstrapper builds and caches the root context. With no settings it
 * loads the Java configuration under the standalone profile and keeps it until invalidated or
 * replaced. A server profile argument and an environment identifier, from a system property or
 * JNDI, become active profiles in that order and are published as system properties. The legacy
 * switch loads XML from the root context property instead. cleanUp resets the cache, all four
 * properties and any JNDI bindings, so no test sees another's state.
 */
package com.evtanor.jvs.runtime.springutils;

import static com.evtanor.jvs.runtime.springutils.SpringContextBootstrapper.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.web.context.ConfigurableWebApplicationContext;

public class SpringContextBootstrapperTest {

	@After
	public void cleanUp() {
		invalidateApplicationContextCache();
		System.clearProperty(SERVER_RUNTIME_PROP);
		System.clearProperty(ENVIRONMENT_IDENTIFIER_PROP);
		System.clearProperty(LEGACY_CONTEXT_CONFIGURATION_PROP);
		System.clearProperty(ROOT_CONTEXT_APPLICATION_PROP);
		// A builder exists only after a test has activated one.
		if (SimpleNamingContextBuilder.getCurrentContextBuilder() != null) {
			SimpleNamingContextBuilder.getCurrentContextBuilder().clear();
		}
	}

	@Test
	public void javaConfigurationIsStandaloneAndCachedUntilInvalidated() {
		ApplicationContext ctx = getApplicationContext();
		assertTrue(ctx.containsBean("transactionManager"));
		// No server was named, so the profile is standalone and no identifier is added.
		assertArrayEquals(new String[] { "standalone" }, ctx.getEnvironment().getActiveProfiles());
		assertEquals("standalone", System.getProperty(SERVER_RUNTIME_PROP));
		assertSame(ctx, getApplicationContext());

		invalidateApplicationContextCache();
		assertNotSame(ctx, getApplicationContext());

		GenericApplicationContext replacement = new GenericApplicationContext();
		replacement.refresh();
		// A context set from outside is returned as given, in place of a built one.
		setApplicationContext(replacement);
		assertSame(replacement, getApplicationContext());
	}

	@Test
	public void serverProfileAndEnvironmentIdentifierBecomeActiveProfiles() {
		System.setProperty(ENVIRONMENT_IDENTIFIER_PROP, "dev");
		ApplicationContext ctx = getApplicationContext("tomcat");
		// The server profile comes first and the identifier second: tomcat, then dev.
		assertArrayEquals(new String[] { "tomcat", "dev" }, ctx.getEnvironment().getActiveProfiles());
		assertEquals("tomcat", System.getProperty(SERVER_RUNTIME_PROP));
	}

	@Test
	public void environmentIdentifierFromJndiIsPublished() throws Exception {
		// The identifier is read under java:comp/env/ followed by ENV_IDENTIFIER_JNDINAME.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder()
				.bind("java:comp/env/" + ENV_IDENTIFIER_JNDINAME, "test");
		ApplicationContext ctx = getApplicationContext();
		assertArrayEquals(new String[] { "standalone", "test" }, ctx.getEnvironment().getActiveProfiles());
		assertEquals("test", System.getProperty(ENVIRONMENT_IDENTIFIER_PROP));
	}

	@Test
	public void legacyConfigurationLoadsTheXmlAndEveryComponentContext() {
		System.setProperty(LEGACY_CONTEXT_CONFIGURATION_PROP, "TRUE");
		System.setProperty(ROOT_CONTEXT_APPLICATION_PROP, "classpath:legacyContext.xml");
		ApplicationContext ctx = getApplicationContext();
		assertTrue(ctx instanceof ConfigurableWebApplicationContext);
		assertTrue(ctx.containsBean("legacyBean"));
		assertTrue(ctx.containsBean("componentBean"));
		// Legacy mode does not load the Java configuration, so TestApplicationConfig's manager is
		// absent.
		assertFalse(ctx.containsBean("transactionManager"));
	}
}
