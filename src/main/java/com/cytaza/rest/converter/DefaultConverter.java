/*
 * Default ResponseConverter that ignores the requested Type and returns whatever the Body's read
 * method yields.
 */
package com.cytaza.rest.converter;

import com.cytaza.rest.Body;

import java.lang.reflect.Type;

public class DefaultConverter implements ResponseConverter {
    @Override
    public Object decode(Body r, Type type) {
        return r.read();
    }
}
