/*
 * Supplies the tests' beans: one Atomikos transaction manager, which lookups by type find, and two
 * String beans, so a lookup of String finds several and fails.
 */
package com.evtanor.jvs.application.config;

import com.atomikos.icatch.jta.UserTransactionManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The tests' application configuration, found where SpringContextBootstrapper scans for it.
 */
@Configuration
public class TestApplicationConfig {

	@Bean
	public UserTransactionManager transactionManager() {
		return new UserTransactionManager();
	}

	@Bean
	public String first() {
		return "first";
	}

	@Bean
	public String second() {
		return "second";
	}
}
