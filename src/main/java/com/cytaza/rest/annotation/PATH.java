/*
 * Parameter annotation with a required string value, kept at runtime so reflective code can read
 * it from parameters.
 */
package com.cytaza.rest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PATH {
    String value();
}
