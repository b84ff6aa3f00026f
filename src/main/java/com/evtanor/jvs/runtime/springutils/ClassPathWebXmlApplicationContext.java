/*
 * Provides a Spring context loaded from classpath XML files that also implements
 * WebApplicationContext, so code that expects a web context can be given one. Each constructor
 * passes its arguments straight to ClassPathXmlApplicationContext, and the web-only accessors
 * return null.
 */
package com.evtanor.jvs.runtime.springutils;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.ui.context.Theme;
import org.springframework.web.context.WebApplicationContext;

@Deprecated
public class ClassPathWebXmlApplicationContext extends
	ClassPathXmlApplicationContext implements WebApplicationContext {

	public ClassPathWebXmlApplicationContext(String configLocation)
			throws BeansException {
		super(configLocation);
	}

	public ClassPathWebXmlApplicationContext(String[] configLocations)
			throws BeansException {
		super(configLocations);
	}

	public ClassPathWebXmlApplicationContext(String[] configLocations,
			boolean refresh) throws BeansException {
		super(configLocations, refresh);
	}

	public ClassPathWebXmlApplicationContext(String[] configLocations,
			ApplicationContext parent) throws BeansException {
		super(configLocations, parent);
	}

	public ClassPathWebXmlApplicationContext(String[] configLocations,
			boolean refresh, ApplicationContext parent) throws BeansException {
		super(configLocations, refresh, parent);
	}

	/**
	 * This always returns null because no servlet context is stored, so callers must cope with a
	 * null ServletContext.
	 */
	public ServletContext getServletContext() {
		return null;
	}

	/**
	 * This returns null for every theme name.
	 */
	public Theme getTheme(String themeName) {
		return null;
	}
}
