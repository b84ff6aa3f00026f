/*
 * Chooses Spring bean names for scanned components, letting the name attribute of ContainerManaged
 * override the default naming.
 */
package com.evtanor.jvs.runtime.springutils;

import com.evtanor.jvs.runtime.platform.ContainerManaged;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.StringUtils;

@Deprecated
public class ContainerManagedBeanNameGenerator extends
	AnnotationBeanNameGenerator {
	
	private static final String CONTAINER_MANAGED_ANNOTATION_CLASSNAME = ContainerManaged.class.getName();
	
	@Override
	protected String determineBeanNameFromAnnotation(
			AnnotatedBeanDefinition annotatedDef) {
		AnnotationMetadata amd = annotatedDef.getMetadata();
		Set<String> types = amd.getAnnotationTypes();
		
		// Looks for ContainerManaged among the class's annotation type names. A name with at least
		// one character is used as the bean name; an empty or absent name falls through.
		for (String type : types) {
			if(type.equals(CONTAINER_MANAGED_ANNOTATION_CLASSNAME)) {
				Map<String, Object> attributes = amd.getAnnotationAttributes(type);
				if(attributes != null && attributes.containsKey("name")) {
					String name = (String)attributes.get("name");
					if(StringUtils.hasLength(name)) {
						return name;
					}
				}
			}
		}
		
		// Otherwise Spring's own lookup decides, using a stereotype annotation's value if there is
		// one. If it returns null, a name is derived from the class.
		return super.determineBeanNameFromAnnotation(annotatedDef);
	}

	
}
