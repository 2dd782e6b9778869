/*
 * Runtime-retained class annotation giving a menu button its name and the API types it implements;
 * both default to empty.
 */
package com.apps.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MenuButtonInfo {
	String name() default "";
	Class<?>[] api() default {};
}
