/*
 * Starts the JVS runtime in an embedded Tomcat as a deployed web application would, then uses it
 * from outside. Spring's SpringServletContainerInitializer passes the web application's startup to
 * JvsWebApplicationInitializer. The optional first argument becomes a Tomcat environment entry,
 * which is how it reaches SpringContextBootstrapper through JNDI. Once Tomcat is up, the program
 * prints the root context, its active profiles and the bootstrapper's system properties, then
 * commits one empty transaction. The finally block stops and destroys Tomcat even when a step
 * fails.
 */
package com.evtanor.jvs.example;

import com.evtanor.jvs.runtime.jta.ConfiguredJTATransactionManagerLookup;
import com.evtanor.jvs.runtime.servicesupport.ServiceLocator;
import com.evtanor.jvs.runtime.springutils.JvsWebApplicationInitializer;
import com.evtanor.jvs.runtime.springutils.SpringContextBootstrapper;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.transaction.TransactionManager;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextEnvironment;
import org.springframework.web.SpringServletContainerInitializer;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts jvs-runtime in an embedded Tomcat as a deployed web application would, then uses it.
 * The first argument, when given, is the environment identifier.
 */
public class ExampleMain {

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("jvs-example").toString());
		// Port 0 lets the operating system choose a free port, and the port it chose is read back
		// with getLocalPort below.
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// Naming must be enabled, or the environment entry bound below is not visible under
		// java:comp/env.
		tomcat.enableNaming();

		Context context = tomcat.addContext("", null);
		// the web application sees the classes this program was started with, as a WAR sees WEB-INF
		context.setParentClassLoader(ExampleMain.class.getClassLoader());
		// Without an argument no entry is bound, so the active profiles are the server profile
		// alone.
		if (args.length > 0) {
			ContextEnvironment environmentIdentifier = new ContextEnvironment();
			environmentIdentifier.setName(SpringContextBootstrapper.ENV_IDENTIFIER_JNDINAME);
			environmentIdentifier.setType(String.class.getName());
			environmentIdentifier.setValue(args[0]);
			context.getNamingResources().addEnvironment(environmentIdentifier);
		}
		context.addServletContainerInitializer(new SpringServletContainerInitializer(),
				Collections.singleton(JvsWebApplicationInitializer.class));
		try {
			tomcat.start();
			System.out.println("Tomcat on 127.0.0.1:" + tomcat.getConnector().getLocalPort());

			WebApplicationContext root = WebApplicationContextUtils.getWebApplicationContext(context.getServletContext());
			System.out.println("Root context: " + root.getDisplayName());
			System.out.println("Active profiles: " + Arrays.toString(root.getEnvironment().getActiveProfiles()));
			System.out.println(SpringContextBootstrapper.SERVER_RUNTIME_PROP + " = "
					+ System.getProperty(SpringContextBootstrapper.SERVER_RUNTIME_PROP));
			System.out.println(SpringContextBootstrapper.ENVIRONMENT_IDENTIFIER_PROP + " = "
					+ System.getProperty(SpringContextBootstrapper.ENVIRONMENT_IDENTIFIER_PROP));

			System.out.println("Transaction manager: " + ServiceLocator.getService(TransactionManager.class));
			TransactionManager tm = new ConfiguredJTATransactionManagerLookup().getTransactionManager();
			// These are javax.transaction.Status codes: expect 6 (no transaction), then 0
			// (active), then 6 again after commit.
			System.out.println("Status before begin: " + tm.getStatus());
			tm.begin();
			System.out.println("Status after begin: " + tm.getStatus());
			tm.commit();
			System.out.println("Status after commit: " + tm.getStatus());
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
