/*
 * Receives an action's last step value on success, or its error.
 */
package com.cytaza.action;

public interface ResultListener<T> {
    void onSuccess(Action action, T result);

    void onError(Action action, Throwable error);
}
