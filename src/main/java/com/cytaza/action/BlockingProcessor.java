/*
 * A marker for main-thread steps that the worker waits on before continuing.
 */
package com.cytaza.action;

public interface BlockingProcessor extends MainThreadProcessor {
}
