/*
 * Turns a service method into deferred work: toCallback builds a processor that, when processed,
 * runs the request and stores the decoded result as the action's step value, and toSingle wraps
 * that processor in a new chain action.
 */
package com.cytaza.rest;

import android.content.Context;

import com.cytaza.action.Action;
import com.cytaza.action.ActionManager;
import com.cytaza.action.ChainAction;
import com.cytaza.action.Processor;

public class Adapters {

	static ChainAction toSingle(final RestClient client, final MethodInfo info) {
		return ActionManager.newAction(toCallback(client, info));
	}

	static Processor toCallback(final RestClient client, final MethodInfo info) {
		return new CallbackBase(client, info) {
			@Override
			public void process(Context ctx, Action action, Object value) {
				// execute and return result as step-value
				action.setStepValue(RequestExecutor.execute(client, info));
			}
		};
	}
}
