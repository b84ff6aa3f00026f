package com.evtanor.jvs.runtime.platform;

/**
 * Thrown when the JVS configuration cannot answer a request, for example when a lookup by type
 * finds no service or more than one.
 */
public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}
}
