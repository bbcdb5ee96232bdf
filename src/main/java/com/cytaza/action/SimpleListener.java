/*
 * Implements both listener roles with empty methods, so callers override only what they need.
 * start takes this type.
 */
package com.cytaza.action;

public class SimpleListener<T> implements LifecycleListener, ResultListener<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Action action, T result) {
    }

    @Override
    public void onError(Action action, Throwable error) {
    }

    @Override
    public void onFinish() {
    }
}
