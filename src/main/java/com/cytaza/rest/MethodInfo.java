/*
 * Call data from the proxy; returnType is what the converter decodes to.
 */
package com.cytaza.rest;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

class MethodInfo {
	Method method;
	Type returnType;
	Object[] args;
	String baseUrl;
}
