/*
 * Method annotation holding a required string value; RUNTIME retention makes it visible to
 * reflection on the annotated method.
 */
package com.cytaza.rest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface POST {
    String value();
}
