/*
 * Checks ClassLoaderHelper's order: the thread's context class loader first, then the library's
 * own loader when the context loader finds nothing. It also checks that ReadOnlyValidator, as an
 * entity listener, refuses a persist with a ReadOnlyException that carries the entity's toString,
 * and marks the transaction rollback-only. The context loader is restored after each test.
 */
package com.evtanor.jvs.runtime.util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.Id;

import org.hibernate.ejb.Ejb3Configuration;
import org.junit.After;
import org.junit.Test;

public class UtilTest {

	private ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();

	@After
	public void restoreContextLoader() {
		Thread.currentThread().setContextClassLoader(contextLoader);
	}

	@Test
	public void contextLoaderFirstThenThisLibrarysLoader() throws Exception {
		URL testClasses = UtilTest.class.getProtectionDomain().getCodeSource().getLocation();
		// This loader has a null parent and only the test classes, so it defines UtilTest itself;
		// the class's loader shows which loader was used.
		ClassLoader isolated = new URLClassLoader(new URL[] { testClasses }, null);
		Thread.currentThread().setContextClassLoader(isolated);
		assertSame(isolated, ClassLoaderHelper.classForName(UtilTest.class.getName()).getClassLoader());

		// An empty loader with a null parent finds nothing, so every lookup below must fall back
		// to the library's loader.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
		assertSame(ClassLoaderHelper.class, ClassLoaderHelper.classForName(ClassLoaderHelper.class.getName()));
		assertNotNull(ClassLoaderHelper.getResource("legacyContext.xml"));
		assertTrue(ClassLoaderHelper.getResources("legacyContext.xml").hasMoreElements());
		assertTrue(ClassLoaderHelper.getResourceAsString("legacyContext.xml").contains("\"legacyBean\""));
		// A missing resource ends in IOException rather than null.
		assertThrows(IOException.class, () -> ClassLoaderHelper.getResourceAsString("noSuchResource.xml"));
	}

	@Entity(name = "Fixed")
	@EntityListeners(ReadOnlyValidator.class)
	public static class Fixed {
		@Id
		public Long id = 1L;

		@Override
		public String toString() {
			return "fixed entity";
		}
	}

	@Test
	public void readOnlyEntityIsRefusedAndRollsBack() {
		EntityManager em = new Ejb3Configuration().addAnnotatedClass(Fixed.class)
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:readonly")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.setProperty("hibernate.hbm2ddl.auto", "create")
				.buildEntityManagerFactory().createEntityManager();
		em.getTransaction().begin();
		ReadOnlyException refused = assertThrows(ReadOnlyException.class, () -> em.persist(new Fixed()));
		// The exception's message is the refused entity's toString.
		assertEquals("fixed entity", refused.getMessage());
		// The transaction is still active but flagged rollback-only by the refusal.
		assertTrue(em.getTransaction().getRollbackOnly());
	}
}
