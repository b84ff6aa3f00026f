/*
 * Checks the web-side helpers. JvsWebApplicationInitializer picks the server profile from the
 * container's server info and adds a listener that publishes the root context and later closes it.
 * The legacy ContextLoaderListener publishes the bootstrapper's context.
 * ClassPathWebXmlApplicationContext loads XML from the class path.
 * ContainerManagedBeanNameGenerator takes a bean's name from the annotation, otherwise Spring's
 * default.
 */
package com.evtanor.jvs.runtime.springutils;

import static org.junit.Assert.*;

import com.evtanor.jvs.runtime.platform.ContainerManaged;

import java.util.EventListener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringUtilsTest {

	@After
	public void cleanUp() {
		SpringContextBootstrapper.invalidateApplicationContextCache();
		System.clearProperty(SpringContextBootstrapper.SERVER_RUNTIME_PROP);
	}

	/** A servlet container's context as a Servlet 3 container hands it to initializers. */
	private static class ContainerServletContext extends MockServletContext {
		private final String serverInfo;
		/**
		 * Keeps the listener the initializer adds, so the test can fire the lifecycle events by
		 * hand. A listener that is not a ServletContextListener fails the cast.
		 */
		private ServletContextListener listener;

		ContainerServletContext(String serverInfo) {
			this.serverInfo = serverInfo;
		}

		@Override
		public String getServerInfo() {
			return serverInfo;
		}

		@Override
		public <T extends EventListener> void addListener(T listener) {
			this.listener = (ServletContextListener) listener;
		}
	}

	@Test
	public void webStartPublishesTheRootContextForTheServerAndClosesIt() {
		// This Tomcat server info string is what the initializer maps to the tomcat profile.
		ContainerServletContext sc = new ContainerServletContext("Apache Tomcat/9.0.98");
		new JvsWebApplicationInitializer().onStartup(sc);
		// The root context is already built during onStartup, before the listener runs.
		ConfigurableApplicationContext root = SpringContextBootstrapper.getApplicationContext();
		assertArrayEquals(new String[] { "tomcat" }, root.getEnvironment().getActiveProfiles());

		sc.listener.contextInitialized(new ServletContextEvent(sc));
		// Only contextInitialized publishes the context in the servlet context.
		assertSame(root, WebApplicationContextUtils.getWebApplicationContext(sc));
		sc.listener.contextDestroyed(new ServletContextEvent(sc));
		// contextDestroyed closes the same context, leaving it inactive.
		assertFalse(root.isActive());
	}

	@Test
	public void unknownServerStartsStandalone() {
		// A server info the initializer does not recognise falls back to the standalone profile.
		new JvsWebApplicationInitializer().onStartup(new ContainerServletContext("Jetty/9"));
		assertEquals("standalone", System.getProperty(SpringContextBootstrapper.SERVER_RUNTIME_PROP));
	}

	@Test
	public void legacyListenerPublishesTheJvsRootContext() {
		MockServletContext sc = new MockServletContext();
		new ContextLoaderListener().contextInitialized(new ServletContextEvent(sc));
		assertSame(SpringContextBootstrapper.getApplicationContext(),
				WebApplicationContextUtils.getWebApplicationContext(sc));
	}

	@Test
	public void classPathWebXmlContextHoldsTheXmlBeans() {
		WebApplicationContext ctx = new ClassPathWebXmlApplicationContext("legacyContext.xml");
		assertTrue(ctx.containsBean("legacyBean"));
	}

	@ContainerManaged(name = "namedService")
	@Component
	public static class NamedService {
	}

	@ContainerManaged
	@Component
	public static class UnnamedService {
	}

	@Test
	public void containerManagedNameNamesTheBean() {
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		ctx.setBeanNameGenerator(new ContainerManagedBeanNameGenerator());
		ctx.scan(getClass().getPackage().getName());
		ctx.refresh();
		assertTrue(ctx.getBean("namedService") instanceof NamedService);
		// Without a name, Spring's default decapitalises the short class name of the nested class:
		// springUtilsTest.UnnamedService.
		assertTrue(ctx.getBean("springUtilsTest.UnnamedService") instanceof UnnamedService);
	}
}
