/*
 * Holds the client and method info for processors built from service methods; its own process does
 * nothing, so subclasses override it.
 */
package com.cytaza.rest;

import android.content.Context;

import com.cytaza.action.Action;
import com.cytaza.action.Processor;

class CallbackBase implements Processor {

	protected MethodInfo info;
	protected RestClient client;

	public CallbackBase(RestClient client, MethodInfo info) {
		this.info = info;
		this.client = client;
	}

	@Override
	public void process(Context ctx, Action action, Object value) {
	}
}
