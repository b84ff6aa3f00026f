package com.evtanor.jvs.application.config;

import com.atomikos.icatch.jta.UserTransactionManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The example application's configuration: its only bean is the JTA transaction manager.
 */
@Configuration
public class ExampleConfig {

	@Bean(initMethod = "init", destroyMethod = "close")
	public UserTransactionManager transactionManager() {
		return new UserTransactionManager();
	}
}
