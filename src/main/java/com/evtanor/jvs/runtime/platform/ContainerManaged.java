package com.evtanor.jvs.runtime.platform;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that is supposed to be used on components and/or other artifacts
 * that are supposed to be defined in JVS configuration instead of using the
 * annotation-scan, Container Managed bean can be injected using this annotation
 * with a 'name' attribute.
 * 
 */
@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Deprecated
public @interface ContainerManaged {
	// The empty default means no explicit name, and ContainerManagedBeanNameGenerator then falls
	// back to Spring's usual bean naming.
	public String name() default "";
}
