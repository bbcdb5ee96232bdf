/*
 * Lets the manager skip onError for errors that isHandled reports as handled.
 */
package com.cytaza.action;

public interface ErrorFilter {
    boolean isHandled(Throwable error);
}
