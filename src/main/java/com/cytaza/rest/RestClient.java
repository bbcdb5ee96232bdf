/*
 * Shared entry point that creates service proxies and supplies each call with its context, request
 * class, filter, converter and sender. The converter and sender fall back to defaults on first
 * use, and the setters ignore null, so the filter and converter can be replaced but not cleared.
 */
package com.cytaza.rest;

import android.content.Context;
import android.webkit.URLUtil;

import com.cytaza.http.Request;
import com.cytaza.rest.converter.DefaultConverter;
import com.cytaza.rest.converter.RequestFilter;
import com.cytaza.rest.converter.ResponseConverter;
import com.cytaza.rest.sender.DefaultSender;
import com.cytaza.rest.sender.Sender;

public class RestClient {

	private static RestClient instance;
	private String baseUrl;
	private Context context;
	private RequestFilter interceptor;
	private ResponseConverter converter;
	private Sender sender;
	private Class<? extends Request> requestClass = Request.class;

	private RestClient(Context context, String baseUrl) {
		this.context = context;
		this.baseUrl = baseUrl;
	}

	public void setRequestClass(Class<? extends Request> clazz) {
		this.requestClass = clazz;
	}

	public Request newRequest() {
		Request request = null;
		try {
			// requestClass needs an accessible no-argument constructor; if creating it fails the
			// error is printed and null returned, which makes RequestExecutor skip the call.
			request = requestClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static RestClient getInstance(Context context, String baseUrl) {
		RestClient instance = null;
		// A base URL that is not http or https yields null; otherwise the first successful call
		// fixes the context and base URL, and later calls return that same client whatever they
		// pass.
		if (URLUtil.isHttpUrl(baseUrl) || URLUtil.isHttpsUrl(baseUrl)) {

			if (RestClient.instance == null) {
				RestClient.instance = new RestClient(context, baseUrl);
			}
			instance = RestClient.instance;
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> T create(Class<T> service) {
		// Only interfaces can be proxied, so any other class gives null.
		return (service.isInterface()) ? new ServiceProxy(this, baseUrl).createProxy(service) : null;
	}

	public void setInterceptor(RequestFilter interceptor) {
		if (interceptor != null) {
			this.interceptor = interceptor;
		}
	}

	RequestFilter getInterceptor() {
		return this.interceptor;
	}

	public void setConverter(ResponseConverter converter) {
		if (converter != null) {
			this.converter = converter;
		}
	}

	ResponseConverter getConverter() {
		if (converter == null) {
			converter = new DefaultConverter();
		}
		return converter;
	}

	Sender getSender() {
		if (this.sender == null) {
			this.sender = new DefaultSender();
		}
		return this.sender;
	}

	Context getContext() {
		return this.context;
	}
}
