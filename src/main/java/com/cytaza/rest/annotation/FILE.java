/*
 * Parameter annotation with a required string value; RUNTIME retention keeps it readable through
 * reflection while the program runs.
 */
package com.cytaza.rest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FILE {
    String value();
}
