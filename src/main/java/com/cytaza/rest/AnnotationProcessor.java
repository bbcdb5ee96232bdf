/*
 * Fills a request from the annotations on a service method and its parameters, using each
 * parameter's argument as the value.
 */
package com.cytaza.rest;

import android.content.Context;

import com.cytaza.http.FilePart;
import com.cytaza.http.Request;
import com.cytaza.rest.annotation.FIELD;
import com.cytaza.rest.annotation.FILE;
import com.cytaza.rest.annotation.GET;
import com.cytaza.rest.annotation.HEADER;
import com.cytaza.rest.annotation.PATH;
import com.cytaza.rest.annotation.POST;
import com.cytaza.rest.annotation.PUT;
import com.cytaza.rest.annotation.TIMEOUT;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

class AnnotationProcessor {
	/**
	 * fill the {@link Request} from Http Request Annotations
	 * 
	 * @param context
	 * @param request
	 * @param m
	 * @param baseUrl
	 * @param args
	 * @return the given request
	 */
	static Request applyAnnotations(Context context, Request request, Method m, String baseUrl, Object[] args) {
		Annotation[][] parameterAnnotations = m.getParameterAnnotations();

		// A verb annotation sets both method and URL as baseUrl plus its value, and a later verb
		// overwrites an earlier one. This loop runs before the parameter loop so PATH placeholders
		// are in the URL to replace.
		for (Annotation ann : m.getDeclaredAnnotations()) {
			if (ann instanceof GET) {
				request.setMethod(Request.HttpMethod.GET);
				request.setUrl(baseUrl + ((GET) ann).value());
			} else if (ann instanceof POST) {
				request.setMethod(Request.HttpMethod.POST);
				request.setUrl(baseUrl + ((POST) ann).value());
			} else if (ann instanceof PUT) {
				request.setMethod(Request.HttpMethod.PUT);
				request.setUrl(baseUrl + ((PUT) ann).value());
			} else if (ann instanceof TIMEOUT) {
				request.setTimeout(((TIMEOUT) ann).value());
			}
		}

		// For a method without parameters args may be null, but the loop then never indexes it.
		// FILE and FIELD stop at the first match for their parameter, while HEADER and PATH let
		// later annotations on it apply too. Arguments go through String.valueOf, so null becomes
		// "null".
		for (int i = 0; i < parameterAnnotations.length; i++) {
			for (Annotation ann : parameterAnnotations[i]) {
				if (ann instanceof FILE) {
					String paramName = ((FILE) ann).value();
					request.addFile(new FilePart(context, paramName, String.valueOf(args[i]), ""));
					break;
				} else if (ann instanceof FIELD) {// FIELD
					String paramName = ((FIELD) ann).value();
					request.addParam(paramName, String.valueOf(args[i]));
					break;
				} else if (ann instanceof HEADER) {// HEADER
					String headerName = ((HEADER) ann).value();
					request.addHeader(headerName, String.valueOf(args[i]));
				} else if (ann instanceof PATH) {
					String paramName = ((PATH) ann).value();
					String url = request.getUrl().replace("{" + paramName + "}", String.valueOf(args[i]));
					request.setUrl(url);
				}
			}
		}
		return request;
	}
}
