/*
 * Implements service interfaces at run time: each call to an interface method is packaged with its
 * arguments and base URL, then either run at once or returned as deferred work, chosen by the
 * method's generic return type.
 */
package com.cytaza.rest;

import com.cytaza.action.ChainAction;
import com.cytaza.action.MainThreadProcessor;
import com.cytaza.action.Processor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

class ServiceProxy implements InvocationHandler {
	private RestClient client;
	private String baseUrl;

	ServiceProxy(RestClient client, String baseUrl) {
		this.client = client;
		this.baseUrl = baseUrl;
	}

	@SuppressWarnings("unchecked")
	<T> T createProxy(Class<T> clazz) {
		return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] { clazz }, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		Object obj = null;
		// Object methods such as toString and equals are answered by this handler itself, not sent
		// as requests.
		if (method.getDeclaringClass() == Object.class) {
			obj = method.invoke(this, args);
		} else {
			method.setAccessible(true);
			MethodInfo info = new MethodInfo();
			info.method = method;
			info.args = args;
			info.returnType = method.getGenericReturnType();
			info.baseUrl = baseUrl;

			Type returnType = method.getGenericReturnType();

			if (returnType instanceof ParameterizedType) {
				ParameterizedType parameterizedType = (ParameterizedType) returnType;
				Class<?> rawType = (Class<?>) parameterizedType.getRawType();
				// Raw types are matched by name; for ChainAction<User> or Processor<User>,
				// returnType becomes User so the converter decodes to that, not the wrapper. Any
				// other return type runs the request on the calling thread and returns the decoded
				// value.
				if (rawType.getName().equals(ChainAction.class.getName())) {
					info.returnType = parameterizedType.getActualTypeArguments()[0];
					return Adapters.toSingle(client, info);
				} else if (rawType.getName().equals(Processor.class.getName())) {
					info.returnType = parameterizedType.getActualTypeArguments()[0];
					return Adapters.toCallback(client, info);
				} else if (rawType.getName().equals(MainThreadProcessor.class.getName())) {
					throw new Exception("MainAction not Support");
				}
			}
			obj = RequestExecutor.execute(client, info);
		}
		return obj;
	}
}
