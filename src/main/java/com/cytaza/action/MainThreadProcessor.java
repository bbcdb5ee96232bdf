/*
 * A marker: the worker posts these steps to the main thread without waiting.
 */
package com.cytaza.action;

public interface MainThreadProcessor extends Processor{
}
