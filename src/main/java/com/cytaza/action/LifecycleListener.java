/*
 * Main-thread callbacks for an action's start and end.
 */
package com.cytaza.action;

public interface LifecycleListener {
    void onStart();

    void onFinish();
}
