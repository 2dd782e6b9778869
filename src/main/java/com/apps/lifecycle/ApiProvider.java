package com.apps.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registry annotation of the same shape as {@link MenuButtonInfo}: the implementation name that
 * lookups by name match, and the API types implemented. Kept at runtime for reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiProvider {
	String name() default "";
	Class<?>[] api() default {};
}
