/*
 * Runs one service call synchronously: builds a request, fills it from annotations, sends it and
 * decodes the body.
 */
package com.cytaza.rest;

import android.content.Context;

import com.cytaza.exception.GenericException;
import com.cytaza.http.Request;
import com.cytaza.rest.converter.RequestFilter;
import com.cytaza.rest.converter.ResponseConverter;
import com.cytaza.util.NetworkUtils;

class RequestExecutor {
	/**
	 * execute http request
	 * 
	 * @param client
	 * @param info
	 * @return the converted response, or null if no request was sent
	 */
	static Object execute(RestClient client, MethodInfo info) {
		Object result = null;
		Context context = client.getContext();
		RequestFilter interceptor = client.getInterceptor();
		ResponseConverter converter = client.getConverter();

		Request request = client.newRequest();
		// A request class that could not be created or a rejecting filter makes the result null;
		// the filter runs after annotations so it sees the final URL and fields, and an
		// unavailable network throws before anything is sent.
		if (request != null) {
			// apply annotations
			request = AnnotationProcessor.applyAnnotations(context, request, info.method, info.baseUrl, info.args);
			if (interceptor == null || interceptor.matches(request)) {
				if (!NetworkUtils.isAvailable(context)) {
					throw new GenericException();
				}
				Body body = client.getSender().convert(request);
				result = converter.decode(body, info.returnType);
			}
		}
		return result;
	}
}
