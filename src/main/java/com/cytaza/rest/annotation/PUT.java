/*
 * Method annotation with a required string value, retained at runtime so reflection can read it
 * from the method.
 */
package com.cytaza.rest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PUT {
    String value();
}
