/*
 * Contract for decoding a response Body into an object of a given reflective Type.
 */
package com.cytaza.rest.converter;

import com.cytaza.rest.Body;

import java.lang.reflect.Type;

public interface ResponseConverter {
    Object decode(Body r, Type type);
}
