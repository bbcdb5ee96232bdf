/*
 * Test applied to a Request; matches reports whether the given request passes the filter.
 */
package com.cytaza.rest.converter;

import com.cytaza.http.Request;

public interface RequestFilter {
    boolean matches(Request r);
}
