package com.evtanor.jvs.runtime.servicesupport;

import com.evtanor.jvs.runtime.platform.ConfigurationException;
import com.evtanor.jvs.runtime.springutils.SpringContextBootstrapper;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application level Spring service lookup class which uses the full Spring
 * Service Registry configuration for finding services.
 * 
 * Users of the JVS can get a by-type service by invoking
 * ServiceLocator.getService(Class) or they can use an id as well.
 * 
 * Example: MyService myService = ServiceLocator.getService(MyService.class);
 * 
 */
public abstract class ServiceLocator {
	private static final Logger logger = LoggerFactory.getLogger(ServiceLocator.class);
	
	/**
	 * Private constructor, this is a static only class.
	 */
	private ServiceLocator() {
	};

	/**
	 * Look up a service by its bean name and required type.
	 * 
	 * @param configurationURI the bean name of the service
	 * @param requiredType the type the service must match
	 * @return the matching service
	 */
	public static final <T> T getService(String configurationURI,
			Class<T> requiredType) {
		// Spring's getBean throws a BeansException when no bean has this name or the bean does not
		// match the type.
		return SpringContextBootstrapper.getApplicationContext().getBean(
				configurationURI, requiredType);
	}

	/**
	 * Used to resolve Services by type. Looks up the service by type and fails
	 * with a ConfigurationException if none or more than one matches.
	 * 
	 * @param requiredType the type the service must match
	 * @return the single matching service
	 */
	public static final <T> T getService(Class<T> requiredType) {
		Map<String, T> matchingBeans = SpringContextBootstrapper.getApplicationContext()
				.getBeansOfType(requiredType);

		// Ambiguity is checked before absence; both end in ConfigurationException, so callers
		// never receive null.
		if (matchingBeans.values().size() > 1) {
			throw new ConfigurationException(
					"Multiple implementations found for the requsted type: "
							+ requiredType);
		}

		if (matchingBeans.isEmpty()) {
			throw new ConfigurationException(
					"No implementation found for the requsted type: "
							+ requiredType);
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("Lookup for bean of type: " + requiredType + " succeded, bean to return: " + matchingBeans.values().toArray()[0]);
		}

		// Exactly one entry remains at this point, so the first array element is the only match.
		return (T) matchingBeans.values().toArray()[0];
	}

	/**
	 * Refreshes the underlying service registry, from which data is fetched to
	 * perform lookups. This call is expensive and will trigger a initialization
	 * of the Spring configuration. Should only be used at the end of a request
	 * if instances need to be updated and/or added.
	 */
	public static synchronized void invalidateServiceCache() {
		// Drops only the cached context; the next lookup builds a new one, which is costly because
		// all configuration is loaded again.
		SpringContextBootstrapper.invalidateApplicationContextCache();
	}
}
