/*
 * Parameter annotation carrying a required string value; without RUNTIME retention reflection
 * could not see it at run time.
 */
package com.cytaza.rest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface HEADER {
    String value();
}
